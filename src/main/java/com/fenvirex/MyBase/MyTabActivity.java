package com.fenvirex.MyBase;

import android.app.TabActivity;

/**
 * 以 TabHost 承载多个子页面的基类.
 */
public class MyTabActivity extends TabActivity {
}
