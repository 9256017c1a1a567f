/*
 * Shows a paged, pull-to-refresh list of JSON records fetched from the "schedule/list" endpoint
 * and opens a detail screen for the tapped row. A refresh listener runs RefreshTask, which calls
 * loadWtlbList on the UI thread. That method builds the request from the filter widgets in the
 * search popup and either replaces the list (page 0) or appends the next page. Without a network
 * it falls back to the last page-0 response cached under "wtlblist". onCreate must build the
 * title, list, reminder and search popup before onResume starts the first refresh, because
 * loadWtlbList reads widgets that those steps create.
 */
package com.PellaRa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jiejia.kenfairreport.R;
import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.NetworkUtil;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.fenvirex.cache.DataCache;
import com.fenvirex.http.HttpRequest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list rows, paging counters and saved filters are plain fields shared by the HTTP callbacks,
 * the adapters and the popups. All of them run on the UI thread, so they need no locking.
 */
public class WtlbActivity extends Activity{
    // 日期选择器
    int selectedYear;
    int selectedMonth;
    int selectedDay;

    /**
     * Backing array for WtlbAdapter. A page-0 load replaces it, a load-more appends to it, and the
     * adapter reads this field directly on every call.
     */
    private JSONArray wtlbList = new JSONArray();
    private PullToRefreshListView pullListView;
    private WtlbAdapter wtlbAdapter;
    private BatchAdapter batchAdapter;
    Button addButton;

    private ListView batchListView;

    FriendlyReminderView reminderView;
    /**
     * Index of the last page merged into wtlbList. It is reset to 0 by a successful page-0 load
     * and incremented by each successful load-more.
     */
    private int pageIndex = 0;
    /**
     * Snapshot of the request taken on the latest pull from start. Load-mores merge it back in so
     * that they page through the same filtered result even after the widgets have been cleared.
     */
    private Map<String,String> searchParams = new HashMap<String,String>();

    private PopupWindow searchPopup = null;
    private PopupWindow batchPopup = null;
    private JSONArray batchList = new JSONArray();

    Calendar calendar = Calendar.getInstance();

    private EditText codeEdit;
    private Button batchButton;
    private TextView startTimeView;
    private TextView endTimeView;
    private EditText descriptionEdit;
    private RadioGroup emergencyGroup;
    private Button findButton;
    private Button clearButton;

    /**
     * Set whenever the title's right button is tapped. The batch popup later drops down from this
     * view, so it must be set before the batch button can be used.
     */
    private View anchorView;

    private void initTitle(){
        // 获取TitleView
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);

        // 设置返回按钮ImageView图像
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);

        // 设置返回按钮RelativeLayout点击响应事件
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener(){
            @Override
            public void onClick(View pV) {
                WtlbActivity.this.finish();
            }
        });

        // 设置右侧按钮TextView显示文字
        titleView.setRightTextViewName("查询");
        // 设置右侧按钮RelativeLayout点击响应事件
        titleView.setRightRelativeLayoutClick(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The right title button toggles the search popup. When opening it, the activity
                // window is dimmed to alpha 0.5, and the popup's dismiss listener sets alpha back
                // to 1.
                if(searchPopup.isShowing()){
                    searchPopup.dismiss();
                }else{
                    WindowManager.LayoutParams lp = WtlbActivity.this.getWindow().getAttributes();
                    lp.alpha = 0.5f;
                    WtlbActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    WtlbActivity.this.getWindow().setAttributes(lp);
                    // Offsets are in pixels, so the popup sits at the right edge, 75 px down from
                    // the vertical position Gravity.RIGHT gives.
                    searchPopup.showAtLocation(WtlbActivity.this.getLayoutInflater().inflate(R.layout.activity_wtlb, null), Gravity.RIGHT, 0, 75);//需要指定Gravity，默认情况是center.
                }
                anchorView = v;
            }
        });
    }

    /**
     * Must run before resetAndRefresh is first called, because that method and loadWtlbList use
     * pullListView, and onResume reads addButton.
     */
    private void initList(){
        // 初始化list和adapter
        wtlbAdapter = new WtlbAdapter();

        // 绑定View
        pullListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        // Setting Mode.BOTH lets the user pull down for page 0 or pull up for the next page.
        // loadWtlbList tells the two apart by reading getCurrentMode.
        pullListView.setAdapter(wtlbAdapter);

//        设置模式，既能下拉又能上拉
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
//        监听选中事件
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail screen receives only the row's "id" and "state" strings, not the
                // whole JSON object.
                JSONObject wtlbJs = (JSONObject)parent.getAdapter().getItem(position);
                Intent intent = new Intent(WtlbActivity.this, WtlbDetailsActivity.class);
                intent.putExtra("data", wtlbJs.optString("id"));
                intent.putExtra("state", wtlbJs.optString("state"));
                startActivity(intent);
            }
        });
//        注册监听刷新事件
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            // Every pull, in either direction, goes through RefreshTask, so the load always runs
            // from onPostExecute on the UI thread.
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                new RefreshTask().execute();
            }
        });

        addButton = (Button) findViewById(R.id.addWenTiButton);
    }

    /**
     * Builds and sends one list request. Whether it is a page-0 refresh or a load-more depends on
     * the mode the pull view reports at call time. Both paths call onRefreshComplete, so the pull
     * indicator is cleared on every outcome.
     */
    private void loadWtlbList(){
        // Offline, the request is not sent. The list is instead rebuilt from the text the last
        // successful page-0 load cached, and any appended pages are dropped.
        if (!NetworkUtil.isNetworkAvailable(this)) {

            try {

                String jsonString = DataCache.getInstance(WtlbActivity.this).get("wtlblist");
                // Text shorter than 15 characters is treated as no usable list and shows the
                // failure reminder. Longer text that is not a JSON array ends in the catch below.
                if (jsonString.length() < 15) {
                    reminderView.setFriendlyReminderStateFailure("连接超时");
                    wtlbAdapter.notifyDataSetChanged();
                    // 显示友好的提示框
                } else {
                    reminderView.hide();
                    JSONArray jsonArray = new JSONArray(jsonString);
                    wtlbList = jsonArray;
                    wtlbAdapter.notifyDataSetChanged();
                }
                // Both offline branches end here, and a JSON parse failure jumps past this call to
                // the catch.
                reminderView.setEnabled(false);
            } catch (JSONException e) {
                e.printStackTrace();
                reminderView.setFriendlyReminderStateFailure("连接超时");
            }

            pullListView.onRefreshComplete();
            return ;
        }

        // 判断是否为下拉刷新
        final boolean isPullFromStart = pullListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START;


        // Page numbering example: a refresh sends pageNo 0 and leaves pageIndex at 0. The first
        // load-more sends 1, and on success pageIndex becomes 1, so the next load-more sends 2.
        int pageNo = 0;
        if(!isPullFromStart)
        {
            pageNo = pageIndex + 1;
        }
        Map<String,String> pMap = new HashMap<String,String>();
        pMap.put("pageNo", pageNo + "");
        pMap.put("projectId", LMApplication.appKey);
        pMap.put("code", codeEdit.getText().toString());
        // A null tag means no batch has been picked since launch. After a clear or a successful
        // load the tag is "", so both cases send an empty batchId.
        if(batchButton.getTag() == null){
            pMap.put("batchId", "");
        }else{
            pMap.put("batchId", batchButton.getTag() + "");
        }
        pMap.put("beginTime", startTimeView.getText().toString());
        pMap.put("endTime", endTimeView.getText().toString());
        pMap.put("description", descriptionEdit.getText().toString());
        // The radio group keeps the selected state code in its tag: "0" or "1" from the listener
        // in initSearchPopup, and "0" when there is no tag.
        if(emergencyGroup.getTag() == null){
            pMap.put("state", "0");
        }else{
            pMap.put("state", emergencyGroup.getTag() + "");
        }
        // A page-0 request both sends and records the current filters. A load-more discards the
        // widget values in favour of the saved ones.
        if(isPullFromStart){
            searchParams = new HashMap<String,String>(pMap);
        }else{
            // putAll also copies the saved "pageNo" (a page-0 request always saved "0"). The page
            // number must therefore be written again after the merge, or every load-more would ask
            // for page 0.
            pMap.putAll(searchParams);
            pMap.put("pageNo", pageNo + "");
        }

        // The callback sets the pull mode back to BOTH on every response code. This undoes
        // resetAndRefresh forcing PULL_FROM_START, so the user can again pull in both directions.
        HttpRequest.request(this, "问题列表列表", "schedule/list", pMap, null, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(int responseCode, String responseMessage) {
                pullListView.onRefreshComplete();
                switch (responseCode) {
                    case 1:
                        // After a successful load every search field is reset, so a filter applies
                        // to one pull from start and the load-mores after it. Later pull refreshes
                        // send empty values and state "0".
                        reminderView.hide();
                        codeEdit.setHint("请输入编号");
                        codeEdit.setText("");
                        batchButton.setText("请选择批次");
                        startTimeView.setText("");
                        startTimeView.setHint("开工时间");
                        endTimeView.setText("");
                        endTimeView.setHint("完工时间");
                        batchButton.setTag("");
                        descriptionEdit.setText("");
                        descriptionEdit.setHint("请输入名称关键字");
                        emergencyGroup.clearCheck();
                        emergencyGroup.setTag("0");

                        try {
                            // A response that is not a JSON array is only logged. pageIndex and
                            // wtlbList stay unchanged, but the filter widgets have already been
                            // reset above.
                            JSONArray jsonArray = new JSONArray(responseMessage);
                            if(isPullFromStart){
                                pageIndex = 0;
                                wtlbList = jsonArray;
                                //保存数据
                                DataCache.getInstance(WtlbActivity.this).put("wtlblist", responseMessage.toString());
                            }else{
                                // pageIndex is advanced even when the page comes back empty, so
                                // the next load-more asks for the page after it.
                                pageIndex ++;
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    wtlbList.put(jsonArray.getJSONObject(i));
                                }
                            }
                            wtlbAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    // Codes 2 and 3 leave the cached list as it was. The message goes to the
                    // reminder view on a pull from start, or to a toast on a load-more.
                    case 2:
                        if (isPullFromStart) {
                            reminderView.setFriendlyReminderStateFailure(responseMessage);
                        } else {
                            LMApplication.showToast(WtlbActivity.this, responseMessage);
                        }
                        break;
                    case 3:
                        if (isPullFromStart) {
                            reminderView.setFriendlyReminderStateOvertime(responseMessage);
                        } else {
                            LMApplication.showToast(WtlbActivity.this, responseMessage);
                        }
                        break;
                    default:
                        break;
                }
                // 设置模式，既能下拉又能上拉
                pullListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    /**
     * Builds the batch picker popup around a ListView backed by batchList. Picking a row puts the
     * batch name on batchButton and its id in the button's tag, which loadWtlbList sends as
     * batchId.
     */
    private void initBatchPopup(){
        View batchlable = getLayoutInflater().inflate(R.layout.cell_listviewxx, null);
        batchAdapter = new BatchAdapter();
        batchListView = (ListView) batchlable.findViewById(R.id.listView);
        batchListView.setAdapter(batchAdapter);

        batchPopup = new PopupWindow(batchlable, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //设置点击外部popwindow消失
        batchPopup.setOutsideTouchable(true);
        //这个是为了点击“返回Back”也能使其消失
        batchPopup.setBackgroundDrawable(new BitmapDrawable());
        batchPopup.setFocusable(true);
        batchPopup.setTouchable(true);
        batchPopup.setContentView(batchlable);
        batchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows map one-to-one to batchList entries, so the position indexes the array
                // directly.
                JSONObject d = batchList.optJSONObject(position);
                batchButton.setText(d.optString("name"));
                batchButton.setTag(d.optString("id"));
                batchPopup.dismiss();
            }
        });
    }

    /**
     * Fetches the batch choices once, from initSearchPopup. The request sends type "4" and the
     * application key. Only response code 1 with a valid JSON array changes batchList; any other
     * outcome keeps the previous (initially empty) array.
     */
    private void loadBatches(){
        Map<String,String> pMap = new HashMap<String,String>();

        pMap.put("type", "4");
        pMap.put("projectId", LMApplication.appKey);

        HttpRequest.request(this, "批次列表", "app/batchList", pMap, null, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(int responseCode, String responseMessage) {
                switch (responseCode) {
                    case 1:
                        try {
                            JSONArray json = new JSONArray(responseMessage);
                            // BatchAdapter reads this field on every call, so replacing the array
                            // changes what the adapter reports.
                            batchList = json;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Wires the reminder view shown after failed loads. Tapping it in mode 2 or 3 re-runs a page-0
     * refresh; other modes do nothing.
     */
    public void initReminder(){
        reminderView = (FriendlyReminderView)findViewById(R.id.friendlyReminderView);

        reminderView.setOnListener(new FriendlyReminderView.OnReminderListener() {
            @Override
            public void onReminderClick(int pOnReminderViewListenerMode) {
                // Modes 2 and 3 line up with the failure and overtime states that loadWtlbList
                // sets for response codes 2 and 3.
                switch (pOnReminderViewListenerMode)
                {
                    case 2:
                    case 3:
                        // 下拉或者上拉刷新列表
                        resetAndRefresh();
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * 日期选择对话框
     * @param view 显示所选日期的TextView
     */
    public void showDatePicker(final TextView view){

        AlertDialog.Builder dateDialog = new AlertDialog.Builder(this);
        LinearLayout dateForm=(LinearLayout) getLayoutInflater().inflate(R.layout.cell_datadialog, null);

        final DatePicker datePicker = (DatePicker)dateForm.findViewById(R.id.date_picker);
        datePicker.setCalendarViewShown(false);

        // 获取系统日期
        calendar.setTimeInMillis(System.currentTimeMillis());

        // 显示日期
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);

        dateDialog.setView(dateForm);
        dateDialog.setTitle("设置日期信息");
        dateDialog.setPositiveButton("确  定",new DialogInterface.OnClickListener(){

            public void onClick(DialogInterface dialog, int which) {

                // DatePicker months are zero-based, hence the +1 before formatting. For example,
                // month index 2 and day 5 format as "-03-05", zero-padded to two digits.
                StringBuffer datetimeStringBuffer =new StringBuffer().append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));

                selectedYear = datePicker.getYear();
                // Unlike the text written to the view, selectedMonth keeps the zero-based value.
                selectedMonth = datePicker.getMonth();
                selectedDay = datePicker.getDayOfMonth();

                view.setText(datetimeStringBuffer);
                dialog.cancel();
            }
        });

        dateDialog.setNegativeButton("取  消", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog overSetTimedataDialog=dateDialog.create();
        overSetTimedataDialog.show();
    }

    /**
     * Opens the add screen. When the user returns, onResume reloads page 0, so a newly added
     * record can appear without a manual pull.
     */
    public void addWenTiButtonClick(View view){
        Intent intent = new Intent(this, WtlbAddActivity.class);
        startActivity(intent);
    }

    /**
     * Scrolls to the top and forces PULL_FROM_START, so that the load started by this refresh
     * takes the page-0 branch in loadWtlbList. The response handler sets the mode back to BOTH.
     */
    public void resetAndRefresh()
    {
        // 列表滑动到第0个项目，防止出现空白页
        ListView lv = pullListView.getRefreshableView();
        // Jumping to row 0 first keeps the list from showing an empty area at an old scroll
        // position once a shorter page 0 replaces it.
        lv.setSelection(0);

        // 设置模式为下拉刷新
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // 进入刷新状态
        pullListView.setRefreshing(false);
    }

    /**
     * Builds the filter popup and keeps references to its widgets in fields that loadWtlbList
     * reads. The "find" button starts a page-0 refresh with the current values, and "clear" resets
     * them to the same defaults a successful load writes.
     */
    protected void initSearchPopup()
    {
        final View searchView = getLayoutInflater().inflate(R.layout.activity_jd_search, null);
        searchPopup = new PopupWindow(searchView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // 设置SelectPicPopupWindow弹出窗体动画效果
        searchPopup.setAnimationStyle(R.style.AnimationRightFade);

        // 设置悬浮窗口背景
        ColorDrawable dw = new ColorDrawable(-1);
        // The argument -1 is 0xFFFFFFFF, an opaque white background.
        searchPopup.setBackgroundDrawable(dw);

        // -1 is the value of ViewGroup.LayoutParams.MATCH_PARENT, so the popup fills the height.
        searchPopup.setHeight(-1);

        searchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Sets alpha back to 1 to undo the 0.5 dimming applied when the title button
                // opened the popup.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        searchPopup.setFocusable(true);
        searchPopup.setTouchable(true);

        // Starts the batch request before building the batch popup. The response arrives later,
        // and only then does batchList hold data.
        loadBatches();
        initBatchPopup();

        LMTitleView titleView = (LMTitleView) searchView.findViewById(R.id.lMTitleView);
        // 设置返回按钮ImageView图像
        titleView.setLeftImageViewImage(R.mipmap.closee);

        // 设置返回按钮RelativeLayout点击响应事件
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener(){
            @Override
            public void onClick(View pV) {
                searchPopup.dismiss();
            }
        });

        batchButton = (Button) searchView.findViewById(R.id.piciEditText);
        codeEdit = (EditText) searchView.findViewById(R.id.codeEditText);
        startTimeView = (TextView) searchView.findViewById(R.id.startTextView);
        endTimeView = (TextView) searchView.findViewById(R.id.endTextView);
        descriptionEdit = (EditText) searchView.findViewById(R.id.wtmsEditText);
        findButton = (Button) searchView.findViewById(R.id.findButton);
        clearButton = (Button) searchView.findViewById(R.id.clearButton);
        emergencyGroup = (RadioGroup) searchView.findViewById(R.id.emergRadioGroup);

        batchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Toggles the batch popup. The two location lookups are only logged, and the
                    // popup is placed 280 px below anchorView rather than relative to batchButton.
                    if(batchPopup.isShowing()){
                        batchPopup.dismiss();
                    }else {
                        int[] location = new int[2];
                        batchButton.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
                        Log.e("getLocationInWindow", "x" + location[0] + "y:" + location[1]);

                        int[] location_on_screen = new int[2];
                        batchButton.getLocationOnScreen(location_on_screen);//获取在整个屏幕内的绝对坐标

                        Log.e("getLocationOnScreen", "x" + location_on_screen[0] + "y:" + location_on_screen[1]);

                        batchPopup.showAsDropDown(anchorView, 0, 280);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(startTimeView);
            }
        });

        endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(endTimeView);
            }
        });

        // Only the two known radio ids change the tag. clearCheck reports an id of -1, which falls
        // to default and leaves the tag as it was.
        emergencyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                switch (i){
                    case R.id.yjdhRadioButton:
                        emergencyGroup.setTag("0");
                        break;
                    case R.id.yhdjRadioButton:
                        emergencyGroup.setTag("1");
                        break;
                    default:
                        break;
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                batchButton.setText("请选择批次");
                batchButton.setTag("");
                codeEdit.setHint("请输入编号");
                codeEdit.setText("");
                descriptionEdit.setText("");
                descriptionEdit.setHint("请输入问题描述");
                // The tag is written after clearCheck, so the state sent next is "0" even though
                // no radio button is checked.
                emergencyGroup.clearCheck();
                emergencyGroup.setTag("0");
                startTimeView.setText("");
                startTimeView.setHint("开工时间");
                endTimeView.setText("");
                endTimeView.setHint("完工时间");
            }
        });

        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The refresh is started before the popup is dismissed. loadWtlbList reads the
                // filter widgets, which still hold the user's values at that point.
                resetAndRefresh();
                searchPopup.dismiss();
            }
        });

    }

    /**
     * The init calls fill fields that later steps read. initList must come before
     * initSearchPopup's batch wiring is used, and all of them must run before onResume calls
     * resetAndRefresh.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wtlb);

        initTitle();
        initList();
        // 初始化友好提示视图
        initReminder();
        //搜索小窗口
        initSearchPopup();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads page 0 on every resume, including the first one after onCreate and each return
        // from the detail or add screens.
        resetAndRefresh();

        // LMApplication.selectedIndex 0 hides the add button; any other value shows it.
        if(LMApplication.selectedIndex == 0){
            addButton.setVisibility(View.GONE);
        }else{
            addButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Feeds the batch picker from batchList. getItem returns null for a position the array does
     * not hold.
     */
    public class BatchAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            return batchList.length();
        }

        @Override
        public Object getItem(int i) {
            JSONObject result = null;

            try
            {
                result = batchList.getJSONObject(i);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View pView, ViewGroup pViewGroup) {
            BatchHolder holder;

            if (pView == null) {
                pView = LayoutInflater.from(pViewGroup.getContext()).inflate(R.layout.cell_textxx, null, false);
                holder = new BatchHolder(pView);
                pView.setTag(holder);
            } else {
                holder = (BatchHolder) pView.getTag();
            }

            JSONObject d = batchList.optJSONObject(i);

            holder.nameView.setText(d.optString("name"));

            return pView;
        }

        class BatchHolder {
            private TextView nameView;

            public BatchHolder(View pView) {
                this.nameView = (TextView) pView.findViewById(R.id.nameTextView);
            }
        }
    }


    /**
     * Feeds the main list from wtlbList. Rows are recycled through WtlbHolder, so every bind must
     * set every field it changes.
     */
    public class WtlbAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            return wtlbList.length();
        }

        @Override
        public Object getItem(int i) {
            JSONObject result = null;

            try
            {
                result = wtlbList.getJSONObject(i);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0. The item click handler looks rows up by position, not by id.
            return 0;
        }

        @Override
        public View getView(int i, View pView, ViewGroup pViewGroup) {
            WtlbHolder holder;

            if (pView == null) {
                pView = LayoutInflater.from(pViewGroup.getContext()).inflate(R.layout.cell_wclysqk, null, false);
                holder = new WtlbHolder(pView);
                pView.setTag(holder);
            } else {
                holder = (WtlbHolder) pView.getTag();
            }

            JSONObject d = wtlbList.optJSONObject(i);

            holder.codeView.setText(d.optString("code"));
            holder.nameView.setText(d.optJSONObject("item").optString("name"));
            // "inspectionId" may be missing or not an object, in which case the column shows an
            // empty string. By contrast, "item" is read without such a check.
            holder.inspectorView.setText(d.optJSONObject("inspectionId") != null ? d.optJSONObject("inspectionId").optString("name") : "");
            holder.timeView.setText(d.optString("createDate"));

            // The colour is reset to red on each bind because case 2 turns a recycled row grey.
            holder.stateView.setTextColor(Color.RED);
            // "state" must be a numeric string, because parseInt throws otherwise. 0 and 1 show
            // the two lag labels in red, 2 shows the normal label in grey, and any other number
            // sets no text.
            switch (Integer.parseInt(d.optString("state")))
            {
                case 0: {
                    holder.stateView.setText("严重滞后");
                }
                break;
                case 1: {
                    holder.stateView.setText("滞后");
                }
                break;
                case 2: {
                    holder.stateView.setTextColor(Color.GRAY);
                    holder.stateView.setText("正常");
                }
                break;
                default: {
                }
                break;
            }

            return pView;
        }

        class WtlbHolder {
            private TextView codeView;
            private TextView nameView;
            private TextView inspectorView;
            private TextView timeView;
            private TextView stateView;

            public WtlbHolder(View pView) {
                this.codeView = (TextView) pView.findViewById(R.id.codeTextView);
                this.nameView = (TextView) pView.findViewById(R.id.nameTextView);
                this.inspectorView = (TextView) pView.findViewById(R.id.tichurenTextView);
                this.timeView = (TextView) pView.findViewById(R.id.timeTextView);
                this.stateView = (TextView) pView.findViewById(R.id.stateTextView);
            }
        }
    }

    /**
     * 刷新列表
     */
    private class RefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            // 模拟等待
            try {
                // The zero-length sleep only moves the work through a background thread. The real
                // request is started afterwards, from onPostExecute.
                Thread.sleep(0);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {

            // 调用接口逻辑
            loadWtlbList();

            // This line runs after loadWtlbList has sent its request. The request itself completes
            // later through the HttpRequest callback.
            super.onPostExecute(result);
        }
    }
}
