/*
 * Builds the main tab screen from three activities named by class. The bottom buttons switch tabs
 * through their tags, and no tab indicator is drawn. On creation it checks for an update unless it
 * was opened with soue "0". When opened from a notification (soue "1" with a code), it asks the
 * server which detail screen the code belongs to and opens that screen.
 */
package com.fenvirex.TabMainActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.MyBase.MyTabActivity;
import com.fenvirex.http.HttpRequest;
import com.fenvirex.update.UpdateManager;
import com.jiejia.kenfairreport.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 主界面: 工作台、问题中心、我的三个标签页, 由底部按钮切换.
 * extras: soue ("1" 由通知进入) 与 code (推送跳转编码).
 */
public class TabMainActivity extends MyTabActivity {

    private static final String[] TABS = {"com.PellaRa.PellaRaActivity", "com.QuavoDex.QuavoDexActivity", "com.BrilaVex.BrilaVexActivity"};
    private static final String[] JUMP_TYPES = {"STJC", "WMAQ", "CLJC", "SBYS", "GCJD"};
    private static final String[] JUMP_SCREENS = {"StjcDetailsDataActivity", "WmaqsgDetailsActivity", "ClysDetailsActivity", "SbysDetailsActivity", "WtlbDetailsActivity"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_main_activity);
        TabHost tabHost = getTabHost();
        for (int i = 0; i < TABS.length; i++) {
            // The tab tag is the index as a string ("0", "1", "2"). tabClick relies on this, so
            // the bottom buttons' tags must use the same strings.
            tabHost.addTab(tabHost.newTabSpec("" + i).setIndicator(null, null).setContent(new Intent().setClassName(this, TABS[i])));
        }
        // A missing soue extra is not "0", so a plain launch also checks for updates.
        if (!"0".equals(getIntent().getStringExtra("soue"))) { // "0": back from the project list
            new UpdateManager(this, false).checkUpdate("app/version");
        }
        String code = getIntent().getStringExtra("code");
        if ("1".equals(getIntent().getStringExtra("soue")) && code != null) {
            jumpDetails(code);
        }
    }

    // 底部按钮: tag 为标签页序号
    public void tabClick(View view) {
        getTabHost().setCurrentTabByTag((String) view.getTag());
    }

    // 通知进入: 按跳转编码打开详情页 (同 MyReceiver)
    private void jumpDetails(String code) {
        Map<String, String> param = new HashMap<>();
        param.put("code", code);
        HttpRequest.request(this, "推送跳转", "other/jumpDetails", param, null, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(int successCode, String message) {
                // Any code other than 1 shows the returned text, which for codes 2 and 3 is a
                // message rather than JSON.
                if (successCode != 1) {
                    LMApplication.showToast(TabMainActivity.this, message);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(message);
                    JSONObject item = json.optJSONArray("result").optJSONObject(0);
                    // JUMP_TYPES and JUMP_SCREENS are parallel arrays: the index of the type picks
                    // the screen at the same index, and an unknown type opens nothing.
                    int i = Arrays.asList(JUMP_TYPES).indexOf(json.optString("type"));
                    if (i < 0) {
                        return;
                    }
                    // Example: type "SBYS" is index 3, which opens SbysDetailsActivity. For type
                    // "STJC" (index 0), a dtype of "1" opens StjcDetailsActivity instead of
                    // StjcDetailsDataActivity.
                    String screen = i == 0 && item.optString("dtype").equals("1") ? "StjcDetailsActivity" : JUMP_SCREENS[i];
                    // Screens are looked up by name under the com.PellaRa package, and the first
                    // result's id is passed as the "data" extra.
                    startActivity(new Intent().setClassName(TabMainActivity.this, "com.PellaRa." + screen).putExtra("data", item.optString("id")));
                } catch (Exception e) { // an empty or malformed result opens nothing
                    e.printStackTrace();
                }
            }
        });
    }
}
