/*
 * Builds a modal message box whose buttons are added at runtime. The constructor or create
 * inflates the layout, and setMessage fills the text. Each addPositiveButton or addNegativeButton
 * call adds a button that dismisses the dialog before running its optional listener. The setters
 * return the dialog, so calls can be chained before show.
 */
package com.fenvirex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvirex.AppResources;

public class MessageDialog extends Dialog {
	
	private Context context;
	private TextView messageView;
	private LinearLayout buttonLayout;
	
	public MessageDialog(Context context) {
		super(context);
		this.context = context;
		setContentView(AppResources.Layout.lm_alert_dialog);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		
		messageView = (TextView) findViewById(AppResources.Id.showTextView);
		buttonLayout = (LinearLayout) findViewById(AppResources.Id.buttonLinearLayout);
		
		// Clears the window background and the platform title divider, so only the layout's own
		// drawing shows. The divider lookup is wrapped in a try block because, when the view is
		// absent, findViewById returns null and the resulting exception is caught and logged.
		getWindow().getDecorView().setBackgroundColor(0);
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.3f;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		try {
			int dividerID = context.getResources().getIdentifier("android:id/titleDivider", null, null);
			View divider = findViewById(dividerID);
			divider.setBackgroundColor(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static MessageDialog create(Context context) {
		return new MessageDialog(context);
	}
	
	/**
	 * Positive buttons are appended at the end of the row. Negative ones are inserted at index 0
	 * after a 2-pixel divider, which puts the button in front, so the row reads button, divider,
	 * then the earlier buttons. Weight 1 splits the width equally among buttons.
	 */
	private void addButton(Boolean positive, String title, final View.OnClickListener listener) {
		Button button = new Button(context);
		button.setText(title);
		button.setTextSize(21);
		button.setGravity(Gravity.CENTER);
		button.setLayoutParams(new LinearLayout.LayoutParams(-1, -1, 1));
		button.setBackgroundColor(0);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clickView) {
				dismiss();
				if (null != listener) {
					listener.onClick(clickView);
				}
			}
		});
		if (positive) {
			button.setTextColor(Color.parseColor("#007aff"));
			buttonLayout.addView(button);
		}
		else {
			View divider = new View(context);
			divider.setBackgroundColor(Color.parseColor("#d7d7d7"));
			LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(2, -1, 0);
			divider.setLayoutParams(dividerParams);
			
			buttonLayout.addView(divider, 0);
			button.setTextColor(Color.parseColor("#e31c38"));
			buttonLayout.addView(button, 0);
		}
	}
	
	public MessageDialog setMessage(String message) {
		messageView.setText(message);
		
		return this;
	}
	
	public MessageDialog addPositiveButton(String title, View.OnClickListener listener) {
		addButton(true, title, listener);
		
		return this;
	}

	public MessageDialog addNegativeButton(String title, View.OnClickListener listener) {
		addButton(false, title, listener);

		return this;
	}
}
