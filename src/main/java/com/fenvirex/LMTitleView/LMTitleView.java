/*
 * A title bar view with a centred title and a left and a right slot, each able to show either an
 * image or a text. The constructor inflates the layout, hides both slots and sets the title from
 * the titleText attribute. It then takes colours from the AppInfo singleton for the bar
 * background, the title text and both side texts. The setters later show a slot, switch it between
 * image and text mode, or restyle the title.
 */
package com.fenvirex.LMTitleView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirex.AppResources;
import com.fenvirex.appinfo.AppInfo;

public class LMTitleView extends RelativeLayout {

    //手机标题
    RelativeLayout titleLayout;
    TextView titleTextView;
    RelativeLayout leftLayout;
    ImageView leftImageView;
    TextView leftTextView;
    RelativeLayout rightLayout;
    ImageView rightImageView;
    TextView rightTextView;
    View titleLineView;



    public LMTitleView(Context context, AttributeSet attrs) {

        super(context, attrs);

        View parentView = LayoutInflater.from(context).inflate(AppResources.Layout.lm_title_view, null);
        this.addView(parentView);

        titleLayout = (RelativeLayout)parentView.findViewById(AppResources.Id.titleRelativeLayout);
        titleTextView = (TextView)parentView.findViewById(AppResources.Id.titleTextView);

        leftLayout = (RelativeLayout)parentView.findViewById(AppResources.Id.leftRelativeLayout);
        leftImageView = (ImageView)parentView.findViewById(AppResources.Id.leftImageView);
        leftTextView = (TextView)parentView.findViewById(AppResources.Id.leftTextView);

        // Both side slots start hidden. Any left or right image or text setter makes that slot
        // visible again.
        setLeftRelativeLayoutVisibility(false);

        rightLayout = (RelativeLayout)parentView.findViewById(AppResources.Id.rightRelativeLayout);
        rightImageView = (ImageView)parentView.findViewById(AppResources.Id.rightImageView);
        rightTextView = (TextView)parentView.findViewById(AppResources.Id.rightTextView);

        setRightRelativeLayoutVisibility(false);

        titleLineView = parentView.findViewById(AppResources.Id.lineView);

        TypedArray a = context.obtainStyledAttributes(attrs,
                AppResources.Styleable.LMTitleView);
        // Only attributes actually set in the XML are visited, so a missing titleText leaves the
        // title as inflated.
        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            if (attr == AppResources.Styleable.LMTitleView_titleText) {
                setTitleName(a.getString(attr));
            }
        }
        a.recycle();

        // Each AppInfo field read here is parsed as a colour string such as #219dee. A null field
        // keeps the layout's colour, while a non-null value that Color.parseColor cannot read
        // throws IllegalArgumentException from the constructor.
        AppInfo appInfo = AppInfo.getInstance();
        if (appInfo.appKey != null) {
            titleLayout.setBackgroundColor(Color.parseColor(appInfo.appKey));
        }
        if (appInfo.appSecret != null) {
            titleTextView.setTextColor(Color.parseColor(appInfo.appSecret));
        }
        if (appInfo.appTag != null) {
            leftTextView.setTextColor(Color.parseColor(appInfo.appTag));
            rightTextView.setTextColor(Color.parseColor(appInfo.appTag));
        }

    }

    /**
     * Takes a drawable resource id, decodes it to a bitmap, and shows the image in place of the
     * left text.
     */
    public void setLeftImageViewImage(int image) {
        leftLayout.setVisibility(VISIBLE);
        leftImageView.setVisibility(VISIBLE);
        leftTextView.setVisibility(GONE);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), image);
        leftImageView.setImageBitmap(bitmap);
    }

    public void setLeftRelativeLayoutClick(OnClickListener onClickListener) {
        leftLayout.setOnClickListener(onClickListener);
    }

    /**
     * Hiding uses GONE, so the slot takes no space in the layout.
     */
    public void setLeftRelativeLayoutVisibility(boolean isDisplayAble) {
        if (isDisplayAble) {
            leftLayout.setVisibility(VISIBLE);
        } else {
            leftLayout.setVisibility(GONE);
        }
    }

    public void setLeftTextViewName(String text) {
        leftLayout.setVisibility(VISIBLE);
        leftImageView.setVisibility(GONE);
        leftTextView.setVisibility(VISIBLE);

        leftTextView.setText(text);

    }

    public void setRightImageViewImage(int image) {
        rightLayout.setVisibility(VISIBLE);
        rightImageView.setVisibility(VISIBLE);
        rightTextView.setVisibility(GONE);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), image);
        rightImageView.setImageBitmap(bitmap);

    }

    public void setRightRelativeLayoutClick(OnClickListener onClickListener) {
        rightLayout.setOnClickListener(onClickListener);
    }

    public void setRightRelativeLayoutVisibility(boolean isDisplayAble) {
        if (isDisplayAble) {
            rightLayout.setVisibility(VISIBLE);
        } else {
            rightLayout.setVisibility(GONE);
        }
    }

    /**
     * Shows text in place of the right image, and makes the slot visible even if it was hidden.
     */
    public void setRightTextViewName(String text) {
        rightLayout.setVisibility(View.VISIBLE);
        rightImageView.setVisibility(View.GONE);
        rightTextView.setVisibility(View.VISIBLE);

        rightTextView.setText(text);
    }

    /**
     * The colour string goes to Color.parseColor, so it must be in a form that method accepts,
     * such as #RRGGBB.
     */
    public void setTitleLineViewColor(String color) {
        titleLineView.setBackgroundColor(Color.parseColor(color));
    }

    public void setTitleName(String name) {
        titleTextView.setText(name);
    }

    public void setTitleRelativeLayoutColor(String color) {
        titleLayout.setBackgroundColor(Color.parseColor(color));
    }

    /**
     * TextView.setTextSize(float) treats the value as scaled pixels (sp).
     */
    public void setTitleTextViewTextSize(float size) {
        titleTextView.setTextSize(size);
    }
}
