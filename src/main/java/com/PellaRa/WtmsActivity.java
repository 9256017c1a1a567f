/*
 * Lets the user edit the problem description and returns it to the caller. The current text
 * arrives in the "text" extra and is prefilled; okButtonClick rejects empty input and returns the
 * trimmed text under "wtms", which WtlbSaveActivity reads for request 8.
 */
package com.PellaRa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.jiejia.kenfairreport.R;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.dialog.MessageDialog;

public class WtmsActivity extends Activity {
    private EditText wtmsEditText;


    private void initTitleBar() {
        LMTitleView lmTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
        lmTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lmTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        wtmsEditText = (EditText) findViewById(R.id.wtmsEditText);
        // Only text longer than one character is prefilled, so a one-character description opens
        // empty.
        if(getIntent().getStringExtra("text").length()>1) {
            wtmsEditText.setText(getIntent().getStringExtra("text"));
        }
    }

    private void initData() {
    }

    public void okButtonClick(View v) {
        // The length check runs on the untrimmed text, so input of only spaces passes and returns
        // an empty string.
        if (wtmsEditText.length() < 1) {
            MessageDialog.create(this).setMessage("请输入内容").addNegativeButton("确定", null).show();
        } else {
            Intent intent = new Intent();
            intent.putExtra("wtms",wtmsEditText.getText().toString().trim());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wtms);

        initTitleBar();
        initViews();
        initData();
    }
}
