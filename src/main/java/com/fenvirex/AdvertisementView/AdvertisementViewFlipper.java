/*
 * Shows one full-size ImageView per ad url and animates paging between them. setImageUrl rebuilds
 * the children and hands each url to ImageLoader. startFlip and stopFlip turn timed auto-flipping
 * on and off at defaultFlipInterval milliseconds. showNext and showPrevious choose slide
 * animations by direction before paging, then pass the new child index to the registered
 * OnDisplayChangedListener, if any; this keeps AdvertisementView's dots and tap handling in step.
 */
package com.fenvirex.AdvertisementView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.fenvirex.AppResources;
import com.fenvirex.image.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;

public class AdvertisementViewFlipper extends ViewFlipper {
    // showNext 使用的动画
    Animation slideInLeft;
    Animation slideOutLeft;
    // showPrevious 使用的动画
    Animation slideInRight;
    Animation slideOutRight;
    /**
     * Milliseconds between automatic flips. The constructor and AdvertisementView.setFlipping read
     * it, so changing this shared static field affects flippers built afterwards and later resets.
     */
    public static int defaultFlipInterval = 5000;
    public interface OnDisplayChangedListener{
        void onDisplayChanged(ViewFlipper flipper, int index);
    }
    private Context context;
    private OnDisplayChangedListener displayChangedListener;
    public AdvertisementViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        slideInLeft= AnimationUtils.loadAnimation(context, AppResources.Anim.advertisement_view_left_in);
        slideOutLeft= AnimationUtils.loadAnimation(context, AppResources.Anim.advertisement_view_left_out);
        slideInRight = AnimationUtils.loadAnimation(context, AppResources.Anim.advertisement_view_right_in);
        slideOutRight = AnimationUtils.loadAnimation(context, AppResources.Anim.advertisement_view_right_out);
        this.setFlipInterval(defaultFlipInterval);
    }

    public void startFlip(){
        Log.e("AdvertisementViewFlipper","setStart");
        // With autoStart on, ViewFlipper also resumes flipping when the view is attached to a
        // window again; stopFlip clears this so a paused carousel stays paused.
        this.setAutoStart(true);
        this.startFlipping();
    }

    public void stopFlip(){
        Log.e("AdvertisementViewFlipper","setStop");
        this.setAutoStart(false);
        this.stopFlipping();
    }

    public int getDisplayedChild(){
        return super.getDisplayedChild();
    }

    /**
     * Page order follows array order, so child i matches urls entry i in AdvertisementView. An
     * entry that throws JSONException is logged and gets no page, which moves every later page
     * down by one.
     */
    public void setImageUrl(JSONArray urls){
        this.removeAllViews();
        for (int i = 0; i < urls.length(); i++) {
            try {
                String url = (String)urls.get(i);
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                this.addView(imageView, -1, -1);
                ImageLoader.getInstance(context).displayImage(imageView, url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Only one listener is kept: a new one replaces the old one, and null removes it.
     */
    public void setOnDisplayChagnedListener(OnDisplayChangedListener displayChagnedListener){
        if(this.displayChangedListener != displayChagnedListener){
            this.displayChangedListener = displayChagnedListener;
        }
    }

    @Override
    public void showNext() {
        Log.e("AdvertisementViewFlipper","showNext");
        // The animations must be set before super.showNext, because ViewAnimator applies the
        // current in and out animations while it switches children.
        this.setInAnimation(slideInLeft);
        this.setOutAnimation(slideOutLeft);
        super.showNext();
        if(displayChangedListener != null){
            // Reports the index after the switch; moving next from the last of three pages wraps
            // around and reports 0.
            displayChangedListener.onDisplayChanged(this, getDisplayedChild());
        }
    }

    @Override
    public void showPrevious() {
        Log.e("AdvertisementViewFlipper","showPrevious");
        this.setInAnimation(slideInRight);
        this.setOutAnimation(slideOutRight);
        super.showPrevious();
        if(displayChangedListener != null){
            displayChangedListener.onDisplayChanged(this, getDisplayedChild());
        }
    }
}
