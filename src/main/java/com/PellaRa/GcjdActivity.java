/*
 * Shows a supervision workbench screen that fetches the work list count for the project in
 * LMApplication.appKey when it is created and displays it in one label. Two rows open WtlbActivity
 * and GqjhActivity.
 */
package com.PellaRa;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.jiejia.kenfairreport.R;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

public class GcjdActivity extends AppCompatActivity {

    private TextView workCountView; // 问题列表数量

    /**
     * 初始化标题视图
     *
     */
    private void initTitleView() {
        final LMTitleView lmTitleView = (LMTitleView)findViewById(R.id.lMTitleView);
        lmTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lmTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化视图
     *
     */
    private void initViews() {
        workCountView = (TextView)findViewById(R.id.wtlbTextView);
    }

    /**
     * 请求问题列表数量
     *
     */
    public void loadWorkCount() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("projectId", LMApplication.appKey);
        // Passes null as the progress text. On code 1 the content is shown followed by "条", so
        // "12" becomes "12条", and any other code leaves the label unchanged.
        HttpRequest.request(this, "监理工作台问题列表计数", "schedule/workListCount", map, null, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(int responseCode, String content) {
                switch (responseCode) {
                    case 1: {
                        workCountView.setText(content + "条");
                    } break;

                    default: break;
                }
            }
        });
    }

    /**
     * Dispatches on the clicked view's id, and any other id is ignored.
     */
    public void cellClick(View v) {
        switch (v.getId()) {
            case R.id.wtlbLinearLayout: {
                Intent intent = new Intent(this, WtlbActivity.class);
                startActivity(intent);
            } break;

            case R.id.gqjhLinearLayout: {
                Intent intent = new Intent(this, GqjhActivity.class);
                startActivity(intent);
            } break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gcjd);
        initTitleView();
        initViews();
        // Runs after initViews, so workCountView is assigned before the response callback writes
        // to it.
        loadWorkCount();
    }
}
