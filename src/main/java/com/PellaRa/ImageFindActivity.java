/*
 * Shows a swipeable set of pages, each an image with a read-only description under it. The caller
 * supplies "a", a JSON array of image strings for ImageLoader; "b", a JSON array of descriptions
 * at matching indexes; and "c", the starting index as a decimal string. onCreate parses all three
 * before building the title, pages and gestures, since each step reads images or position. Swiping
 * is enabled only for two or more images.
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
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jiejia.kenfairreport.R;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.image.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;

public class ImageFindActivity extends AppCompatActivity {
    JSONArray images = null;
    JSONArray descriptions = null;
    /**
     * Zero-based starting page from extra "c", used for the first title and the first displayed
     * page.
     */
    int position ;
    private ViewFlipper flipper;
    private GestureDetector gestureDetector;
    private LMTitleView titleView;

    private void initTitle() {
        titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setTitleLineViewColor("#00000000");
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageFindActivity.this.finish();
            }
        });
        // Counter is 1-based: position 0 with 3 images shows "1/3".
        titleView.setTitleName((position+1)+"/"+images.length());

    }

    private void initFlipper() {
        flipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        flipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (gestureDetector != null) {
                    gestureDetector.onTouchEvent(motionEvent);
                    return true;
                }
                return false;
            }
        });
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < images.length(); i++) {
            View childView = inflater.inflate(R.layout.cell_image_ms_find,null);

            ImageView imgImageView = (ImageView)childView.findViewById(R.id.imgImageView);
            ImageLoader.getInstance(this).displayImage(imgImageView, images.optString(i));
            TextView miaoshuTextView = (TextView)childView.findViewById(R.id.miaoshuTextView);
            // optString returns "" for a missing index, so a description array shorter than the
            // image array gives blank captions rather than an error.
            String str = descriptions.optString(i);
            miaoshuTextView.setText(str);
            flipper.addView(childView);
        }
        // Opens on the caller's chosen page; pages are added in array order, so page i is
        // images[i].
        flipper.setDisplayedChild(position);

    }

    public void initGestures() {
        FlingListener listener = new FlingListener();
        gestureDetector = new GestureDetector(this, listener);

        // With zero or one image the detector is dropped and the touch listener lets events
        // through.
        if (images.length() <= 1)
            gestureDetector = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_find);

        try {
            images = new JSONArray(getIntent().getStringExtra("a"));
            descriptions = new JSONArray(getIntent().getStringExtra("b"));
            // "c" must be a plain decimal integer string for parseInt.
            position = Integer.parseInt(getIntent().getStringExtra("c"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        initTitle();

        initFlipper();

        initGestures();
    }

    /**
     * Same direction logic as the edit screen: leftward shows next, rightward shows previous, and
     * ViewFlipper wraps at both ends. The title is recomputed from the displayed child, so after
     * wrapping from the last of 3 pages it reads "1/3".
     */
    class FlingListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1.getX() > e2.getX()) {
                flipper.setInAnimation(ImageFindActivity.this, R.anim.advertisement_view_left_in);
                flipper.setOutAnimation(ImageFindActivity.this, R.anim.advertisement_view_left_out);
                flipper.showNext();
            }
            if (e1.getX() < e2.getX()) {
                flipper.setInAnimation(ImageFindActivity.this, R.anim.advertisement_view_right_in);
                flipper.setOutAnimation(ImageFindActivity.this, R.anim.advertisement_view_right_out);
                flipper.showPrevious();
            }
            titleView.setTitleName((flipper.getDisplayedChild()+1)+"/"+images.length());
            return super.onFling(e1, e2, velocityX, velocityY);
        }

    }
}
