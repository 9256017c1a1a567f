/*
 * Draws a row of page dots for an ad carousel. setPageNum rebuilds the row with one image per
 * page, each followed by a transparent spacer. setIndex then shows the selected bitmap on the dot
 * at the given index and the normal bitmap on all the others. Both bitmaps are decoded once in the
 * constructor and shared by every dot.
 */
package com.fenvirex.AdvertisementView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvirex.AppResources;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 广告翻页指示器
 */
public class AdvertisementPageControl extends LinearLayout {

    private Bitmap normalBitmap;
    private Bitmap selectedBitmap;
    private Context context;
    /**
     * Holds only the dot ImageViews, not the spacers, so its positions match page indices even
     * though the layout has twice as many children.
     */
    JSONArray pageViews = new JSONArray();


    public AdvertisementPageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        normalBitmap = BitmapFactory.decodeResource(context.getResources(), AppResources.Drawable2.ads_index_1);
        selectedBitmap = BitmapFactory.decodeResource(context.getResources(), AppResources.Drawable2.ads_index_2);
    }

    /**
     * An index outside 0 to length-1 leaves every dot showing the normal bitmap.
     */
    public void setIndex(int index){
        for (int i = 0; i < pageViews.length(); i++) {
            try {
                ImageView imageView = (ImageView) pageViews.get(i);
                if (index == i) {
                    imageView.setImageBitmap(selectedBitmap);
                } else {
                    imageView.setImageBitmap(normalBitmap);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setPageNum(int num) {
        this.removeAllViews();
        pageViews = new JSONArray();
        for (int i = 0; i < num; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageBitmap(normalBitmap);
            // Each dot is 15 pixels wide and 5 high, and each spacer after it is 5 by 5, through
            // addView's width and height arguments.
            this.addView(imageView, 15, 5);
            pageViews.put(imageView);
            ImageView view = new ImageView(context);//设置空隙
            view.setBackgroundColor(Color.parseColor("#00000000"));
            this.addView(view, 5, 5);
        }
        // A rebuilt row always starts with the first dot selected; with num 0 the loop has nothing
        // to update.
        setIndex(0);
    }

}
