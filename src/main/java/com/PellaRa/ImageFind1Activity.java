/*
 * Displays a list of images passed as a JSON array string in the "img" extra, showing the first
 * entry in a zoomable view. onCreate parses the extra first because initTitle and initImages both
 * read images. The title always starts at "1/" plus the entry count, and each entry is handed to
 * ImageLoader by its string value.
 */
package com.PellaRa;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.jiejia.kenfairreport.R;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.ZoomImageView;
import com.fenvirex.image.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;

//查看照片
public class ImageFind1Activity extends AppCompatActivity {
    /**
     * Set by onCreate before initTitle and initImages run; both methods need it non-null.
     */
    JSONArray images = null;
    private LMTitleView titleView;
    private ZoomImageView imageView;

    private void initTitle() {
        titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setTitleLineViewColor("#00000000");
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageFind1Activity.this.finish();
            }
        });
        // The counter is fixed at 1 because only the first entry is put in the zoom view, e.g. 4
        // entries show "1/4".
        titleView.setTitleName("1/" + images.length());

    }

    /**
     * The first entry is shown in the single zoomable view. The inflated cells are never added to the
     * layout.
     */
    private void initImages() {
        imageView = (ZoomImageView) findViewById(R.id.zoomImageView);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < images.length(); i++) {
            View childView = inflater.inflate(R.layout.cell_image_ms_find1, null);

            ImageView imgImageView = (ImageView) childView.findViewById(R.id.imgImageView);
            ImageLoader.getInstance(this).displayImage(imgImageView, images.optString(i));
            if (i == 0) {
                // Index 0 is also loaded into the zoom view, so an empty array leaves it without
                // an image.
                ImageLoader.getInstance(this).displayImage(imageView, images.optString(i));
            }
        }

    }

    public void initGestures() {
        new FlingListener();

        if (images.length() <= 1) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_find1);

        try {
            // The extra must hold JSON array text; a parse error is only printed and images stays
            // null.
            images = new JSONArray(getIntent().getStringExtra("img"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        initTitle();

        initImages();

        initGestures();
    }

    class FlingListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            return super.onFling(e1, e2, velocityX, velocityY);
        }

    }
}
