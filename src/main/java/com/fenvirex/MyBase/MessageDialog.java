/*
 * A modal message dialog built from the lm_alert_dialog layout, whose buttons are added in code
 * into the layout's button container. The constructor (or create) sets up the window: transparent
 * decor, a light dim behind it and a hidden title divider. setMessage and the add*Button methods
 * return the dialog so that calls can be chained before show. Each button closes the dialog before
 * running its listener. Primary buttons are appended at the end of the container, while each
 * non-primary button is inserted at the front together with a divider.
 */
package com.fenvirex.MyBase;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jiejia.kenfairreport.R;

public class MessageDialog extends Dialog {
    /**
     * Kept so that buttons and dividers can be created after construction.
     */
    private Context context;

    // 消息文本
    private TextView messageView;

    // 按钮容器
    private LinearLayout buttonContainer;

    public MessageDialog(Context context) {
        super(context);

        this.context = context;

        this.setContentView(R.layout.lm_alert_dialog);
        this.setCanceledOnTouchOutside(false);
        // Neither back nor an outside touch closes the dialog, so once shown a button is the only
        // way out.
        this.setCancelable(false);

        messageView = (TextView) findViewById(R.id.showTextView);
        buttonContainer = (LinearLayout) findViewById(R.id.buttonLinearLayout);

        // 去除本身背景色
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        //设置透明度值为0.0f到1.0f，0.0f表示完全透明，1.0f表示和原来一样
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount=0.3f;// 黑暗度
        getWindow().setAttributes(lp);
        //Dialog背后的activity变暗
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // 去除分割线
        try {
            // If the platform title divider does not exist, getIdentifier returns 0, the lookup
            // yields null and the resulting exception is caught and printed, leaving the dialog
            // usable.
            View titleDivider = findViewById(context.getResources().getIdentifier("android:id/titleDivider", null, null));
            titleDivider.setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 创建对话框
    public static MessageDialog create(Context context) {
        MessageDialog messageDialog = new MessageDialog(context);
        return messageDialog;
    }

    /**
     * 添加按钮
     * @param isPrimary 是否设置成主要颜色(蓝色)
     * @param buttonLabel 按钮文本
     * @param callback 相应回调函数
     */
    private void addButton(Boolean isPrimary, String buttonLabel, final View.OnClickListener callback) {
        // 按钮
        Button button = new Button(context);
        button.setText(buttonLabel);
        button.setTextSize(21);
        button.setGravity(Gravity.CENTER);

        // A weight of 1 makes the buttons share the container's space equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT, 1);
        button.setLayoutParams(params);
        button.setBackgroundColor(Color.TRANSPARENT);
        // 点击之后隐藏对话框
        // 另外也判断一下传入的参数是否正确
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs before the listener, so the listener runs with the dialog already
                // closing; a null listener just closes it.
                dismiss();
                if (callback != null) {
                    callback.onClick(v);
                }
            }
        });
        if (isPrimary) {
            button.setTextColor(Color.parseColor("#007aff"));// 设置主要按钮的颜色
            buttonContainer.addView(button);
        } else {
            // 按钮之间的分隔线
            View stroke = new View(context);
            stroke.setBackgroundColor(Color.parseColor("#d7d7d7"));// 设置按钮之间分隔线的颜色
            android.widget.LinearLayout.LayoutParams strokeParams =
                    new android.widget.LinearLayout.LayoutParams(
                            2, // 线的宽度
                            LinearLayout.LayoutParams.FILL_PARENT, 0);
            stroke.setLayoutParams(strokeParams);
            // Index 0 puts the divider and then the button at the front. After adding negative
            // buttons A and then B and then a primary P, the order is B, divider, A, divider, P.
            buttonContainer.addView(stroke, 0);
            button.setTextColor(Color.parseColor("#007aff"));// 设置非主要按钮的颜色
            buttonContainer.addView(button, 0);
        }
    }

    // 设置消息
    public MessageDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    // 添加不是主要的按钮
    public MessageDialog addNegativeButton(String buttonLabel, final DialogInterface.OnClickListener callback) {
        this.addButton(false, buttonLabel, (View.OnClickListener) callback);
        return this;
    }

    // 添加主要的按钮
    public MessageDialog addPositiveButton(String buttonLabel, View.OnClickListener callback) {
        this.addButton(true, buttonLabel, callback);
        return this;
    }
}
