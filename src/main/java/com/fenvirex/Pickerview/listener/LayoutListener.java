package com.fenvirex.Pickerview.listener;

import android.view.View;

/**
 * Receives the picker's custom layout once it is inflated.
 */
public interface LayoutListener {
    void onLayout(View view);
}
