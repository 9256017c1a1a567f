/*
 * A two-tab menu bar. A click on either of its two buttons goes through selectItem, which colours
 * the chosen button's text, slides a coloured underline between the buttons, updates both selected
 * flags, stores the index and notifies the listener. setOnListener must be called before the first
 * click, because selectItem calls the listener without a null check. Setting the listener also
 * selects the first tab at once.
 */
package com.fenvirex.LMMenuView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.jiejia.kenfairreport.R;

public class LMMenuView extends RelativeLayout {

    private Button aButton;
    private Button bButton;
    private View lineView;

    /**
     * Last index passed to selectItem; it is -1 until the first selection.
     */
    public int selectedIndex = -1;

    private OnMenuSelectListener listener;

    public interface OnMenuSelectListener {
        void onSelected(int index);
    }

    public LMMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View parentView = LayoutInflater.from(context).inflate(R.layout.lm_menu_view, null);
        this.addView(parentView);

        WindowManager wm = (WindowManager)
                getContext().getSystemService(Context.WINDOW_SERVICE);

        aButton = (Button)parentView.findViewById(R.id.aButton);
        bButton = (Button)parentView.findViewById(R.id.bButton);
        lineView = parentView.findViewById(R.id.lineView);


        aButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(0);
            }
        });

        bButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(1);
            }
        });
    }

    /**
     * Both texts are reset to black first, so only the chosen button ends up in the theme colour.
     * Any index other than 0 or 1 leaves both texts black but is still stored and reported to the
     * listener.
     */
    public void selectItem(int index) {

        int blackColor = Color.parseColor("#000000");
        int themeColor = Color.parseColor("#219dee");

        /**
         * 先将所有文字变成黑色
         */
        aButton.setTextColor(blackColor);
        bButton.setTextColor(blackColor);

        //线的颜色
        lineView.setBackgroundColor(themeColor);

        //滑动画线，参数设定
        int[] location1 = new int[2];
        aButton.getLocationInWindow(location1);
        int[] location2 = new int[2];
        bButton.getLocationInWindow(location2);
        float f1 = 0;
        // The underline offset is the horizontal distance between the two buttons in window
        // coordinates. With aButton at x=0 and bButton at x=300, selecting index 1 animates 0 to
        // 300 and selecting index 0 animates 300 back to 0.
        float f2 = location2[0] - location1[0];
        float f3 = location2[0] - location1[0];
        float f4 = 0;

        switch (index) {
            case 0:
                //选中项文字颜色
                aButton.setTextColor(themeColor);
                //线的滑动
                if ((aButton.isSelected() != true) && bButton.isSelected()) {
                    // The line slides only when moving from the other tab. On the first call
                    // neither button is selected yet, so the line stays where it is.
                    slideLine(lineView, f3, f4);
                }
                aButton.setSelected(true);
                bButton.setSelected(false);
                break;
            case 1:
                //选中项文字颜色
                bButton.setTextColor(themeColor);
                //线的滑动
                if ((bButton.isSelected() != true) && aButton.isSelected()) {
                    slideLine(lineView, f1, f2);
                }
                aButton.setSelected(false);
                bButton.setSelected(true);
                break;
            default:
                break;
        }

        selectedIndex = index;

        listener.onSelected(index);
    }

    /**
     * Translates horizontally relative to the view's laid-out position. fillAfter keeps the line
     * at the end offset after the 500 ms overshoot animation ends.
     */
    public void slideLine(View view, float f1, float f2) {

        TranslateAnimation animation = new TranslateAnimation(f1, f2, 0, 0);
        animation.setInterpolator(new OvershootInterpolator() );
        animation.setDuration(500);
        animation.setStartOffset(0);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }


    public void setOnListener(OnMenuSelectListener listener) {
        this.listener = listener;
        //默认选中
        selectItem(0);
    }

    public void setaButtonText(String text) {
        aButton.setText(text);
    }

    public void setbButtonText(String text) {
        bButton.setText(text);
    }
}
