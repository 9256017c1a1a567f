/*
 * Pages through images in full-size zoomable views built in code, one per entry of the "a" array,
 * opening at the index given in "c". onCreate parses the extras, then sets the title, fills the
 * flipper and creates the gesture detector, in that order, because each step reads images or
 * startIndex. A fling changes the page only when its horizontal travel is more than
 * swipeThreshold, and offset keeps a running count of those page changes. The title counter is
 * refreshed from the displayed child after every fling.
 */
package com.PellaRa;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.jiejia.kenfairreport.R;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.ZoomImageView;
import com.fenvirex.image.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;

/*
* 查看图片
* */
public class ImageFindssActivity extends AppCompatActivity {
    /**
     * Image pager built in code from ZoomImageView pages. It takes the same "a", "b" and "c"
     * extras as ImageFindActivity.
     */
    int startIndex;
    JSONArray images = null;
    JSONArray descriptions = null;
    /**
     * Minimum horizontal fling distance, in touch x units, before a page changes: 300 to 260 (40)
     * does nothing, 300 to 200 (100) shows the next page.
     */
    final int swipeThreshold = 50; //滑动切换图片的阀值
    private LMTitleView titleView;
    private ViewFlipper flipper;
    private GestureDetector gestureDetector;
    private int[] guideImageIds = new int[]{R.mipmap.guidance0, R.mipmap.guidance1, R.mipmap.guidance2};//默认的引导页图片id

    /**
     * Net swipe count: each next page subtracts 1 and each previous page adds 1, so two left
     * swipes and one right leave -1.
     */
    public int offset = 0;//用来存统计移动滑动位移的
    /**
     * Each page is a ZoomImageView sized to fill the flipper.
     */
    private View createPage(String url) {

        int pageLength = images.length();

        // 要创建的显示图片的ImageView
        ZoomImageView pageView = new ZoomImageView(this);
        // 为ImageView 设置显示的图片
        ImageLoader.getInstance(this).displayImage(pageView, url);
        // MATCH_PARENT in both directions makes each page fill the flipper, so only one image is
        // visible at a time.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

        pageView.setLayoutParams(lp);

        /**返回自定义ImageView*/
        return pageView;
    }
    private void initTitle() {
        titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setTitleLineViewColor("#00000000");
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageFindssActivity.this.finish();
            }
        });
        // Counter is 1-based, e.g. startIndex 1 with 4 images shows "2/4".
        titleView.setTitleName((startIndex+1)+"/"+images.length());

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
        // One page per array entry in order, so the flipper child index equals the image index.
        for (int i = 0; i < images.length(); i++) {
            flipper.addView(createPage(images.optString(i)));
        }
        flipper.setDisplayedChild(startIndex);

    }

    public void initGestures() {
        FlingListener listener = new FlingListener();
        gestureDetector = new GestureDetector(this, listener);

        // With zero or one image no detector exists and swipes are not intercepted.
        if (images.length() <= 1)
            gestureDetector = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_find1);
        try {
            images = new JSONArray(getIntent().getStringExtra("a"));
            descriptions = new JSONArray(getIntent().getStringExtra("b"));
            startIndex = Integer.parseInt(getIntent().getStringExtra("c"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initTitle();

        initFlipper();

        initGestures();
    }

    class FlingListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The two checks are exclusive because the threshold is positive, so one fling changes
            // at most one page.
            if (e1.getX() - e2.getX() > swipeThreshold) {
                flipper.setInAnimation(ImageFindssActivity.this, R.anim.advertisement_view_left_in);
                flipper.setOutAnimation(ImageFindssActivity.this, R.anim.advertisement_view_left_out);
                flipper.showNext();
                offset--;
            }
            if (e2.getX() - e1.getX() > swipeThreshold) {
                flipper.setInAnimation(ImageFindssActivity.this, R.anim.advertisement_view_right_in);
                flipper.setOutAnimation(ImageFindssActivity.this, R.anim.advertisement_view_right_out);
                flipper.showPrevious();
                offset++;
            }
            if (flipper.getDisplayedChild() == flipper.getChildCount() - 1) {
            }
            // Even a fling under the threshold rewrites the title, though with the same value.
            titleView.setTitleName((flipper.getDisplayedChild()+1)+"/"+images.length());
            return super.onFling(e1, e2, velocityX, velocityY);
        }

    }
}
