/*
 * Gathers resource identifiers from the app's generated R class into nested holder classes, one
 * per resource kind: layouts, view ids, animations, drawables and styleable attribute data. Shared
 * widgets read these fields instead of naming that R class themselves. Every field copies its
 * value from an R field of the same or a similar name, and nothing here runs any logic.
 */
package com.fenvirex;

import com.jiejia.kenfairreport.R;

/**
 * 公共控件使用的资源编号, 取自应用的 R.
 */
public final class AppResources {

    /**
     * Layout resource ids, for calls that inflate a layout by id.
     */
    public static final class Layout {
        public static final int lm_alert_dialog = R.layout.lm_alert_dialog;
        public static final int lm_title_view = R.layout.lm_title_view;
        public static final int lmdatepicker = R.layout.lmdatepicker;
        public static final int update_manager = R.layout.update_manager;
        public static final int advertisement_view = R.layout.advertisement_view;
        public static final int advertisement_web_activity = R.layout.advertisement_web_activity;
    }

    /**
     * View ids for lookups inside the inflated layouts; each field keeps its R.id name unchanged,
     * including wheel_riqi.
     */
    public static final class Id {
        public static final int showTextView = R.id.showTextView;
        public static final int buttonLinearLayout = R.id.buttonLinearLayout;
        public static final int titleRelativeLayout = R.id.titleRelativeLayout;
        public static final int titleTextView = R.id.titleTextView;
        public static final int leftRelativeLayout = R.id.leftRelativeLayout;
        public static final int leftImageView = R.id.leftImageView;
        public static final int leftTextView = R.id.leftTextView;
        public static final int rightRelativeLayout = R.id.rightRelativeLayout;
        public static final int rightImageView = R.id.rightImageView;
        public static final int rightTextView = R.id.rightTextView;
        public static final int lineView = R.id.lineView;
        public static final int okButton = R.id.okButton;
        public static final int escButton = R.id.escButton;
        public static final int titleNameTextView = R.id.titleNameTextView;
        public static final int wheel_riqi = R.id.wheel_riqi;
        public static final int progressBar = R.id.progressBar;
        public static final int textView = R.id.textView;
        public static final int lMTitleView = R.id.lMTitleView;
        public static final int webview = R.id.webview;
        public static final int adsIndexLinearLayout = R.id.adsIndexLinearLayout;
        public static final int adsViewFlipper = R.id.adsViewFlipper;
    }

    public static final class Anim {
        public static final int advertisement_view_left_in = R.anim.advertisement_view_left_in;
        public static final int advertisement_view_left_out = R.anim.advertisement_view_left_out;
        public static final int advertisement_view_right_in = R.anim.advertisement_view_right_in;
        public static final int advertisement_view_right_out = R.anim.advertisement_view_right_out;
    }

    public static final class Drawable2 {
        public static final int ads_index_1 = R.drawable.ads_index_1;
        public static final int ads_index_2 = R.drawable.ads_index_2;
    }

    /**
     * AbsSpinner and LMTitleView are the attribute arrays passed when reading styled attributes.
     * The two int fields are indexes into those arrays, so AbsSpinner_entries is the position of
     * android:entries within AbsSpinner, under a shorter name than the R field it comes from.
     */
    public static final class Styleable {
        public static final int[] AbsSpinner = R.styleable.AbsSpinner;
        public static final int AbsSpinner_entries = R.styleable.AbsSpinner_android_entries;
        public static final int[] LMTitleView = R.styleable.LMTitleView;
        public static final int LMTitleView_titleText = R.styleable.LMTitleView_titleText;
    }
}
