/*
 * Home tab showing work counts and navigation cells for the current project, shaped by the role in
 * LMApplication.selectedIndex (0, 1 or 2). That index decides which cells are visible, which count
 * endpoint is called and which screen each cell opens. onCreate only finds views. onResume reloads
 * the project id and name from DataCache, sums the locally stored records into one counter, and
 * requests server counts only when a project id is set. Cell taps also require a project id, and
 * otherwise show a prompt.
 */
package com.PellaRa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.QuavoDex.WclgxysActivity;
import com.jalverio.StjcAddBeanHelper;
import com.jalverio.StjcAddDataBeanHelper;
import com.jalverio.WmaqsgBeanHelper;
import com.jalverio.WtlbBeanHelper;
import com.bean.CheckRecordBean;
import com.bean.DataRecordBean;
import com.bean.WmaqsgBean;
import com.bean.ProgressRecordBean;
import com.jiejia.kenfairreport.R;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.dialog.MessageDialog;
import com.fenvirex.http.HttpRequest;
import com.fenvirex.cache.DataCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PellaRaActivity extends Activity {

    /**
     * Shows the project name, or a prompt when no project id is cached; set in onResume.
     */
    private TextView projectTextView;

    private TextView stjcTextView;
    private TextView wmaqsgTextView;
    private TextView gcjdTextView;
    private TextView sjsbTextView;
    private TextView clysTextView;

    private LinearLayout gdxxLayout;
    private LinearLayout sjsbLayout;
    private LinearLayout clysLayout;

    /**
     * Unread badges for three cells. Only the role 2 branch of loadWorkCounts shows or hides them.
     */
    private LinearLayout stdotLayout;
    private LinearLayout aqdotLayout;
    private LinearLayout jddotLayout;

    private TextView stdotTextView;
    private TextView aqdotTextView;
    private TextView jddotTextView;


    /**
     * These four lists are refilled in onResume from StjcAddBeanHelper, StjcAddDataBeanHelper,
     * WmaqsgBeanHelper and WtlbBeanHelper, and only their sizes are used.
     */
    private List<CheckRecordBean> sgWorkers = new ArrayList<>();
    private List<DataRecordBean> jsWorkers = new ArrayList<>();
    private List<WmaqsgBean> jlWorkers = new ArrayList<>();
    private List<ProgressRecordBean> qualityItems = new ArrayList<>();


    /**
     * Roles 0 and 1 force the clys and gdxx cells visible, while role 2 keeps their layout
     * default. The sjsb cell is hidden for role 0 and shown for every other value.
     */
    private void initCellVisibility() {
        clysLayout = (LinearLayout) findViewById(R.id.clysLinearLayout);
        gdxxLayout = (LinearLayout) findViewById(R.id.gdxxLinearLayout);
        sjsbLayout = (LinearLayout) findViewById(R.id.sjsbLinearLayout);
        if (LMApplication.selectedIndex == 0 || LMApplication.selectedIndex == 1) {
            clysLayout.setVisibility(View.VISIBLE);
            gdxxLayout.setVisibility(View.VISIBLE);
        }
        if (LMApplication.selectedIndex == 0) {
            sjsbLayout.setVisibility(View.GONE);
        } else {
            sjsbLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initProjectViews() {
        // Resets the shared flag on each creation. It becomes true only when the role 2 count
        // response reports some unread count other than "0".
        LMApplication.isLoaded = false;
        projectTextView = (TextView) findViewById(R.id.projectTextView);

        stdotLayout = (LinearLayout) findViewById(R.id.stdotLinearLayout);
        aqdotLayout = (LinearLayout) findViewById(R.id.aqdotLinearLayout);
        jddotLayout = (LinearLayout) findViewById(R.id.jddotLinearLayout);

        stdotTextView = (TextView) findViewById(R.id.stdotTextView);
        aqdotTextView = (TextView) findViewById(R.id.aqdotTextView);
        jddotTextView = (TextView) findViewById(R.id.jddotTextView);

    }


    /**
     * One request per role, and only state 1 is parsed. Roles 0 and 1 fill four counters from the
     * keys stjc, wmaq, gcjd and sbcl. Role 2 reads aqwm instead of wmaq, leaves clysTextView
     * untouched and also updates the badges. Any other index sends no request.
     */
    private void loadWorkCounts() {
        switch (LMApplication.selectedIndex) {
            case 0: {//施工

                Map<String, String> body = new HashMap<String, String>();
                body.put("projectId", LMApplication.appKey);
                HttpRequest.request(this, "施工方工作台计数", "other/sgWorkCount", body, null, new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(int state, String json) {
                        switch (state) {
                            case 1:
                                try {
                                    // A parse error is only logged, so the counters keep their
                                    // previous text.
                                    JSONObject jsonObject = new JSONObject(json);
                                    stjcTextView.setText(jsonObject.optString("stjc"));
                                    wmaqsgTextView.setText(jsonObject.optString("wmaq"));
                                    gcjdTextView.setText(jsonObject.optString("gcjd"));
                                    clysTextView.setText(jsonObject.optString("sbcl"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });

                break;
            }
            case 1: {//建设
                Map<String, String> body = new HashMap<String, String>();
                body.put("projectId", LMApplication.appKey);
                HttpRequest.request(this, "建设方工作台、问题中心计数", "other/jsWorkCount", body, null, new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(int state, String json) {
                        switch (state) {
                            case 1:
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    stjcTextView.setText(jsonObject.optString("stjc"));
                                    wmaqsgTextView.setText(jsonObject.optString("wmaq"));
                                    gcjdTextView.setText(jsonObject.optString("gcjd"));
                                    clysTextView.setText(jsonObject.optString("sbcl"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
                break;
            }
            case 2: {//监理
                Map<String, String> body = new HashMap<String, String>();
                // Role 2 also sends userId, taken from LMApplication.reportTitle.
                body.put("userId", LMApplication.reportTitle);
                body.put("projectId", LMApplication.appKey);
                HttpRequest.request(this, "监理方工作台计数", "other/jlWorkCount", body, null, new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(int state, String json) {
                        switch (state) {
                            case 1:
                                try {
                                    JSONObject jsonObject = new JSONObject(json);

                                    stjcTextView.setText(jsonObject.optString("stjc"));
                                    wmaqsgTextView.setText(jsonObject.optString("aqwm"));
                                    gcjdTextView.setText(jsonObject.optString("gcjd"));

                                    // A badge is shown for any value other than "0". A missing key
                                    // reads as an empty string, so the badge would show with empty
                                    // text.
                                    if (jsonObject.optString("unreadCountSTJC").equals("0")) {
                                        stdotLayout.setVisibility(View.GONE);
                                    } else {
                                        // Set by any of the three nonzero counts. Later zero
                                        // responses in the same instance do not set it back to
                                        // false.
                                        LMApplication.isLoaded = true;
                                        stdotLayout.setVisibility(View.VISIBLE);
                                        stdotTextView.setText(jsonObject.optString("unreadCountSTJC"));
                                    }
                                    if (jsonObject.optString("unreadCountAQWM").equals("0")) {
                                        aqdotLayout.setVisibility(View.GONE);
                                    } else {
                                        LMApplication.isLoaded = true;
                                        aqdotLayout.setVisibility(View.VISIBLE);
                                        aqdotTextView.setText(jsonObject.optString("unreadCountAQWM"));
                                    }
                                    if (jsonObject.optString("unreadCountGCJD").equals("0")) {
                                        jddotLayout.setVisibility(View.GONE);
                                    } else {
                                        LMApplication.isLoaded = true;
                                        jddotLayout.setVisibility(View.VISIBLE);
                                        jddotTextView.setText(jsonObject.optString("unreadCountGCJD"));
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });

                break;
            }
        }
    }


    /**
     * Must run before onResume, which writes sjsbTextView, and before any count callback arrives;
     * onCreate calls it first.
     */
    public void initCountViews() {
        stjcTextView = (TextView) findViewById(R.id.stjcTextView);
        wmaqsgTextView = (TextView) findViewById(R.id.wmaqsgTextView);
        gcjdTextView = (TextView) findViewById(R.id.gcjdTextView);
        sjsbTextView = (TextView) findViewById(R.id.sjsbTextView);
        clysTextView = (TextView) findViewById(R.id.clysTextView);

    }

    /**
     * Each role-dependent cell opens a screen chosen by role. For clys, roles 0 and 1 add the
     * extra "way" = "1" and role 2 adds none. gcjd opens the same screen for every role, while
     * sjsb and gdxx ignore the role. An index outside 0 to 2 makes the role-dependent cells do
     * nothing.
     */
    public void cellClick(View view) {
        if (LMApplication.appKey != null && !LMApplication.appKey.equals("")) {
            switch (view.getId()) {
                case R.id.stjcLinearLayout:
                    switch (LMApplication.selectedIndex) {
                        case 0:
                            startActivity(new Intent(this, StjcSGActivity.class));
                            break;
                        case 1:
                            startActivity(new Intent(this, StjcJSActivity.class));
                            break;
                        case 2:
                            startActivity(new Intent(this, StjcActivity.class));
                            break;
                    }
                    break;
                case R.id.wmaqsgLinearLayout:
                    switch (LMApplication.selectedIndex) {
                        case 0:
                            startActivity(new Intent(this, WmaqsgSGActivity.class));
                            break;
                        case 1:
                            startActivity(new Intent(this, WmaqsgJSActivity.class));
                            break;
                        case 2:
                            startActivity(new Intent(this, WmaqsgActivity.class));
                            break;
                    }

                    break;
                case R.id.clysLinearLayout:
                    switch (LMApplication.selectedIndex) {
                        case 0:
                            startActivity(new Intent(this, WclgxysActivity.class).putExtra("way", "1"));
                            break;
                        case 1:
                            startActivity(new Intent(this, WclgxysActivity.class).putExtra("way", "1"));
                            break;
                        case 2:
                            startActivity(new Intent(this, WclgxysActivity.class));
                            break;
                    }

                    break;
                case R.id.gcjdLinearLayout:
                    switch (LMApplication.selectedIndex) {
                        case 0:
                            startActivity(new Intent(this, GcjdActivity.class));
                            break;
                        case 1:
                            startActivity(new Intent(this, GcjdActivity.class));
                            break;
                        case 2:
                            startActivity(new Intent(this, GcjdActivity.class));
                            break;
                    }

                    break;
                case R.id.sjsbLinearLayout:
                    startActivity(new Intent(this, SjsbsActvity.class));
                    break;
                case R.id.gdxxLinearLayout:
                    startActivity(new Intent(this, GdxxActivity.class));
                    break;
            }
        } else {
            MessageDialog.create(this)
                    .setMessage("请先选择项目")
                    .addPositiveButton("确定", null
                    ).show();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_pellara_activity);

        initCellVisibility();
        initProjectViews();
        initCountViews();


    }

    @Override
    protected void onResume() {
        super.onResume();

        LMApplication.appKey = DataCache.getInstance(this).get("PROJECT_ID");
        LMApplication.channelName = DataCache.getInstance(this).get("PROJECT_NAME");
        // A null or empty id shows the prompt instead of the cached name.
        projectTextView.setText(LMApplication.appKey == null || LMApplication.appKey.equals("") ? "请选择项目" : LMApplication.channelName);

        sgWorkers = StjcAddBeanHelper.findAll();
        jsWorkers = StjcAddDataBeanHelper.findAll();
        jlWorkers = WmaqsgBeanHelper.findAll();
        qualityItems = WtlbBeanHelper.findAll();


        // For example, 2, 0, 3 and 1 stored records show as 6.
        int totalNum = sgWorkers.size() + jsWorkers.size() + qualityItems.size() + jlWorkers.size();
        sjsbTextView.setText(totalNum + "");

        // Without a project id, no count request is made and the server counters keep their
        // previous text.
        if (LMApplication.appKey != null && !LMApplication.appKey.equals(""))
            loadWorkCounts();
    }

    /**
     * Finishes this activity, so coming back creates a new instance, and initProjectViews resets
     * isLoaded again.
     */
    public void projectClick(View view) {
        startActivity(new Intent(this, ProjectActivity.class));
        finish();
    }


}
