package com.fenvirex.progress;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Modal "please wait" progress dialog: new ProgressTask(context), show(), dismiss().
 */
public class ProgressTask extends ProgressDialog {

    public ProgressTask(Context context) {
        super(context);
        setMessage("请稍候…");
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
