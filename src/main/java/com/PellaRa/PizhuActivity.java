/*
 * Shows a text box and returns its contents to the caller. Tapping submit puts the text under the
 * "pizhu" extra with result code -1 (RESULT_OK) and closes. The title bar's back button closes
 * without setting a result.
 */
package com.PellaRa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jiejia.kenfairreport.R;
import com.fenvirex.LMTitleView.LMTitleView;

public class PizhuActivity extends Activity {

    EditText inputEdit;
    Button submitButton;

    private void initTitleView() {
        LMTitleView lMTitleView = (LMTitleView)this.findViewById(R.id.lMTitleView);
        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No result is set here, so the caller gets the default canceled result.
                PizhuActivity.this.finish();
            }
        });
    }

    private void initViews() {
        inputEdit = (EditText) findViewById(R.id.et_pizhu);
        submitButton = (Button) findViewById(R.id.btn_tijiao);
    }

    private void setListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The text is sent exactly as typed, including an empty string.
                intent.putExtra("pizhu", inputEdit.getText().toString());
                PizhuActivity.this.setResult(-1, intent);
                PizhuActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before setListeners, which uses submitButton.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pizhu);
        initTitleView();
        initViews();
        setListeners();
    }
}
