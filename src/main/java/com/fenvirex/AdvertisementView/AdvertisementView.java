/*
 * Hosts an ad carousel inflated from a layout and joins an AdvertisementViewFlipper, an
 * AdvertisementPageControl and the list of target urls. The owner assigns urls directly, and with
 * fewer than two entries touches and setFlipping do nothing. A touch down pauses auto-flipping.
 * The up event then becomes a swipe to the next or previous page, or, when the finger barely
 * moved, a tap that opens the shown page's url in AdvertisementWebActivity. Each page change the
 * flipper reports updates the dots and restarts auto-flipping.
 */
package com.fenvirex.AdvertisementView;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.fenvirex.AppResources;

import org.json.JSONArray;

/**
 * 用于加载广告的视图
 */
public class AdvertisementView extends RelativeLayout {

    Context context;
    /**
     * Indexed like the flipper's children: entry i is the url opened when page i is tapped.
     */
    public JSONArray urls;
    private AdvertisementViewFlipper flipper;
    private AdvertisementPageControl pageControl;

    /**
     * Positions of the last down and up events, compared on ACTION_UP to decide what the gesture
     * was.
     */
    float downX,downY,upX,upY;


    public AdvertisementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(AppResources.Layout.advertisement_view, null);
        this.addView(view, -1, -1);

        pageControl = (AdvertisementPageControl) view.findViewById(AppResources.Id.adsIndexLinearLayout);
        flipper = (AdvertisementViewFlipper) view.findViewById(AppResources.Id.adsViewFlipper);
        flipper.setOnDisplayChagnedListener(new AdvertisementViewFlipper.OnDisplayChangedListener() {
            @Override
            public void onDisplayChanged(ViewFlipper flipper, int index) {
                pageControl.setIndex(index);
                setFlipping(false);
            }
        });
    }


    /**
     * Whatever the parameter name says, true only resets the interval to defaultFlipInterval and
     * false starts auto-flipping; pausing happens through flipper.stopFlip on touch down.
     */
    public void setFlipping(boolean isStop) {
        if (urls != null && urls.length() >= 2) {
            if (isStop) flipper.setFlipInterval(AdvertisementViewFlipper.defaultFlipInterval);
            else flipper.startFlip();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (urls != null && urls.length() >= 2) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.e("onTouchEvent", "ACTION_DOWN");
                    flipper.stopFlip();
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    Log.e("onTouchEvent", "ACTION_UP");
                    upX = event.getX();
                    upY = event.getY();
                    // Horizontal travel over 50 pixels is checked first. Moving right to left, for
                    // example down at x 300 and up at x 200, shows the next page, and left to
                    // right shows the previous one.
                    if (downX - upX > 50) {
                        flipper.showNext();
                    } else if (upX - downX > 50) {
                        flipper.showPrevious();
                    } else if (downY - upY > 50 || upY - downY > 50) {
                    } else {
                        // Reached only when neither axis moved more than 50 pixels, so a mainly
                        // vertical drag does nothing and only a near-still touch counts as a tap.
                        if (urls != null) {
                            int index = flipper.getDisplayedChild();
                            String url = urls.optString(index);
                            // optString gives an empty string for a missing index and the text
                            // "null" for a JSON null, so both are rejected as well as empty urls.
                            if (url != null && !url.equals("") && !url.equals("null")) {
                                Intent intent = new Intent(context, AdvertisementWebActivity.class);
                                intent.putExtra("url", url);
                                context.startActivity(intent);
                            } else {
                                Log.e("AdvertisementView", "打开广告详情失败，无广告网址");
                            }
                        }

                    }
                    break;
            }
        }
        // Every event is reported as consumed, even when there are too few urls to act on.
        return true;

    }

}
