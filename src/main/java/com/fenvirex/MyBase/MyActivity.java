package com.fenvirex.MyBase;

import android.app.Activity;

/**
 * 普通页面的基类.
 */
public class MyActivity extends Activity {
}
