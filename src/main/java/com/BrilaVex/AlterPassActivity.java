/*
 * Lets a user change their password, in three steps. When the confirm button is tapped, the
 * current-password entry is checked against the password held in DataCache. The new password is
 * then checked for length and for matching its confirmation, and only then is the change sent to
 * the server. On success code 1 the cached password is replaced, and the screen finishes with
 * RESULT_OK once the user dismisses the result dialog. Each static validator clears and refills a
 * caller-supplied StringBuffer, so one buffer carries the message of the check that failed.
 */
package com.BrilaVex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jiejia.kenfairreport.R;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.dialog.MessageDialog;
import com.fenvirex.http.HttpRequest;
import com.fenvirex.cache.DataCache;

import java.util.HashMap;
import java.util.Map;

public class AlterPassActivity extends Activity {
	private EditText pwdEditText;
	private EditText newpwdEditText;
	private EditText surenewpwdEditText;
	private Button sureButton;
	
	/**
	 * Wires the title bar's back area to finish() and looks up the three input fields and the
	 * button. It must run after setContentView so findViewById can resolve the ids.
	 */
	private void initViews() {
		LMTitleView mLmTitleView=(LMTitleView) findViewById(R.id.lmTitleView);
		mLmTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
		mLmTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlterPassActivity.this.finish();
			}
		});
		
			pwdEditText=(EditText) findViewById(R.id.pwdEditText);

			newpwdEditText=(EditText) findViewById(R.id.newpwdEditText);

			surenewpwdEditText=(EditText) findViewById(R.id.surenewpwdEditText);
			sureButton=(Button) findViewById(R.id.sureButton);
		}
	/**
	 * Returns true only for lengths 6 to 16 inclusive. Emptiness is judged after trimming, but
	 * length is counted on the untrimmed string, so "   abc" (six characters) passes. On failure
	 * the reason replaces whatever err held.
	 */
	public static boolean isPasswordValid(String pwd, StringBuffer err) {
		boolean flag = false;
		err.delete(0, err.length());

		if (pwd == null || pwd.trim().equals("")) {
			err.append("请输入您的密码");
		} else if (pwd.length() < 6) {
			err.append("密码应不小于6位");
		} else if (pwd.length() > 16) {
			err.append("密码应不大于16位");
		} else {
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Exact, case-sensitive comparison; pwd must be non-null because equals is called on it.
	 */
	public static boolean isPasswordConfirmed(String pwd, String confirmPwd,
			StringBuffer err) {
		boolean flag = false;
		err.delete(0, err.length());

		if (pwd.equals(confirmPwd)) {
			flag = true;
		} else {
			err.append("两次密码不一致");

		}
		return flag;
	}
	/**
	 * The current-password check returns early. After that, && short-circuits, so
	 * isPasswordConfirmed runs only when the length check passed and err holds the first failure.
	 * Example: new "abc" with confirm "abd" shows the length message, not the mismatch.
	 */
	public void buttonclik(View view){
		switch (view.getId()) {
		case R.id.sureButton:
			StringBuffer err = new StringBuffer();
			String oldpasswords = pwdEditText.getText().toString();
			final String passwords = newpwdEditText.getText().toString();
			String confirms = surenewpwdEditText.getText().toString();
			if(!oldpasswords.equals(DataCache.getInstance(AlterPassActivity.this).get(
					"password"))){
				LMApplication.showToast(AlterPassActivity.this, "当前密码错误");
				return;
			}
			if (isPasswordValid(passwords, err)
					&& isPasswordConfirmed(passwords, confirms, err)) {
				changePassword(passwords);
			} else {
				LMApplication.showToast(AlterPassActivity.this, err.toString());
			}
			break;

		default:
			break;
		}
	}
	/**
	 * The old password is read again from its field, and the one new value is sent as both
	 * newPassword and confirmPassword because the local confirm check has already passed. Codes 2
	 * and 3 show the server text; other codes do nothing.
	 */
	private void changePassword(final String passwors){
		Map<String,String> params= new HashMap<>();
		params.put("clientId",LMApplication.reportTitle);
		params.put("oldPassword",pwdEditText.getText().toString());
		params.put("newPassword",passwors);
		params.put("confirmPassword",passwors);

		HttpRequest.request(this, "updatePassword", "app/updatePassword",params, "正在修改",
				new HttpRequest.ResponseCallback() {
					@Override
					public void onResponse(int code, String response) {
						switch (code) {
							case 1:
								// The cache is updated before the dialog shows, so any later
								// current-password check compares against the new value.
								DataCache.getInstance(AlterPassActivity.this).put("password", passwors);
								  MessageDialog.create(AlterPassActivity.this).setMessage(response).addPositiveButton("确定", new View.OnClickListener() {
									  @Override
									  public void onClick(View v) {
										  Intent intent=new Intent();
										  AlterPassActivity.this.setResult(RESULT_OK,intent);
										  AlterPassActivity.this.finish();
									  }
								  }).show();
								break;
							case 2:
								LMApplication.showToast(AlterPassActivity.this, response);
								break;
							case 3:
								LMApplication.showToast(AlterPassActivity.this, response);
								break;
						}
					}
				});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alter_pass);
		initViews();
	}

}
