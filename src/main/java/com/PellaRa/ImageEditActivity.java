/*
 * Lets the user page through the bitmaps held in LMApplication.bitmapList and edit one description
 * per image, starting on page LMApplication.pendingCount. Each page is an inflated cell with the
 * bitmap and an EditText prefilled from LMApplication.stringList at the same index. Saving reads
 * every page's text back in flipper order and returns them as a JSON array string in the "msbjwc"
 * extra with RESULT_OK. Swiping works only when there are two or more bitmaps, because
 * initGestures leaves gestureDetector null otherwise.
 */
package com.PellaRa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.jiejia.kenfairreport.R;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;

import org.json.JSONArray;

/**
 * 传照片的描述
 */
public class ImageEditActivity extends AppCompatActivity {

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
                ImageEditActivity.this.finish();
            }
        });
        // The counter is 1-based: pendingCount 2 with 5 bitmaps shows "3/5".
        titleView.setTitleName((LMApplication.pendingCount+1)+"/"+LMApplication.bitmapList.size());
        titleView.setRightTextViewName("保存");
        titleView.setRightRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONArray names = new JSONArray();
                // Reads back by child index, which relies on initFlipper having added exactly one
                // page per bitmap in list order.
                for (int i = 0; i < LMApplication.bitmapList.size(); i++) {

                    EditText editText = (EditText)flipper.getChildAt(i).findViewById(R.id.miaoshuEditText);
                    names.put(editText.getText().toString());
                }
                Intent intent = new Intent();
                intent.putExtra("msbjwc", names.toString());
                setResult(RESULT_OK, intent);
                ImageEditActivity.this.finish();
            }
        });

    }

    private void initFlipper() {
        flipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        flipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (gestureDetector != null) {
                    gestureDetector.onTouchEvent(motionEvent);
                    // Returning true consumes the event so the detector keeps receiving the whole
                    // gesture, including the initial down it needs to detect a fling.
                    return true;
                }
                // With no detector the event is left to the flipper's normal handling.
                return false;
            }
        });
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < LMApplication.bitmapList.size(); i++) {
            View childView = inflater.inflate(R.layout.cell_image_ms,null);

            ImageView imgImageView = (ImageView)childView.findViewById(R.id.imgImageView);
            imgImageView.setImageBitmap(LMApplication.bitmapList.get(i));

            EditText miaoshuEditText = (EditText)childView.findViewById(R.id.miaoshuEditText);
            // stringList must have at least as many entries as bitmapList, or get(i) throws here.
            miaoshuEditText.setText(LMApplication.stringList.get(i));
            flipper.addView(childView);
        }
        // Opens on the page chosen by pendingCount rather than the first.
        flipper.setDisplayedChild(LMApplication.pendingCount);

    }

    public void initGestures() {
        FlingListener listener = new FlingListener();
        gestureDetector = new GestureDetector(this, listener);

        // With zero or one bitmap the detector is dropped, so the touch listener returns false and
        // swiping does nothing.
        if (LMApplication.bitmapList.size() <= 1)
            gestureDetector = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_find);
        initTitle();
        initFlipper();
        initGestures();
    }

    /**
     * Direction comes from comparing the fling's start and end x. A leftward fling shows the next
     * page and a rightward one the previous page, and equal x changes nothing. ViewFlipper wraps
     * around, so a next on the last of 5 pages shows page 1 and the title becomes "1/5".
     */
    class FlingListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1.getX() > e2.getX()) {
                flipper.setInAnimation(ImageEditActivity.this, R.anim.advertisement_view_left_in);
                flipper.setOutAnimation(ImageEditActivity.this, R.anim.advertisement_view_left_out);
                flipper.showNext();
            }
            if (e1.getX() < e2.getX()) {
                flipper.setInAnimation(ImageEditActivity.this, R.anim.advertisement_view_right_in);
                flipper.setOutAnimation(ImageEditActivity.this, R.anim.advertisement_view_right_out);
                flipper.showPrevious();
            }
            titleView.setTitleName((flipper.getDisplayedChild()+1)+"/"+LMApplication.bitmapList.size());
            return super.onFling(e1, e2, velocityX, velocityY);
        }

    }
}
