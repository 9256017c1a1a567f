/*
 * Shows a two-tab, paged list of records from wm/wmWorkJLList for the current project, with a side
 * search popup whose form supplies the query filters. Every pull goes through RefreshTask to
 * loadRecords, and tab changes, searches and reminder taps ask for a top refresh through
 * resetListToTop. loadRecords sends page 0 for a refresh or the next page for a load-more, then
 * replaces or appends to recordList, which RecordAdapter draws. The first page of each tab and the
 * tab counts are cached in DataCache; without a network those cached copies are shown and pulling
 * is disabled. onCreate builds the title bar, list, tabs and search form before onResume starts
 * the first load, since loadRecords reads all of them.
 */
package com.PellaRa;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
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
import com.fenvirex.cache.DataCache;
import com.fenvirex.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WmaqsgActivity extends AppCompatActivity {

    FriendlyReminderView reminderView;
    LMMenuView menuView;
    /**
     * Draws recordList; each change to that array is followed by notifyDataSetChanged on this
     * adapter.
     */
    private RecordAdapter recordAdapter;
    /**
     * Replaced by a first-page load or a cache read, and appended to by a load-more. RecordAdapter
     * reads this field on each call, so reassigning it before notifying is enough.
     */
    private JSONArray recordList = new JSONArray();//检查记录集合

    private PullToRefreshListView refreshListView;
    /**
     * Last page loaded. A refresh resets it to 0, and it rises by one only when a load-more
     * succeeds, so a failed load-more asks for the same page again.
     */
    private int pageIndex = 0;
    /**
     * Parameters of the last refresh. A load-more copies them over the current form values, so the
     * appended page uses the filters of the list it extends.
     */
    private Map<String, String> pageFilters = new HashMap<>();
    /*查询页面*/
    private PopupWindow searchPopup = null;
    /**
     * Title bar view that last toggled the search popup; the batch dropdown is shown below it.
     */
    private View anchorView;
    private Button batchButton;
    private EditText contentEditText;
    private Button findButton;
    private Button clearButton;

    private RadioGroup stageGroup1, stageGroup2;
    private RadioButton ggyyRadioButton, hnqqRadioButton, ldyyRadioButton, untypeRadioButton;
    private RadioButton yjdhRadioButton, yhdjRadioButton;
    /**
     * Stage filter text. It is null until a stage button or a reset sets it, and null is sent as
     * an empty stage.
     */
    private String stage;
    private RadioGroup emergencyGroup;//紧急程度
    private EditText codeEditText;
    private EditText problemEditText;
    private BatchAdapter batchAdapter;
    private ListView batchListView;
    private PopupWindow batchPopup = null;
    private JSONArray batchList = new JSONArray();//批次集合

    /**
     * Back closes the screen. The right button toggles the search popup and dims the window to
     * half opacity while it shows. searchPopup is created later in onCreate, but it is only used
     * on click, after onCreate has finished.
     */
    private void initTitleBar() {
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
                if (searchPopup.isShowing()) {
                    searchPopup.dismiss();
                } else {
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 0.5f;
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    getWindow().setAttributes(params);
                    searchPopup.showAtLocation(v, Gravity.RIGHT, 0, 75);
                }
                // Set on both opening and closing, so the batch dropdown has an anchor once the
                // search popup has been opened.
                anchorView = v;
            }
        });
    }
    /**
     * Online, a tab change asks for a top refresh of the new tab. Offline, the selected tab's
     * cached first page is shown directly and pulling is turned off. Labels read zero until
     * refreshMenuCounts fills them.
     */
    private void initMenuView() {
        menuView = (LMMenuView) findViewById(R.id.lmMenuView);
        menuView.setaButtonText("待完成(0)");
        menuView.setbButtonText("已完成(0)");

        menuView.setOnListener(new LMMenuView.OnMenuSelectListener() {
            @Override
            public void onSelected(int index) {
                if (NetworkUtil.isNetworkAvailable(WmaqsgActivity.this)) {
                    resetListToTop();
                } else {
                    JSONArray list;
                    if (menuView.selectedIndex == 0) {
                        try {
                            String findlist = DataCache.getInstance(WmaqsgActivity.this).get("wmaqlist3").toString();
                            // A cached string shorter than 15 characters is treated as no usable
                            // list, so the failure reminder is shown instead.
                            if(findlist.length() < 15){
                                reminderView.setFriendlyReminderStateFailure("连接超时");
                                recordAdapter.notifyDataSetChanged();
                            }else {
                                reminderView.hide();
                                list = new JSONArray(findlist);
                                recordList = list;
                                recordAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            String findlist = DataCache.getInstance(WmaqsgActivity.this).get("wmaqlist4").toString();
                            if(findlist.length() < 15){
                                reminderView.setFriendlyReminderStateFailure("连接超时");
                                recordAdapter.notifyDataSetChanged();
                            }else {
                                reminderView.hide();
                                list = new JSONArray(findlist);
                                recordList = list;
                                recordAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    // With no network, pulling is turned off and the reminder view is disabled
                    // until an online load sets the mode again.
                    refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    reminderView.setEnabled(false);
                }
            }
        });
    }
    /**
     * Builds the query from the selected tab and the search form, then either replaces the list
     * with page 0 or appends the next page. The tab index is captured at call time, so the
     * response caches under that tab's key and can detect a tab change made while the request was
     * out.
     */
    private void loadRecords() {
        final int selectedIndex = menuView.selectedIndex;
        if (NetworkUtil.isNetworkAvailable(this)) {
            // The pull direction decides the kind of load. A pull from the top, including the one
            // set by resetListToTop, is a refresh; anything else is a load-more.
            final boolean isLoadTop = refreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START;

            int pageNo;
            if (isLoadTop) {
                pageNo = 0;
            } else {
                // Example: with pageIndex 1, a load-more asks for page 2, and pageIndex becomes 2
                // only if that request succeeds.
                pageNo = pageIndex + 1;
            }

            Map<String, String> params = new HashMap<>();
            params.put("pageNo",pageNo+"");
            params.put("projectId", LMApplication.appKey);

            // Tab 0 queries state "0", and the other tab queries state "4".
            String ret =menuView.selectedIndex == 0?"0":"4";
            params.put("state",ret);

            params.put("content",contentEditText.getText().toString());
            // The tag holds the chosen batch id. It is null before any choice and "" after a
            // reset, and both send an empty batchId.
            if(batchButton.getTag() == null){
                params.put("batchId","");
            }else{
                params.put("batchId",""+batchButton.getTag());
            }
            if(stage == null){
                params.put("stage","");
            }else{
                params.put("stage",stage);
            }

            // A null tag means no emergency choice yet, and it sends "0", the same value a reset
            // stores.
            if(emergencyGroup.getTag() == null){
                params.put("emergency","0");
            }else{
                params.put("emergency",""+emergencyGroup.getTag());
            }
            params.put("code",codeEditText.getText().toString());
            params.put("problem",problemEditText.getText().toString());
            // A load-more sends the filters of the refresh whose list it extends.
            if (isLoadTop) {
                pageFilters = new HashMap<>(params);
            } else {
                // pageFilters also holds the refresh's pageNo, so the load-more page number is
                // written back after the copy. Example: pageFilters has pageNo "0", so putAll
                // would send page 0 again, and the next line restores "1".
                params.putAll(pageFilters);
                params.put("pageNo",pageNo+"");
            }
            HttpRequest.request(this, "监理工作台列表文明安全施工", "wm/wmWorkJLList", params,  null, new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(int code, String response) {
                    // The pull indicator is stopped before the switch, so it ends for every
                    // response code.
                    refreshListView.onRefreshComplete();
                    switch (code) {
                        case 1:
                            reminderView.hide();
                            // The form is cleared after every response, so the next refresh is
                            // sent unfiltered; a load-more sends the filters of its refresh.
                            resetSearchForm();

                            try {
                                JSONArray list = new JSONArray(response);

                                if (isLoadTop) {
                                    pageIndex = 0;
                                    recordList = list;

                                    // Only first-page results are cached, keyed by the tab
                                    // selected when the request was sent: wmaqlist3 for tab 0,
                                    // wmaqlist4 for the other. The offline branch can therefore
                                    // show at most the first page.
                                    if(selectedIndex == 0){
                                        DataCache.getInstance(WmaqsgActivity.this).put("wmaqlist3", response.toString());
                                    }else{
                                        DataCache.getInstance(WmaqsgActivity.this).put("wmaqlist4", response.toString());
                                    }
                                } else {
                                    pageIndex = pageIndex + 1;

                                    // Each object is appended to the same array, so the adapter's
                                    // row count grows by list.length().
                                    for (int i = 0; i < list.length(); i++) {
                                        recordList.put(list.getJSONObject(i));
                                    }
                                }

                                recordAdapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            break;
                        case 2:
                            // Failure and timeout responses leave the cached list for the
                            // current tab as it was.
                            if (isLoadTop) {
                                // A failed refresh shows the reminder in place of the list. A
                                // failed load-more keeps the loaded rows and only shows a toast.
                                reminderView.setFriendlyReminderStateFailure(response);
                            } else {
                                LMApplication.showToast(WmaqsgActivity.this, response);
                            }
                            resetSearchForm();
                            break;
                        case 3:
                            if (isLoadTop) {
                                reminderView.setFriendlyReminderStateOvertime(response);
                            } else {
                                LMApplication.showToast(WmaqsgActivity.this, response);
                            }
                            resetSearchForm();
                            break;
                    }
                    // Pulling in both directions is restored after any response, undoing the
                    // top-only mode set by resetListToTop.
                    refreshListView.setMode(PullToRefreshBase.Mode.BOTH);

                    // If the tab changed while the request was out, this response belonged to the
                    // old tab, so a new top load starts for the tab now shown.
                    if (menuView.selectedIndex != selectedIndex) {
                        resetListToTop();
                    }
                }
            });
        } else {
            // Same as the offline tab switch: show the selected tab's cached first page and
            // disable pulling.
            refreshListView.onRefreshComplete();

            JSONArray list;
            if (menuView.selectedIndex == 0) {
                try {
                    String findlist = DataCache.getInstance(this).get("wmaqlist3").toString();
                    if(findlist.length() < 15){
                        reminderView.setFriendlyReminderStateFailure("连接超时");
                        recordAdapter.notifyDataSetChanged();
                    }else {
                        reminderView.hide();
                        list = new JSONArray(findlist);
                        recordList = list;
                        recordAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    String findlist = DataCache.getInstance(this).get("wmaqlist4").toString();
                    if(findlist.length() < 15){
                        reminderView.setFriendlyReminderStateFailure("连接超时");
                        recordAdapter.notifyDataSetChanged();
                    }else {
                        reminderView.hide();
                        list = new JSONArray(findlist);
                        recordList = list;
                        recordAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            reminderView.setEnabled(false);
        }
    }

    /**
     * Returns every search field to its empty state. The values left in the batch tag, stage and
     * emergency tag make loadRecords send batchId "", stage "" and emergency "0".
     */
    private void resetSearchForm() {
        codeEditText.setHint("请输入编号");
        codeEditText.setText("");
        batchButton.setText("请选择批次");
        problemEditText.setText("");
        problemEditText.setHint("请输入问题描述");
        batchButton.setTag("");
        contentEditText.setText("");
        contentEditText.setHint("请输入名称关键字");
        stageGroup1.clearCheck();
        stageGroup2.clearCheck();
        // This is set after the clearCheck calls because the stage listeners ignore
        // unchecking, so clearing alone would leave a stage value behind.
        stage = "";
        emergencyGroup.clearCheck();
        // clearCheck reports no checked id, which neither emergency case matches, so the tag must
        // be set here.
        emergencyGroup.setTag("0");
    }
    /**
     * Fetches the open and finished counts for the two tab labels and caches the raw response.
     * Offline, the labels are rebuilt from that cache. A response that fails to parse leaves the
     * labels as they were.
     */
    private void refreshMenuCounts() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            Map<String, String> params = new HashMap<>();
            params.put("projectId", LMApplication.appKey);
            HttpRequest.request(this, "监理方工作台列表数量", "wm/findOverCount", params, null, new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(int code, String response) {
                    switch (code) {
                        case 1:
                            try {
                                JSONObject json = new JSONObject(response);
                                menuView.setaButtonText("待完成(" + json.optString("noCount") + ")");
                                menuView.setbButtonText("已完成(" + json.optString("yesCount") + ")");
                                DataCache.getInstance(WmaqsgActivity.this).put("wmaqmenu", response.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 2:
                            LMApplication.showToast(WmaqsgActivity.this, response);
                            break;
                        case 3:
                            LMApplication.showToast(WmaqsgActivity.this, response);
                            break;
                    }
                }
            });
        } else {
            String findlist = DataCache.getInstance(this).get("wmaqmenu");
            try {
                JSONObject ret = new JSONObject(findlist);
                menuView.setaButtonText("待完成(" + ret.optString("noCount") + ")");
                menuView.setbButtonText("已完成(" + ret.optString("yesCount") + ")");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds the batch dropdown over batchList. Choosing a row puts its name on the button and its
     * id in the button tag, which loadRecords sends as batchId.
     */
    private void initBatchPopup() {
        View view = getLayoutInflater().inflate(R.layout.cell_listviewxx, null);
        batchAdapter = new BatchAdapter();
        batchListView = (ListView) view.findViewById(R.id.listView);
        batchListView.setAdapter(batchAdapter);
        batchPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        batchPopup.setOutsideTouchable(true);
        // A background drawable is set together with outside touch, so taps outside the popup
        // dismiss it.
        batchPopup.setBackgroundDrawable(new BitmapDrawable());
        batchPopup.setFocusable(true);
        batchPopup.setTouchable(true);

        batchPopup.setContentView(view);
        batchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject record = batchList.optJSONObject(position);
                batchButton.setText(record.optString("name"));
                batchButton.setTag(record.optString("id"));
                batchPopup.dismiss();

            }
        });
    }
    /**
     * Loads batches of type "2" for the project. Only a successful parse replaces batchList;
     * otherwise the dropdown keeps its current list, which starts empty. BatchAdapter reads the
     * field on each call, so it uses the new array the next time the list is drawn.
     */
    private void loadBatchList() {//批次列表
        Map<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("projectId", LMApplication.appKey);
        HttpRequest.request(this, "批次列表", "app/batchList", params, null, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(int code, String response) {
                switch (code) {
                    case 1:
                        try {
                            JSONArray list = new JSONArray(response);
                            batchList = list;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Tapping a row opens the details screen with the record id. Every pull runs RefreshTask.
     * Tapping the reminder in state 2 or 3 asks for a fresh top load, and other states are
     * ignored.
     */
    public void initViews() {
        recordAdapter = new RecordAdapter();
        refreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);

        refreshListView.setAdapter(recordAdapter);
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the list's own adapter, so the position is resolved against
                // what the list shows, including any header rows.
                JSONObject json = (JSONObject) parent.getAdapter().getItem(position);
                Intent intent = new Intent(WmaqsgActivity.this,WmaqsgDetailsActivity.class);
                intent.putExtra("data",json.optString("id"));
                startActivity(intent);
            }
        });
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                new RefreshTask().execute();
            }
        });
        reminderView.setOnListener(new FriendlyReminderView.OnReminderListener() {
            @Override
            public void onReminderClick(int friendlyReminderState) {
                switch (friendlyReminderState) {
                    case 2:
                    case 3:
                        resetListToTop();
                        break;
                }
            }
        });
    }

    /**
     * Opens the add screen; onResume reloads the list and counts when this screen comes back.
     */
    public void addWenTiButtonClick(View view) {
        Intent intent = new Intent(WmaqsgActivity.this,WmaqsgAddActivity.class);
        startActivity(intent);
    }


    /**
     * Scrolls to the first row and narrows pulling to the top before refreshing, so loadRecords
     * reads PULL_FROM_START and loads page 0. The response handler widens the mode back to BOTH.
     */
    public void resetListToTop() {
        refreshListView.getRefreshableView().setSelection(0);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setRefreshing(false);
    }

    /**
     * Builds the search popup and its form. Batch loading and the batch dropdown are set up here,
     * before batchButton's listener can use batchPopup. loadRecords reads the form fields, and
     * resetSearchForm clears them.
     */
    protected void initSearchPopup() {
        View view = getLayoutInflater().inflate(R.layout.activity_wm_search, null);
        searchPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        searchPopup.setAnimationStyle(R.style.AnimationRightFade);
        searchPopup.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        searchPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Dismissing by any route restores full window opacity, undoing the dimming applied by the
        // title bar button.
        searchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        searchPopup.setFocusable(true);
        searchPopup.setTouchable(true);

        loadBatchList();
        initBatchPopup();
        final LMTitleView lMTitleView = (LMTitleView) view.findViewById(R.id.lMTitleView);
        lMTitleView.setLeftImageViewImage(R.mipmap.closee);
        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchPopup.dismiss();
            }
        });
        batchButton = (Button) view.findViewById(R.id.piciEditText);//批次
        batchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (batchPopup.isShowing()) {
                        batchPopup.dismiss();

                    } else {
                        // The dropdown hangs 420 px below the title bar button that opened the
                        // search popup. Errors from showing it are caught and logged.
                        batchPopup.showAsDropDown(anchorView, 0, 420);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        contentEditText = (EditText) view.findViewById(R.id.jcnrEditText);//检查内容
        codeEditText = (EditText) view.findViewById(R.id.codeEditText);//编码
        problemEditText = (EditText) view.findViewById(R.id.wtmsEditText);//问题描述

        findButton = (Button) view.findViewById(R.id.findButton);
        clearButton = (Button) view.findViewById(R.id.clearButton);
        stageGroup1 = (RadioGroup) view.findViewById(R.id.qyRadioGroup1);
        stageGroup2 = (RadioGroup) view.findViewById(R.id.qyRadioGroup2);
        emergencyGroup = (RadioGroup) view.findViewById(R.id.emergRadioGroup);

        untypeRadioButton = (RadioButton) view.findViewById(R.id.untypeRadioButton);
        ggyyRadioButton = (RadioButton) view.findViewById(R.id.ggyyRadioButton);
        hnqqRadioButton = (RadioButton) view.findViewById(R.id.hnqqRadioButton);
        ldyyRadioButton = (RadioButton) view.findViewById(R.id.ldyyRadioButton);
        yjdhRadioButton = (RadioButton) view.findViewById(R.id.yjdhRadioButton);
        yhdjRadioButton = (RadioButton) view.findViewById(R.id.yhdjRadioButton);

        // Maps the two emergency buttons to the tag values "0" and "1" that loadRecords sends.
        emergencyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.yjdhRadioButton:
                        emergencyGroup.setTag("0");
                        break;
                    case R.id.yhdjRadioButton:
                        emergencyGroup.setTag("1");
                        break;

                }

            }
        });
        // The two stage groups act as one set: checking a button in one group clears the other
        // group. The listeners return on uncheck, so buttons unchecked by either group do not
        // overwrite stage with their own value.
        ggyyRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) return;
                stageGroup2.clearCheck();
                stage = "地基基础阶段";
            }
        });
        hnqqRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) return;
                stageGroup2.clearCheck();
                stage = "主体阶段";
            }
        });
        ldyyRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) return;
                stageGroup1.clearCheck();
                stage = "装饰装修阶段";
            }
        });
        // This choice means no stage filter, so an empty stage is sent.
        untypeRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) return;
                stageGroup1.clearCheck();
                stage = "";
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSearchForm();
            }
        });
        // Searching starts a top refresh with the current form values and closes the popup; the
        // response then clears the form.
        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetListToTop();
                searchPopup.dismiss();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initViews creates the adapter, list and reminder that the tab listener
        // uses, and initSearchPopup creates the form fields that loadRecords reads. No load starts
        // here.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wmaqsg);
        initTitleBar();
        initViews();
        initMenuView();
        initSearchPopup();
    }

    @Override
    protected void onResume() {
        // Runs on first start and on every return to this screen, refreshing the counts and
        // reloading the list from page 0.
        super.onResume();
        refreshMenuCounts();
        resetListToTop();
    }

    /**
     * Lists batchList by name for the dropdown, reusing row views through a holder kept in the
     * view tag.
     */
    public class BatchAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return batchList.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null rather than throwing for a position outside batchList.
            JSONObject record = null;
            try {
                record = batchList.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return record;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            BatchViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_textxx, null, false);
                holder = new BatchViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (BatchViewHolder) convertView.getTag();
            }
            JSONObject record = batchList.optJSONObject(position);
            holder.batchNameText.setText(record.optString("name"));

            return convertView;

        }
        class BatchViewHolder {

            private TextView batchNameText;
            public  BatchViewHolder(View v){
                batchNameText = (TextView) v.findViewById(R.id.nameTextView);
            }

        }
    }

    /**
     * Runs loadRecords on the UI thread in onPostExecute after an empty background step, so the
     * load starts after onRefresh has returned.
     */
    private class RefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            try {
                Thread.sleep(0);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            loadRecords();

            super.onPostExecute(result);
        }
    }
    /**
     * Draws each record's code, check content, client name and date, plus a red dot and an
     * emergency image, reusing row views through a holder kept in the view tag.
     */
    public class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return recordList.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject record = null;
            try {
                record = recordList.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return record;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RecordViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_stjc, null, false);
                holder = new RecordViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (RecordViewHolder) convertView.getTag();
            }
            JSONObject record = recordList.optJSONObject(position);
            holder.codeText.setText(record.optString("code"));
            holder.nameText.setText(record.optString("checkContent"));
            holder.clientText.setText(record.optString("clientname"));
            holder.dateText.setText(record.optString("date"));


            // Row views are reused, so the dot must be set for every row. split returns at least
            // one entry, so the loop sets it at least once. Example: redSpot "a,b" with
            // reportTitle "b" hides the dot on "a", then shows it and stops on "b".
            String[] checkedList = record.optString("redSpot").split(",");
            for (int i = 0; i < checkedList.length; i++) {
                if (checkedList[i].equals(LMApplication.reportTitle)) {
                    holder.redSpotImage.setVisibility(View.VISIBLE);
                    break;
                } else {
                    holder.redSpotImage.setVisibility(View.GONE);
                }
            }
            // optString gives "" for a missing key, which falls to -1 like any other unknown
            // value.
            String state = record.optString("emergency");
            int sint;
            switch (state) {
                case "0":
                    sint = 0;
                    break;
                case "1":
                    sint = 1;
                    break;
                case "2":
                    sint = 2;
                    break;
                case "3":
                    sint = 3;
                    break;
                default:
                    sint = -1;
                    break;
            }
            // The emergency values map to images in this order: "0" to jjqk1, "1" to jjqk3, "2" to
            // jjqk2, "3" to jjqk0. Any other value clears the image.
            switch (sint) {
                case 0:
                    holder.stateImage.setImageResource(R.mipmap.jjqk1);
                    break;
                case 1:
                    holder.stateImage.setImageResource(R.mipmap.jjqk3);
                    break;
                case 2:
                    holder.stateImage.setImageResource(R.mipmap.jjqk2);
                    break;
                case 3:
                    holder.stateImage.setImageResource(R.mipmap.jjqk0);
                    break;
                default:
                    // A recycled row would otherwise keep the previous record's image.
                    holder.stateImage.setImageDrawable(null);
                    break;
            }


            return convertView;
        }

        class RecordViewHolder {

            private TextView codeText;
            private TextView nameText;
            private TextView clientText;
            private ImageView stateImage;
            private TextView dateText;
            private ImageView redSpotImage;

            public RecordViewHolder(View v) {
                codeText = (TextView) v.findViewById(R.id.codeTextView);
                nameText = (TextView) v.findViewById(R.id.nameTextView);
                clientText = (TextView) v.findViewById(R.id.tichurenTextView);
                stateImage = (ImageView) v.findViewById(R.id.stateImageView);
                dateText = (TextView) v.findViewById(R.id.timeTextView);
                redSpotImage = (ImageView) v.findViewById(R.id.redpotImageView);
            }
        }
    }

}
