/*
 * Shows one project's items in a paged, pull-to-refresh list with two tabs, fetched from
 * wm/sgWorkList by tab state, with per-tab counts from wm/sgWorkCount and a slide-in search popup
 * whose fields filter the query. Every list load ends in loadInspections: scrollToTop sets
 * pull-from-start mode and starts a refresh, the refresh listener runs LoadTask, and LoadTask
 * calls loadInspections, which reads the current mode to choose between page 0 and the next page.
 * Successful first pages and counts are kept in DataCache and shown when no network is available,
 * with pulling disabled. The search widgets that loadInspections reads are built in
 * initSearchPopup, which onCreate runs before onResume starts the first load.
 */
package com.PellaRa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jiejia.kenfairreport.R;
import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMMenuView.LMMenuView;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.NetworkUtil;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.fenvirex.http.HttpRequest;
import com.fenvirex.cache.DataCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 明安全 施工方 工作台
public class WmaqsgSGActivity extends Activity {

    // 菜单按钮
    LMMenuView menuView;
    private ListView batchListView;
    private PullToRefreshListView pullToRefreshListView;
    FriendlyReminderView friendlyReminderView;
    private InspectionAdapter inspectionAdapter;
    private BatchAdapter batchAdapter;

    /**
     * Backs InspectionAdapter, which reads this field on every call. A refresh replaces the whole
     * array and a load-more appends the new page's objects to it.
     */
    private JSONArray inspectionList = new JSONArray();
    /**
     * Number of the last page appended. A refresh resets it to 0, and it rises by one only after a
     * load-more succeeds, so a failed load-more asks for the same page again.
     */
    private int pageIndex = 0;
    /**
     * Copy of the request parameters of the last refresh, reused by later load-more requests.
     */
    private Map<String, String> pageFilters = new HashMap<String, String>();
    private PopupWindow searchPopup = null;
    private PopupWindow batchPopup = null;
    private Button batchButton;
    private EditText contentEditText;
    private EditText codeEditText;
    private EditText problemEditText;
    private Button findButton;
    private Button clearButton;
    private RadioGroup stageGroupOne;
    private RadioGroup stageGroupTwo;
    private RadioButton foundationButton;
    private RadioButton structureButton;
    private RadioButton decorationButton;
    private RadioButton emergencyCallButton;
    private RadioButton hazardLevelButton;
    private RadioButton noTypeButton;
    private RadioGroup emergencyGroup;
    /**
     * Stage filter sent as stage. It stays null until a stage button is checked, then holds a
     * stage name or an empty string.
     */
    private String selectedStage;
    /**
     * Title-bar view last clicked, used as the anchor when the batch popup drops down.
     */
    private View anchorView;
    /**
     * Batch choices shown in the batch popup, replaced as a whole when app/batchList answers.
     */
    private JSONArray batchList = new JSONArray();

    // 标题栏
    private void initTitle() {
        LMTitleView lMTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lMTitleView.setRightTextViewName("查询");
        lMTitleView.setRightRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the search popup. Opening it halves the window alpha, and the popup's
                // dismiss listener sets alpha back to 1.
                if (searchPopup.isShowing()) {
                    searchPopup.dismiss();
                } else {
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 0.5f;
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    getWindow().setAttributes(params);
                    searchPopup.showAtLocation(v, Gravity.RIGHT, 0, 75);
                }
                // Set on every click. The batch button lives inside the search popup, which only
                // this click opens, so the anchor is always set before the batch popup can be
                // shown.
                anchorView = v;
            }
        });
    }

    // 菜单按钮
    private void initMenu() {
        menuView = (LMMenuView) findViewById(R.id.lmMenuView);
        menuView.setaButtonText("待完成(0)");
        menuView.setbButtonText("已完成(0)");
        menuView.setOnListener(new LMMenuView.OnMenuSelectListener() {
            @Override
            public void onSelected(int index) {
                // With a network, switching tabs starts a fresh refresh, so the new tab's state is
                // requested from page 0. Without one, the list is filled from the selected tab's
                // cache key and pulling is switched off.
                if (NetworkUtil.isNetworkAvailable(WmaqsgSGActivity.this)) {
                    scrollToTop();
                } else {  //  从缓存中读出对应的值
                    if (menuView.selectedIndex == 0) {
                        try {
                            String stringa = DataCache.getInstance(WmaqsgSGActivity.this).get("wmaqlistSG3").toString();
                            // For example, a cached "[]" has length 2 and takes this branch, which
                            // shows the failure state and leaves inspectionList unchanged.
                            if (stringa.length() < 15) {  // 缓存内容过短视为无效
                                friendlyReminderView.setFriendlyReminderStateFailure("连接超时");  // 提醒连接超时
                                inspectionAdapter.notifyDataSetChanged();
                            } else {
                                friendlyReminderView.hide();
                                inspectionList = new JSONArray(stringa);
                                inspectionAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            String stringb = DataCache.getInstance(WmaqsgSGActivity.this).get("wmaqlistSG4").toString();
                            if (stringb.length() < 15) {  // 缓存内容过短视为无效
                                friendlyReminderView.setFriendlyReminderStateFailure("连接超时");  // 提醒连接超时
                                inspectionAdapter.notifyDataSetChanged();
                            } else {
                                friendlyReminderView.hide();
                                inspectionList = new JSONArray(stringb);
                                inspectionAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                    // Offline there is nothing to pull, so pulling stays disabled until an online
                    // load ends and sets the mode back to BOTH.
                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    friendlyReminderView.setEnabled(false);
                }

            }
        });
    }

    // 加载施工方项目列表
    private void loadInspections() {
        // Captured before the request, so the response is cached under the tab that asked for it
        // even if the user switches tabs while it is in flight.
        final int menuSelectedIndex = menuView.selectedIndex;
        if (NetworkUtil.isNetworkAvailable(this)) {
            // scrollToTop sets PULL_FROM_START before refreshing, so that path requests page 0. A
            // pull from the end leaves another mode and asks for the next page; for example, with
            // pageIndex 2 a load-more sends pageNo 3.
            final boolean isRefresh = (pullToRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START);
            int pageNo = isRefresh ? 0 : (pageIndex + 1);
            Map<String, String> params = new HashMap<String, String>();
            params.put("pageNo", pageNo + "");
            params.put("projectId", LMApplication.appKey);
            params.put("state", ((menuView.selectedIndex == 0) ? "3" : "4"));  // 3 待完成，4 已完成
            params.put("content", contentEditText.getText().toString()); // 名称
            // The batch button's tag holds the chosen batch id. The popup row click sets it, a
            // reset sets it to an empty string, and it is null only before any choice.
            if (batchButton.getTag() == null) {
                params.put("batchId", "");
            } else {
                params.put("batchId", batchButton.getTag() + "");
            }
            if (selectedStage == null) {
                params.put("stage", "");
            } else {
                params.put("stage", selectedStage);
            }
            // The group's tag carries the emergency filter, set to "0" or "1" by its change
            // listener; null sends an empty filter.
            if (emergencyGroup.getTag() == null) {
                params.put("emergency", "");
            } else {
                params.put("emergency", emergencyGroup.getTag() + "");
            }
            params.put("code", codeEditText.getText().toString());
            params.put("problem", problemEditText.getText().toString());
            // A load-more sends the filters of the refresh whose list it extends.
            if (isRefresh) {
                pageFilters = new HashMap<String, String>(params);
            } else {
                params.putAll(pageFilters);
                // putAll has just overwritten pageNo with the refresh's 0, so the next page number
                // is put back.
                params.put("pageNo", pageNo + "");
            }
            HttpRequest.request(this, "施工方工作台列表", "wm/sgWorkList", params,
                    null, new HttpRequest.ResponseCallback() {
                        @Override
                        public void onResponse(int responseCode, String response) {
                            // Runs for every response code, so the pull indicator stops whether or
                            // not the load worked.
                            pullToRefreshListView.onRefreshComplete(); // 刷新完成
                            switch (responseCode) {
                                case 1: {//success
                                    friendlyReminderView.hide(); // 隐藏
                                    try {
                                        JSONArray ja = new JSONArray(response);
                                        // Only a refresh is cached, so each tab's cache holds its
                                        // first page and never the pages added by load-more.
                                        if (isRefresh) {
                                            pageIndex = 0;
                                            inspectionList = ja;
                                            if (menuSelectedIndex == 0) {
                                                DataCache.getInstance(WmaqsgSGActivity.this).put("wmaqlistSG3", response.toString());  // 成功
                                            } else {
                                                DataCache.getInstance(WmaqsgSGActivity.this).put("wmaqlistSG4", response.toString());  // 成功
                                            }
                                        } else {
                                            // For example, with pageIndex 2 and a page of 10
                                            // objects, pageIndex becomes 3 and the list grows by
                                            // 10.
                                            pageIndex = pageIndex + 1;
                                            for (int k = 0, len = ja.length(); k < len; k++) {
                                                inspectionList.put(ja.getJSONObject(k));
                                            }
                                        }
                                        // The search fields are reset after every successful list
                                        // load, so the entered conditions apply to one query and the
                                        // pages loaded after it. The next pull goes out without them.
                                        codeEditText.setHint("请输入编号");
                                        codeEditText.setText("");
                                        batchButton.setText("请选择批次");
                                        problemEditText.setText("");
                                        problemEditText.setHint("请输入问题描述");
                                        batchButton.setTag("");
                                        contentEditText.setText("");
                                        contentEditText.setHint("请输入名称关键字");
                                        stageGroupOne.clearCheck();
                                        stageGroupTwo.clearCheck();
                                        emergencyGroup.clearCheck();
                                        selectedStage = "";
                                        // clearCheck reports -1 to the group's listener, which
                                        // matches neither case and leaves the old tag, so the tag
                                        // is cleared here by hand.
                                        emergencyGroup.setTag(null);
                                        inspectionAdapter.notifyDataSetChanged();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;

                                case 2: {  // failure
                                    // A failed refresh shows the message in the reminder view in
                                    // place of the list. A failed load-more keeps the list and
                                    // only shows a toast.
                                    if (isRefresh) {
                                        friendlyReminderView.setFriendlyReminderStateFailure(response);
                                    } else {
                                        LMApplication.showToast(WmaqsgSGActivity.this, response);
                                    }
                                }
                                break;

                                case 3: { //Overtime
                                    if (isRefresh) {
                                        friendlyReminderView.setFriendlyReminderStateOvertime(response);
                                    } else {
                                        LMApplication.showToast(WmaqsgSGActivity.this, response);
                                    }
                                }
                                break;
                            }
                            // Re-enables both pull directions after any online response, including
                            // after an offline period that set DISABLED.
                            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                            // If the tab changed while the request was in flight, a new refresh is
                            // started for the tab now selected.
                            if (menuView.selectedIndex != menuSelectedIndex) {
                                scrollToTop();
                            }
                        }
                    });
        } else {  // 从缓存中读出对应的值
            // Nothing is fetched offline, so the pull indicator is stopped at once and the tab's
            // cached first page is shown instead.
            pullToRefreshListView.onRefreshComplete();
            if (menuView.selectedIndex == 0) {
                try {
                    String stringa = DataCache.getInstance(this).get("wmaqlistSG3").toString();
                    if (stringa.length() < 15) {  // 缓存内容过短视为无效
                        friendlyReminderView.setFriendlyReminderStateFailure("连接超时");  // 提醒连接超时
                        inspectionAdapter.notifyDataSetChanged();
                    } else {
                        friendlyReminderView.hide();
                        inspectionList = new JSONArray(stringa);
                        inspectionAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                try {
                    String stringb = DataCache.getInstance(this).get("wmaqlistSG4").toString();
                    if (stringb.length() < 15) {  // 缓存内容过短视为无效
                        friendlyReminderView.setFriendlyReminderStateFailure("连接超时");  // 提醒连接超时
                        inspectionAdapter.notifyDataSetChanged();
                    } else {
                        friendlyReminderView.hide();
                        inspectionList = new JSONArray(stringb);
                        inspectionAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            friendlyReminderView.setEnabled(false);
        }
    }

    // 加载待完成/已完成的数目
    private void loadCounts() {
        // Counts are fetched on every call. Offline they come from the last successful answer,
        // kept under wmaqmenuSG.
        if (NetworkUtil.isNetworkAvailable(this)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("projectId", LMApplication.appKey);
            HttpRequest.request(this, "明安全施工施工方工作台列表计数", "wm/sgWorkCount", params,
                    null, new HttpRequest.ResponseCallback() {
                        @Override
                        public void onResponse(int responseCode, String response) {
                            switch (responseCode) {
                                case 1: { //success
                                    try {
                                        JSONObject jo = new JSONObject(response);
                                        // optString yields an empty string for a missing key. For
                                        // example, {"dwc":"5","ywc":"12"} gives 待完成(5) and
                                        // 已完成(12).
                                        menuView.setaButtonText("待完成(" + jo.optString("dwc") + ")");
                                        menuView.setbButtonText("已完成(" + jo.optString("ywc") + ")");
                                        DataCache.getInstance(WmaqsgSGActivity.this).put("wmaqmenuSG", response.toString());  // 成功
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;

                                case 2: {  // failure
                                    LMApplication.showToast(WmaqsgSGActivity.this, response);
                                }
                                break;

                                case 3: { //Overtime
                                    LMApplication.showToast(WmaqsgSGActivity.this, response);
                                }
                                break;
                            }
                        }
                    });
        } else {  // 从缓存中读出对应的值
            String stringa = DataCache.getInstance(this).get("wmaqmenuSG");
            try {
                // A JSONException while parsing the cached counts leaves the labels as they were.
                JSONObject jo = new JSONObject(stringa);
                menuView.setaButtonText("待完成(" + jo.optString("dwc") + ")");
                menuView.setbButtonText("已完成(" + jo.optString("ywc") + ")");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds the batch dropdown over batchList. Choosing a row copies its name to the batch
     * button's text and its id to the button's tag, which loadInspections sends as batchId.
     */
    private void initBatchPopup() {
        View contentView = getLayoutInflater().inflate(R.layout.cell_listviewxx, null);
        batchAdapter = new BatchAdapter();
        batchListView = (ListView) contentView.findViewById(R.id.listView);
        batchListView.setAdapter(batchAdapter);
        batchPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        batchPopup.setOutsideTouchable(true);
        // With a background drawable set and outside touches enabled, a touch outside the popup
        // dismisses it.
        batchPopup.setBackgroundDrawable(new BitmapDrawable());
        batchPopup.setFocusable(true);
        batchPopup.setTouchable(true);
        batchPopup.setContentView(contentView);
        batchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes batchList directly because BatchAdapter lists batchList in the
                // same order.
                JSONObject jo = batchList.optJSONObject(position);
                batchButton.setText(jo.optString("name"));
                batchButton.setTag(jo.optString("id"));
                batchPopup.dismiss();
            }
        });
    }

    /**
     * Requests the project's batches with type "2" and replaces batchList on success; failure
     * codes leave the previous list. BatchAdapter reads the field on each call, so the popup shows
     * the new array the next time its list is laid out.
     */
    private void loadBatches() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "2");
        params.put("projectId", LMApplication.appKey);
        HttpRequest.request(this, "批次列表", "app/batchList", params, null, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(int responseCode, String response) {
                switch (responseCode) {
                    case 1: {//success
                        try {
                            JSONArray ja = new JSONArray(response);
                            batchList = ja;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
            }
        });
    }

    public void initViews() {
        inspectionAdapter = new InspectionAdapter();
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        pullToRefreshListView.setAdapter(inspectionAdapter);
        // BOTH allows a pull from the start (refresh) and a pull from the end (next page).
        // loadInspections tells them apart by the current mode.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Takes the row's JSONObject and passes its id to the details screen as the "data"
                // extra.
                JSONObject jo = (JSONObject) adapterView.getAdapter().getItem(position);
                Intent intent = new Intent(WmaqsgSGActivity.this, WmaqsgDetailsActivity.class);  // 施工方工作台详情
                intent.putExtra("data", jo.optString("id"));
                startActivity(intent);
            }
        });
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Each pull runs LoadTask, which calls loadInspections on the main thread after
                // its empty background step.
                new LoadTask().execute();
            }
        });
        friendlyReminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        friendlyReminderView.setOnListener(new FriendlyReminderView.OnReminderListener() {
            @Override
            public void onReminderClick(int event) {
                // Reminder events 2 and 3 restart the list with a refresh; other events are
                // ignored.
                switch (event) {
                    case 2:
                    case 3: {
                        scrollToTop();
                    }
                    break;
                }
            }
        });
    }

    /**
     * Shared way to reload from page 0, used by onResume, tab switches, the search button, the
     * reminder view and a tab change during a request.
     */
    public void scrollToTop() {
        pullToRefreshListView.getRefreshableView().setSelection(0);
        // The mode is set before refreshing, so loadInspections, which reads getCurrentMode,
        // treats the load as a refresh and requests page 0.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setRefreshing(false);
    }


    /**
     * 初始化查询popupwindow
     */
    protected void initSearchPopup() {
        View contentView = getLayoutInflater().inflate(R.layout.activity_wm_search, null);
        searchPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //显示和隐藏动画
        searchPopup.setAnimationStyle(R.style.AnimationRightFade);
        //背景
        searchPopup.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        // The popup spans the full window height while its width follows its content.
        searchPopup.setHeight(WindowManager.LayoutParams.MATCH_PARENT);

        //弹出菜单的关闭监听
        searchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        //事件监听
        searchPopup.setFocusable(true);
        searchPopup.setTouchable(true);

        // Batches are requested before the batch popup exists. The response only replaces
        // batchList, which the adapter reads later.
        loadBatches();
        initBatchPopup();

        // 标题
        LMTitleView titleViewxx = (LMTitleView) contentView.findViewById(R.id.lMTitleView);
        titleViewxx.setLeftImageViewImage(R.mipmap.lmtitleview_back_button); // 返回按钮
        titleViewxx.setLeftRelativeLayoutClick(new View.OnClickListener() {
            public void onClick(View v) {
                searchPopup.dismiss();
            }
        });
        // 批次
        batchButton = (Button) contentView.findViewById(R.id.piciEditText);
        batchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (batchPopup.isShowing()) {
                        batchPopup.dismiss();
                    } else {
                        // Drops down from the title-bar view with a vertical offset of 420 pixels.
                        batchPopup.showAsDropDown(anchorView, 0, 420);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // 名称关键字、编号、问题描述
        contentEditText = (EditText) contentView.findViewById(R.id.jcnrEditText);
        codeEditText = (EditText) contentView.findViewById(R.id.codeEditText);
        problemEditText = (EditText) contentView.findViewById(R.id.wtmsEditText);
        findButton = (Button) contentView.findViewById(R.id.findButton);
        clearButton = (Button) contentView.findViewById(R.id.clearButton);
        stageGroupOne = (RadioGroup) contentView.findViewById(R.id.qyRadioGroup1);
        stageGroupTwo = (RadioGroup) contentView.findViewById(R.id.qyRadioGroup2);
        emergencyGroup = (RadioGroup) contentView.findViewById(R.id.emergRadioGroup);
        noTypeButton = (RadioButton) contentView.findViewById(R.id.untypeRadioButton);
        foundationButton = (RadioButton) contentView.findViewById(R.id.ggyyRadioButton);
        structureButton = (RadioButton) contentView.findViewById(R.id.hnqqRadioButton);
        decorationButton = (RadioButton) contentView.findViewById(R.id.ldyyRadioButton);
        emergencyCallButton = (RadioButton) contentView.findViewById(R.id.yjdhRadioButton);
        hazardLevelButton = (RadioButton) contentView.findViewById(R.id.yhdjRadioButton);
        // Only the two emergency buttons set a tag. Any other id, including the -1 that clearCheck
        // reports, leaves the tag as it was.
        emergencyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                switch (i) {
                    case R.id.yjdhRadioButton: {
                        emergencyGroup.setTag("0");
                    }
                    break;
                    case R.id.yhdjRadioButton: {
                        emergencyGroup.setTag("1");
                    }
                    break;
                }
            }
        });
        // The stage buttons are spread over two radio groups but act as one choice: checking a
        // button clears the other group and sets selectedStage. Unchecks return early, so clearing
        // one group does not overwrite the stage just chosen in the other.
        foundationButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!b) {
                    return;
                }
                stageGroupTwo.clearCheck();
                selectedStage = "地基基础阶段";
            }
        });
        structureButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!b) {
                    return;
                }
                stageGroupTwo.clearCheck();
                selectedStage = "主体阶段";
            }
        });
        decorationButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!b) {
                    return;
                }
                stageGroupOne.clearCheck();
                selectedStage = "装饰装修阶段";
            }
        });
        // Clears stageGroupOne and sets the stage filter to an empty string, the same value a
        // reset gives.
        noTypeButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!b) {
                    return;
                }
                stageGroupOne.clearCheck();
                selectedStage = "";
            }
        });
        // Empties the same fields and filters that a successful load resets, without sending a
        // query.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeEditText.setHint("请输入编号");
                codeEditText.setText("");
                batchButton.setText("请选择批次");
                problemEditText.setText("");
                problemEditText.setHint("请输入问题描述");
                batchButton.setTag("");
                contentEditText.setText("");
                contentEditText.setHint("请输入名称关键字");
                stageGroupOne.clearCheck();
                stageGroupTwo.clearCheck();
                emergencyGroup.clearCheck();
                selectedStage = "";
                emergencyGroup.setTag(null);
            }
        });
        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {  // 按条件查询
                // Starts a refresh with the current fields. The filters go out with this request
                // and are reset once it succeeds.
                scrollToTop();
                searchPopup.dismiss();
            }
        });

    }

    /**
     * All four setups run before onResume, whose scrollToTop triggers the first load; that load
     * reads the search fields created in initSearchPopup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wmaqsg_sg);

        initTitle();
        initViews();
        initMenu();
        initSearchPopup();
    }


    @Override
    protected void onResume() {  //  加载待完成/已完成的数目
        super.onResume();
        // Counts and list reload every time the screen returns to the foreground, for example
        // after coming back from the details screen.
        loadCounts();
        scrollToTop();
    }

    /**
     * Renders inspectionList rows from cell_stjc, reusing row views through a view holder kept in
     * each view's tag.
     */
    public class InspectionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return inspectionList.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when position is out of range or the entry is not an object, because
            // the exception is caught.
            JSONObject item = null;
            try {
                item = inspectionList.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            // Always 0. The row click reads the object through getItem by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            InspectionViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_stjc, null, false);
                viewHolder = new InspectionViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (InspectionViewHolder) convertView.getTag();
            }

            // Every field is set on each call because convertView may have shown another row
            // before.
            JSONObject jo = inspectionList.optJSONObject(position);
            viewHolder.codeView.setText(jo.optString("code"));  // 编码
            viewHolder.nameView.setText(jo.optString("checkContent"));  // 检查内容
            viewHolder.clientView.setText(jo.optString("clientname"));  // 提出人
            viewHolder.timeView.setText(jo.optString("date"));  //时间
            // redSpot 中含当前用户时显示红点
            String red = jo.optString("redSpot");
            // split returns at least one element, so the loop always runs and sets the red dot
            // either visible or gone. For example, redSpot "a,b" with reportTitle "b" sets GONE on
            // "a", then VISIBLE on "b" and stops.
            String[] rs = red.split(",");
            for (int i = 0; i < rs.length; i++) {
                if (rs[i].equals(LMApplication.reportTitle)) {
                    viewHolder.redDotView.setVisibility(View.VISIBLE);

                    break;
                } else {
                    viewHolder.redDotView.setVisibility(View.GONE);
                }
            }

            // Codes 0 to 3 each pick an icon. Any other value, including a missing key, clears the
            // image so a reused row does not keep an old icon.
            switch (jo.optString("emergency")) {  // 等级判断
                case "0":
                    viewHolder.stateView.setImageResource(R.mipmap.jjqk1);
                    break;
                case "1":
                    viewHolder.stateView.setImageResource(R.mipmap.jjqk3);
                    break;
                case "2":
                    viewHolder.stateView.setImageResource(R.mipmap.jjqk2);
                    break;
                case "3":
                    viewHolder.stateView.setImageResource(R.mipmap.jjqk0);
                    break;
                default:
                    viewHolder.stateView.setImageDrawable(null);
                    break;
            }
            return convertView;
        }

        class InspectionViewHolder {
            // 红点
            private ImageView redDotView;
            private TextView codeView;
            private TextView nameView;
            private TextView clientView;
            private ImageView stateView;
            private TextView timeView;

            public InspectionViewHolder(View convertView) {
                codeView = (TextView) convertView.findViewById(R.id.codeTextView); // 编码
                nameView = (TextView) convertView.findViewById(R.id.nameTextView); // 检查内容
                clientView = (TextView) convertView.findViewById(R.id.tichurenTextView); // 提出人
                stateView = (ImageView) convertView.findViewById(R.id.stateImageView); // 状态
                timeView = (TextView) convertView.findViewById(R.id.timeTextView); // 时间
                redDotView = (ImageView) convertView.findViewById(R.id.redpotImageView);  // 红点
            }
        }
    }

    /**
     * Renders the names in batchList from cell_textxx for the batch popup.
     */
    public class BatchAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return batchList.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject item = null;
            try {
                item = batchList.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BatchViewHolder batchViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_textxx, null, false);
                batchViewHolder = new BatchViewHolder(convertView);
                convertView.setTag(batchViewHolder);
            } else {
                batchViewHolder = (BatchViewHolder) convertView.getTag();
            }
            JSONObject item = batchList.optJSONObject(position);
            batchViewHolder.nameTextView.setText(item.optString("name"));
            return convertView;
        }

        class BatchViewHolder {
            private TextView nameTextView;

            public BatchViewHolder(View convertView) {
                nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);

            }
        }
    }

    /**
     * Runs loadInspections from onPostExecute, which AsyncTask calls on the main thread, after a
     * background step that does nothing and returns null. The load therefore starts after the
     * refresh callback that created the task has returned.
     */
    private class LoadTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... voids) {
            try {
                Thread.sleep(0);
            } catch (InterruptedException e) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(String[] strings) {
            loadInspections();
            super.onPostExecute(strings);
        }
    }
}
