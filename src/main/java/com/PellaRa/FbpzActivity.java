/*
 * Lets the user enter a comment, prefilled from the text extra when given, and submits it for the
 * recordId extra to one of two endpoints chosen by the source extra. okButtonClick rejects empty
 * input and then calls submitComment. On success, a dialog's confirm button sets RESULT_OK and
 * closes the screen, so the calling activity learns that the comment was saved.
 */
package com.PellaRa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.jiejia.kenfairreport.R;
import com.fenvirex.http.HttpRequest;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.dialog.MessageDialog;

import java.util.HashMap;
import java.util.Map;

public class FbpzActivity extends Activity {
	private EditText inputEdit;
	
	private void initTitle() {
		LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
		titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
		titleView.setLeftRelativeLayoutClick(new OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void initViews() {
		inputEdit = (EditText) findViewById(R.id.wtmsEditText);
		// Prefills only text longer than one character; a one-character extra leaves the field
		// empty.
		if (getIntent().getStringExtra("text").length() > 1) {
			inputEdit.setText(getIntent().getStringExtra("text"));
		}


	}

	private void initExtras() {
		
	}
	
	/**
	 * Source "1" posts to app/addComment with the text under content. Source "2" posts to
	 * wm/addComment with the text under comment. Any other source sends nothing. Both send
	 * LMApplication.reportTitle as userId.
	 */
	public void submitComment() {
		if (getIntent().getStringExtra("source").equals("1")) {
			Map<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("userId",LMApplication.reportTitle );
			dataMap.put("content", inputEdit.getText().toString().trim());
			dataMap.put("recordId", getIntent().getStringExtra("recordId"));
			
			HttpRequest.request(this, "保存批注", "app/addComment", dataMap, "批注提交中...", new HttpRequest.ResponseCallback() {
				
				@Override
				public void onResponse(int code, String desc) {
					switch (code) {
					// Only code 1 ends the screen with RESULT_OK, and only after the user confirms
					// the dialog. Other codes show desc and keep the input so it can be sent
					// again.
					case 1:
						MessageDialog.create(FbpzActivity.this).setMessage(desc).addPositiveButton("确定", new View.OnClickListener() {
							public void onClick(View view) {

								
								Intent intent = new Intent();  
					            setResult(RESULT_OK, intent);  
								finish();
							}
						}).show();
						break;
						
					 
					default:
						MessageDialog.create(FbpzActivity.this).setMessage(desc).addPositiveButton("确定", null).show();
						break;
					}
				}
			});
		}
		
		if (getIntent().getStringExtra("source").equals("2")) {
			Map<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("recordId", getIntent().getStringExtra("recordId"));
			dataMap.put("userId", LMApplication.reportTitle);
			dataMap.put("comment",  inputEdit.getText().toString().trim());
			
			HttpRequest.request(this, "文明安全施工建设方添加批注", "wm/addComment", dataMap, "批注提交中...", new HttpRequest.ResponseCallback() {
				
				@Override
				public void onResponse(int code, String desc) {
					switch (code) {
					// Same result handling as the source "1" branch.
					case 1:
						MessageDialog.create(FbpzActivity.this).setMessage(desc).addPositiveButton("确定", new View.OnClickListener() {
							public void onClick(View view) {

								
								Intent intent = new Intent();  
					            setResult(RESULT_OK, intent);  
								finish();
							}
						}).show();
						break;
						
					 
					default:
						MessageDialog.create(FbpzActivity.this).setMessage(desc).addPositiveButton("确定", null).show();
						break;
					}
				}
			});
		}
	}

	

	

    
    /**
     * Whitespace-only input counts as empty and shows a prompt instead of submitting.
     */
    public void okButtonClick(View sender) {
    	// The check uses the trimmed input length, matching the text that is sent.
    	if (inputEdit.getText().toString().trim().length() < 1) {
			MessageDialog.create(FbpzActivity.this).setMessage("请输入内容").addPositiveButton("确定", null).show();
		}else{
			submitComment();
		}
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fbpz);
		
		initTitle();
		initViews();
		initExtras();
	}
}
