/*
 * Shows a two-tab, pull-to-refresh list of inspection items: tab 0 asks the server for state "0"
 * (pending rectification) and tab 1 for state "2" (rectified), one page at a time from
 * app/showSGList. The filters come from a slide-in search panel, and the tab labels carry counts
 * from app/listcounttwo. A reload is always requested through scrollToTop, which sets the list's
 * mode, and the list's refresh listener starts RefreshTask, which calls loadList on the UI thread.
 * Each tab's first page and the counts are stored in DataCache and read back when no network is
 * available. onCreate must build the search panel before the first loadList, because loadList
 * reads the panel's widgets.
 */
package com.PellaRa;

import android.app.Activity;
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

public class StjcSGActivity extends Activity{
    LMMenuView menuView;
    FriendlyReminderView reminderView;
    private PullToRefreshListView refreshListView;
    private DetailAdapter detailAdapter;
    /**
     * Rows shown by DetailAdapter; a refresh replaces it, a load-more appends to it, and the
     * offline paths replace it with the cached page.
     */
    private JSONArray detailArray = new JSONArray();
    /**
     * Number of the last page appended; it is reset to 0 on each successful refresh and increased
     * by one on each successful load-more.
     */
    private int pageIndex = 0;
    private BatchAdapter batchAdapter;
    private ListView batchListView;

    //查询界面
    private PopupWindow searchPopup = null;
    private PopupWindow batchPopup = null;
    /**
     * Batches offered in the batch picker, replaced whenever app/batchList answers with code 1;
     * BatchAdapter reads it directly for its count and rows.
     */
    private JSONArray batchArray = new JSONArray();

    private Button batchButton,findButton,clearButton;
    private EditText contentEdit;
    private RadioGroup qyGroup1,qyGroup2,dataTypeGroup,emergGroup;
    private RadioButton dataRadio,undataRadio,unRadio,untypeRadio,ggyyRadio,hnqqRadio,ldyyRadio;
    private RadioButton yjdhRadio,yhdjRadio;
    /**
     * Area filter chosen in the two area radio groups: "0", "1" or "2", or empty for none; it
     * starts as null, which loadList also sends as empty.
     */
    private String areaType;

    /**
     * Sets up the title bar: the left button closes the activity and the right "查询" button toggles
     * the search panel.
     */
    private void initTitle(){
        LMTitleView titleView = findViewById(R.id.lMTitleView);

        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StjcSGActivity.this.finish();
            }
        });

        titleView.setRightTextViewName("查询");
        titleView.setRightRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchPopup.isShowing()){
                    searchPopup.dismiss();
                } else {
                    // Dims the activity window behind the panel; the panel's dismiss listener sets
                    // the alpha back to 1.
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 0.5f;
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    getWindow().setAttributes(params);
                    //设置Window的显示
                    searchPopup.showAtLocation(v, Gravity.RIGHT,0,75);
                }
                // The batch picker later opens as a drop-down under this view, so it must be set
                // before the batch button can be used; that holds because the batch button is
                // inside the panel that this click opens.
                anchorView = v;

            }
        });
    }

    /**
     * Sets up the two tabs with zero counts until loadCounts answers; selecting a tab either
     * reloads from the server or shows that tab's cached page.
     */
    private void initMenu() {
        menuView = findViewById(R.id.lmMenuView);
        menuView.setaButtonText("待整改(0)");
        menuView.setbButtonText("已整改(0)");
        menuView.setOnListener(new LMMenuView.OnMenuSelectListener() {
            @Override
            public void onSelected(int index) {
                // Online, a tab switch only requests a refresh, and loadList picks the state from
                // menuView.selectedIndex; offline, the cached page for the new tab is shown
                // immediately.
                if (NetworkUtil.isNetworkAvailable(StjcSGActivity.this)) {
                    scrollToTop();
                } else {
                    if(index==0){
                        try {
                            String stjclistSG3 = DataCache.getInstance(StjcSGActivity.this).get("stjclistSG3").toString();
                            // A cached string shorter than 15 characters is treated as having no
                            // list to show, so a miss shows the timeout state.
                            if ( stjclistSG3.length()<15){
                                reminderView.setFriendlyReminderStateFailure("连接超时");
                                detailAdapter.notifyDataSetChanged();
                            } else{
                                reminderView.hide();
                                detailArray = new JSONArray(stjclistSG3);
                                detailAdapter.notifyDataSetChanged();
                            }
                        } catch(JSONException e1){
                            e1.printStackTrace();
                        }  }else {
                        try {
                            String stjclistSG4 = DataCache.getInstance(StjcSGActivity.this).get("stjclistSG4").toString();
                            if ( stjclistSG4.length()<15){
                                reminderView.setFriendlyReminderStateFailure("连接超时");
                                detailAdapter.notifyDataSetChanged();
                            } else{
                                detailArray = new JSONArray(stjclistSG4);
                                detailAdapter.notifyDataSetChanged();
                                reminderView.hide();
                            }
                        }catch(JSONException e1){
                            e1.printStackTrace();
                        }
                    }
                    // Offline there is nothing to pull, so pulling is turned off; the next
                    // successful online load sets the mode back to BOTH.
                    refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    reminderView.setEnabled(false);
                }
            }
        });
    }

    /**
     * Loads one page of the list for the current tab and filters, or shows the cached first page
     * when offline. The pull mode set by scrollToTop or by the user's gesture decides whether the
     * page replaces the list or is appended to it.
     */
    private void loadList() {
        final boolean refresh;
        final int position = menuView.selectedIndex;
        if (NetworkUtil.isNetworkAvailable(this)) {
            // PULL_FROM_START (a pull down, or scrollToTop) means a full refresh from page 0; any
            // other mode, such as a pull from the end, means load the next page.
            if(refreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                refresh = true;
            } else {
                refresh = false;
            }

            // Worked example: after a refresh pageIndex is 0, so the first load-more sends pageNo
            // 1 and a success makes pageIndex 1; the next one sends pageNo 2.
            int p = 0;
            if (!refresh){
                p = pageIndex+1;
            }

            Map<String,String> params = new HashMap<>();
            params.put("pageNo",""+p);
            params.put("projectId", LMApplication.appKey);
            // Tab 0 asks for state "0" and tab 1 for state "2", matching the two counts that
            // loadCounts requests.
            params.put("state",menuView.selectedIndex==0?"0":"2");
            // The tag holds the id picked in the batch popup; both null and the empty tag set by a
            // reset send an empty batchId.
            if (batchButton.getTag()==null){
                params.put("batchId","");
            }else {
                params.put("batchId",""+batchButton.getTag());
            }

            params.put("contentName",contentEdit.getText().toString());

            if (dataTypeGroup.getTag()==null){
                params.put("dataType","");
            }else {
                params.put("dataType",""+dataTypeGroup.getTag());
            }

            if (areaType==null){
                params.put("areaType","");
            }else {
                params.put("areaType",areaType);
            }

            if (emergGroup.getTag()==null){
                params.put("orderByEmergency","");
            }else {
                params.put("orderByEmergency",""+emergGroup.getTag());
            }
            // A load-more repeats the filters of the refresh it continues, since the panel is
            // reset after each load.
            if (refresh) {
                lastParams = params;
            } else if (lastParams != null) {
                params = new HashMap<>(lastParams);
                params.put("pageNo",""+p);
            }
            // The response callback updates the views, so it must run on the UI thread. The tab
            // index is captured in position before the request, so the reply is cached under the
            // tab it was requested for, even if the user switched tabs meanwhile.
            HttpRequest.request(this, "实体检测", "app/showSGList", params, null, new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(int code, String result) {
                    refreshListView.onRefreshComplete();
                    switch (code) {
                        case 1:
                            reminderView.hide();
                            try {
                                JSONArray array = new JSONArray(result);
                                // Only a refresh writes the cache, so the cache always holds a
                                // first page for each tab, never the appended pages.
                                if(refresh) {
                                    pageIndex = 0;
                                    detailArray = array;
                                    if (position==0){
                                        DataCache.getInstance(StjcSGActivity.this).put("stjclistSG3",result.toString());
                                    }else {
                                        DataCache.getInstance(StjcSGActivity.this).put("stjclistSG4",result.toString());
                                    }
                                }  else {
                                    // The page counter moves only after a successful parse; if the
                                    // parse fails, the next load-more asks for the same page
                                    // again.
                                    pageIndex++;
                                    for (int i = 0; i < array.length(); i++) {
                                        detailArray.put(array.getJSONObject(i));
                                    }
                                }
                                // After every successful load the search panel is reset to empty,
                                // the same as the clear button does. That is why a later load-more
                                // reuses lastParams rather than the now-empty widgets.
                                batchButton.setText("请选择批次");
                                batchButton.setTag("");
                                contentEdit.setText("");
                                contentEdit.setHint("请输入名称关键字");
                                dataTypeGroup.clearCheck();
                                qyGroup1.clearCheck();
                                qyGroup2.clearCheck();
                                emergGroup.clearCheck();
                                dataTypeGroup.setTag(null);
                                emergGroup.setTag(null);
                                areaType = "";
                                detailAdapter.notifyDataSetChanged();
                            } catch(JSONException e){
                                e.printStackTrace();
                            }
                            break;
                        case 2:
                            // Codes 2 and 3 leave the cached list as it was. A refresh shows the
                            // message in the reminder view; a load-more shows it as a toast so
                            // the current list stays visible.
                            if(refresh) {
                                reminderView.setFriendlyReminderStateFailure(result);
                            } else {
                                LMApplication.showToast(StjcSGActivity.this,result);
                            }
                            break;
                        case 3:
                            if(refresh) {
                                reminderView.setFriendlyReminderStateOvertime(result);
                            } else {
                                LMApplication.showToast(StjcSGActivity.this,result);
                            }
                            break;
                    }
                    // Both pull directions are enabled again after every reply, so the next
                    // gesture is read fresh by the refresh check above.
                    refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    // If the tab changed while the request was in flight, another refresh is
                    // started so the list ends up matching the tab now selected.
                    if (StjcSGActivity.this.menuView.selectedIndex != position) {
                        StjcSGActivity.this.scrollToTop();
                    }
                }
            });
        } else {
            // Stops the refresh spinner at once, since there is no request to wait for.
            refreshListView.onRefreshComplete();
            if (menuView.selectedIndex==0){
                try {
                    String stjclistSG3 = DataCache.getInstance(StjcSGActivity.this).get("stjclistSG3").toString();
                    if ( stjclistSG3.length()<15){
                        reminderView.setFriendlyReminderStateFailure("连接超时");
                        detailAdapter.notifyDataSetChanged();
                    } else{
                        reminderView.hide();
                        detailArray = new JSONArray(stjclistSG3);
                        detailAdapter.notifyDataSetChanged();
                    }
                } catch(JSONException e1){
                    e1.printStackTrace();
                }
            } else {
                try {
                    String stjclistSG4 = DataCache.getInstance(StjcSGActivity.this).get("stjclistSG4").toString();
                    if ( stjclistSG4.length()<15){
                        reminderView.setFriendlyReminderStateFailure("连接超时");
                        detailAdapter.notifyDataSetChanged();
                    } else{
                        detailArray = new JSONArray(stjclistSG4);
                        detailAdapter.notifyDataSetChanged();
                        reminderView.hide();
                    }
                } catch(JSONException e1){
                    e1.printStackTrace();
                }
            }
            // Pulling stays off until an online load (from a tab switch, a reminder tap or
            // onResume) sets the mode back to BOTH.
            reminderView.setEnabled(false);
            refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    /**
     * Fetches both tab counts in one request, sending state "0" and state2 "2", and writes them
     * into the tab labels. Offline it uses the last stored reply.
     */
    private void loadCounts() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            Map<String,String> params = new HashMap<>();
            params.put("state","0");
            params.put("state2","2");
            params.put("projectId",LMApplication.appKey);
            HttpRequest.request(this, "实体检测问题中心、施工方工作台列表待完成已完成计数", "app/listcounttwo", params, null, new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(int code, String result) {
                    switch (code) {
                        case 1:
                            try {
                                // optString gives an empty string for a missing key, so a reply
                                // without noCount shows as "待整改()".
                                JSONObject json = new JSONObject(result);
                                menuView.setaButtonText("待整改(" + json.optString("noCount") + ")");
                                menuView.setbButtonText("已整改(" + json.optString("yesCount") +")");

                                DataCache.getInstance(StjcSGActivity.this).put("stjcmenuSG",result.toString());

                            } catch(JSONException e){
                                e.printStackTrace();
                            }
                            break;
                        case 2:
                            LMApplication.showToast(StjcSGActivity.this,result);
                            break;
                        case 3:
                            LMApplication.showToast(StjcSGActivity.this,result);
                            break;
                    }
                }
            });

        }else {
            // Reuses the last successful counts reply; if it cannot be parsed, the labels keep
            // their current text.
            String stjcmenuSG = DataCache.getInstance(StjcSGActivity.this).get("stjcmenuSG");

            try {
                JSONObject json = new JSONObject(stjcmenuSG);
                menuView.setaButtonText("待整改(" + json.optString("noCount") + ")");
                menuView.setbButtonText("已整改(" + json.optString("yesCount") +")");
            } catch(JSONException e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds the batch picker popup. Picking a row stores the batch name as the button's text and
     * the batch id as its tag, which loadList sends as batchId.
     */
    private void initBatchPopup() {
        View layout = getLayoutInflater().inflate(R.layout.cell_listviewxx, null);

        batchAdapter = new BatchAdapter();
        batchListView = layout.findViewById(R.id.listView);
        batchListView.setAdapter(batchAdapter);

        batchPopup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        batchPopup.setOutsideTouchable(true);
        // On older platform versions a PopupWindow closes on an outside touch only when it has a
        // background drawable, so this makes the outside-touch setting work there.
        batchPopup.setBackgroundDrawable(new BitmapDrawable());
        batchPopup.setFocusable(true);
        batchPopup.setTouchable(true);
        batchPopup.setContentView(layout);
        batchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows map to batchArray by position, so the picked index reads the same array the
                // adapter drew.
                JSONObject json =batchArray.optJSONObject(position);
                batchButton.setText(json.optString("name"));
                batchButton.setTag(json.optString("id"));
                batchPopup.dismiss();
            }
        });

    }

    /**
     * Requests the batch list once, when the search panel is built. Replies other than code 1 are
     * ignored, and batchArray keeps its earlier content.
     */
    private void loadBatches() {
        Map<String,String> params = new HashMap<>();
        params.put("type","0");
        params.put("projectId",LMApplication.appKey);
        HttpRequest.request(this, "批次列表", "app/batchList", params, null, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(int code, String result) {
                switch (code) {
                    case 1:
                        try {
                            JSONArray array = new JSONArray(result);
                            batchArray = array;
                        } catch(JSONException e){
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Wires the main list: tapping a row opens its detail screen, pulling starts RefreshTask, and
     * tapping the reminder view in state 2 or 3 retries the load.
     */
    public void initList() {
        detailAdapter = new DetailAdapter();
        refreshListView = findViewById(R.id.pullToRefreshListView);
        refreshListView.setAdapter(detailAdapter);
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is taken from the adapter the list reports, which returns the JSONObject
                // stored in detailArray.
                JSONObject json = (JSONObject)parent.getAdapter().getItem(position);
                String did = json.optString("id");
                Intent intent ;
                // Rows whose dtype is "1" open StjcDetailsActivity and all others open
                // StjcDetailsDataActivity; both receive only the row id, as the "data" extra.
                if (json.optString("dtype").equals("1")){
                    intent = new Intent(StjcSGActivity.this,StjcDetailsActivity.class);
                }else {
                    intent = new Intent(StjcSGActivity.this,StjcDetailsDataActivity.class);
                }
                intent.putExtra("data",did);
                StjcSGActivity.this.startActivity(intent);
            }
        });
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The load is not done here; RefreshTask calls loadList afterwards, on the UI
                // thread.
                new RefreshTask().execute();
            }
        });

        reminderView = findViewById(R.id.friendlyReminderView);
        reminderView.setOnListener(new FriendlyReminderView.OnReminderListener() {
            @Override
            public void onReminderClick(int state) {
                // Only states 2 and 3 trigger a retry; taps in any other state do nothing.
                switch (state) {
                    case 2:
                    case 3:
                        scrollToTop();
                        break;
                }
            }
        });
    }

    /**
     * The single way a full reload is requested here. It scrolls to the first row, sets the pull
     * mode that loadList reads as "refresh", and puts the list into its refreshing state so the
     * refresh listener runs.
     */
    public void scrollToTop() {
        refreshListView.getRefreshableView().setSelection(0);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setRefreshing(false);
    }
    /**
     * Builds the full-height search panel and its filter widgets. The panel's widgets keep the
     * user's choices in their checked state and in the tags of batchButton, dataTypeGroup and
     * emergGroup, plus areaType; loadList reads them from there.
     */
    protected void initSearchPopup(){
        View layout = getLayoutInflater().inflate(R.layout.activity_search, null);
        searchPopup = new PopupWindow(layout,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
        // 设置动画
        searchPopup.setAnimationStyle(R.style.AnimationRightFade);
        // 设置背景颜色
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        searchPopup.setBackgroundDrawable(dw);
        searchPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Undoes the dimming applied when the panel is opened from the title bar.
        searchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = StjcSGActivity.this.getWindow().getAttributes();
                params.alpha = 1f;
                StjcSGActivity.this.getWindow().setAttributes(params);
            }
        });
        // 设置可触
        searchPopup.setFocusable(true);
        searchPopup.setTouchable(true);
        // The batch request is started before the picker is built; the adapter reads batchArray at
        // draw time, so a reply that arrives later is still shown.
        loadBatches();
        initBatchPopup();

        LMTitleView titleView = layout.findViewById(R.id.lMTitleView);
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchPopup.dismiss();
            }
        });

        batchButton = layout.findViewById(R.id.piciEditText);
        batchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (batchPopup.isShowing()){
                        batchPopup.dismiss();
                    }else {
                        int[] location = new int[2];
                        batchButton.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
                        Log.e("getLocationInWindow","x"+location[0]+"y:"+location[1]);
                        int[] location1 = new int[2];
                        batchButton.getLocationOnScreen(location1);
                        Log.e("getLocationOnScreen","x"+location1[0]+"y:"+location1[1]);
                        // Opens below the title-bar view that opened the search panel, 280 pixels
                        // down, rather than below the batch button itself.
                        batchPopup.showAsDropDown(anchorView,0,280);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        contentEdit = layout.findViewById(R.id.jcnrEditText);
        findButton = layout.findViewById(R.id.findButton);
        clearButton = layout.findViewById(R.id.clearButton);

        qyGroup1 = layout.findViewById(R.id.qyRadioGroup1);
        qyGroup2 = layout.findViewById(R.id.qyRadioGroup2);
        dataTypeGroup = layout.findViewById(R.id.dataTypeRadioGroup);
        emergGroup = layout.findViewById(R.id.emergRadioGroup);

        dataRadio = layout.findViewById(R.id.dataRadioButton);
        undataRadio = layout.findViewById(R.id.undataRadioButton);
        unRadio = layout.findViewById(R.id.unRadioButton);
        untypeRadio = layout.findViewById(R.id.untypeRadioButton);
        ggyyRadio = layout.findViewById(R.id.ggyyRadioButton);
        hnqqRadio = layout.findViewById(R.id.hnqqRadioButton);
        ldyyRadio = layout.findViewById(R.id.ldyyRadioButton);
        yjdhRadio = layout.findViewById(R.id.yjdhRadioButton);
        yhdjRadio = layout.findViewById(R.id.yhdjRadioButton);

        // Tags are "0" and "1" for the two data types and empty for the third button. clearCheck
        // reports an id that matches no case here, so resetting the group leaves the old tag in
        // place; the reset code therefore also sets the tag to null.
        dataTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.dataRadioButton:
                        dataTypeGroup.setTag("0");
                        break;
                    case R.id.undataRadioButton:
                        dataTypeGroup.setTag("1");
                        break;

                    case R.id.unRadioButton:
                        dataTypeGroup.setTag("");
                        break;
                }
            }
        });

        // Emergency sort order: "0" or "1". As with the data type, a cleared group keeps its tag
        // until it is set to null.
        emergGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.yjdhRadioButton:
                        emergGroup.setTag("0");
                        break;
                    case R.id.yhdjRadioButton:
                        emergGroup.setTag("1");
                        break;
                }
            }
        });

        // The two area groups act as one choice: checking a button in one group clears the other
        // group. Only a check acts; the uncheck that follows it is ignored.
        ggyyRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) return;
                qyGroup2.clearCheck();
                areaType = "0";
            }
        });
        hnqqRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) return;
                qyGroup2.clearCheck();
                areaType = "1";
            }
        });
        ldyyRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) return;
                qyGroup1.clearCheck();
                areaType = "2";
            }
        });
        untypeRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) return;
                qyGroup1.clearCheck();
                areaType="";
            }
        });
        // Resets every filter to the state in which loadList sends empty values: the batch tag
        // becomes an empty string, the group tags become null, and areaType becomes empty.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                batchButton.setText("请选择批次");
                batchButton.setTag("");
                contentEdit.setText("");
                contentEdit.setHint("请输入名称关键字");
                dataTypeGroup.clearCheck();
                qyGroup1.clearCheck();
                qyGroup2.clearCheck();
                emergGroup.clearCheck();
                dataTypeGroup.setTag(null);
                emergGroup.setTag(null);
                areaType = "";
            }
        });
        // Requests a refresh before closing the panel; closing it does not clear the widgets, so
        // the refresh still sees the chosen filters.
        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StjcSGActivity.this.scrollToTop();
                searchPopup.dismiss();
            }
        });
    }

    // Reloads the list on the UI thread once the refresh gesture has been handed off
    private class RefreshTask extends AsyncTask<Void,Void,String[]> {
        /**
         * Runs on the UI thread after doInBackground, so loadList can touch the views; the
         * String[] result is not used.
         */
        @Override
        protected void onPostExecute(String[] result) {
            loadList();
            super.onPostExecute(result);
        }

        @Override
        protected String[] doInBackground(Void... params) {
            String[] result = fetchData(params);
            return result;
        }

        /**
         * Always returns null after a zero-length sleep, so the background step only defers
         * loadList to a later turn of the UI thread.
         */
        protected String[] fetchData(Void... params) {
            try {
                Thread.sleep(0);
            } catch (InterruptedException e) {}
            return null;
        }
    }

    /**
     * Draws detailArray rows. It reads the outer field at every call, so assigning a new array to
     * detailArray and then calling notifyDataSetChanged is enough to show it.
     */
    public class DetailAdapter extends BaseAdapter {
        @Override public int getCount() {
            return detailArray.length();
        }
        /**
         * Returns null instead of throwing when the position has no JSONObject, because the
         * exception is caught and printed.
         */
        @Override public Object getItem(int position) {
            JSONObject json = null;
            try {
                json = detailArray.getJSONObject(position);
            } catch (Exception e){
                e.printStackTrace();
            }
            return json;
        }
        @Override public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses recycled rows through the holder stored in the view's tag, and sets every field
         * on each call so that no value from an earlier row remains.
         */
        @Override public View getView(int position, View convertView, ViewGroup parent) {
            DetailHolder holder;
            if(convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_stjc, null, false);
                holder = new DetailHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (DetailHolder) convertView.getTag();
            }

            JSONObject json = detailArray.optJSONObject(position);
            // The title is col1 and the nested content.name joined by "-", for example "A" and "B"
            // give "A-B".
            String text = json.optJSONObject("content").optString("name");

            holder.codeText.setText(json.optString("code"));
            holder.nameText.setText(json.optString("col1") + "-" + text);
            holder.creatorText.setText(json.optString("col2"));
            holder.timeText.setText(json.optString("createDate"));

            // Shows the red dot when any comma-separated id in readUserId equals
            // LMApplication.reportTitle. Example: "a,b" with reportTitle "b" hides the dot on "a",
            // then shows it on "b" and stops.
            String[] strs = json.optString("readUserId").split(",");
            for (int i=0;i<strs.length;i++){
                String userId = strs[i];
                if (userId.equals(LMApplication.reportTitle)){
                    holder.redDot.setVisibility(View.VISIBLE);
                    break;
                }else {
                    holder.redDot.setVisibility(View.GONE);
                }
            }

            // Maps the emergency string to a number first, so any value other than "0" to "3"
            // falls to the default case.
            String emergency = json.optString("emergency");
            int e = -1;
            switch(emergency) {
                case "0":
                    e = 0;
                    break;
                case "1":
                    e = 1;
                    break;
                case "2":
                    e = 2;
                    break;
                case "3":
                    e = 3;
                    break;
            }

            switch(e) {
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
                // Clears the icon so a recycled row does not keep the previous row's image.
                default:
                    holder.stateImage.setImageDrawable(null);
                    break;
            }

            return convertView;
        }

        class DetailHolder {
            private TextView codeText,nameText,creatorText,timeText;
            private ImageView stateImage,redDot;

            public DetailHolder(View view) {
                codeText = view.findViewById(R.id.codeTextView);
                nameText = view.findViewById(R.id.nameTextView);
                creatorText = view.findViewById(R.id.tichurenTextView);
                stateImage = view.findViewById(R.id.stateImageView);
                timeText = view.findViewById(R.id.timeTextView);
                redDot = view.findViewById(R.id.redpotImageView);
            }
        }
    }

    /**
     * Lists batchArray by name for the batch picker; the item id is simply the position.
     */
    public class BatchAdapter extends BaseAdapter {
        @Override public int getCount() {
            return batchArray.length();
        }
        @Override public Object getItem(int position) {
            JSONObject json = null;
            try {
                json = batchArray.getJSONObject(position);
            } catch (Exception e){
                e.printStackTrace();
            }
            return json;
        }
        @Override public long getItemId(int position) {
            return position;
        }
        /**
         * Same holder reuse as DetailAdapter; each row shows only the batch name.
         */
        @Override public View getView(int position, View convertView, ViewGroup parent) {
            BatchHolder holder;
            if(convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_textxx, null, false);
                holder = new BatchHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (BatchHolder) convertView.getTag();
            }

            JSONObject json = batchArray.optJSONObject(position);
            holder.nameText.setText(json.optString("name"));

            return convertView;
        }

        class BatchHolder {
            private TextView nameText;

            public BatchHolder(View view) {
                nameText = view.findViewById(R.id.nameTextView);
            }
        }
    }

    /**
     * The order matters: initList creates the list, adapter and reminder view that the menu
     * listener uses, and initSearchPopup creates the filter widgets that loadList reads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stjc_sg);
        initTitle();
        initList();
        initMenu();
        initSearchPopup();
    }

    /**
     * Refreshes the counts and the list each time the activity comes to the foreground, including
     * the first start and the return from a detail screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadCounts();
        scrollToTop();
    }

    private int selectedIndex = -1;
    /**
     * Filters sent by the last refresh; a load-more copies them and changes only pageNo, so later
     * pages keep the refresh's filters even after the panel is reset.
     */
    private Map<String,String> lastParams;
    private View anchorView;//点击的那个view
}
