/*
 * An Android screen that lists safe and civilized construction work items for the current project
 * in two tabs. It pages the list from "wm/jsWorkList" and shows per-tab counts from
 * "wm/sgWorkCount". A slide-in search panel collects filters: a batch picked from a second popup,
 * a stage spread over two radio groups, an emergency choice and three text fields. resetList puts
 * the pull list into start mode and triggers a refresh, which runs WorkListTask and then
 * loadWorkList. Successful refresh responses are cached per tab, and when no network is available
 * the cached list and counts are shown instead, with pulling disabled.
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
import com.fenvirex.cache.DataCache;
import com.fenvirex.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安全文明施工-建设方工作台
 */
public class WmaqsgJSActivity extends Activity {

    /**
     * Shows the load failure or timeout state over the list; clicking it in state 2 or 3 reloads
     * through resetList.
     */
    FriendlyReminderView reminderView;
    /**
     * Two-tab selector; its selectedIndex (0 or 1) picks the "state" sent to the server and the
     * cache key used.
     */
    LMMenuView menuView;

    private PullToRefreshListView pullRefreshListView;
    private WorkItemAdapter workAdapter;
    /**
     * Rows shown by WorkItemAdapter; a refresh replaces the whole array, while a next-page load
     * appends to it.
     */
    private JSONArray workItems=new JSONArray();
    /**
     * Last page number loaded without error: a refresh sets it to 0 and each next-page success
     * adds one, so the next request asks for pageIndex + 1.
     */
    private int pageIndex=0;

    private PopupWindow searchPopup=null;//搜索框
    private Button batchButton;
    private EditText contentEdit,codeEdit,problemEdit;
    /**
     * Stage buttons span primaryGroup and secondaryGroup; each button's check listener clears the
     * other group so only one stage is checked across both, and emergencyGroup's tag carries its
     * chosen code.
     */
    private RadioGroup primaryGroup,secondaryGroup,emergencyGroup;
    private RadioButton foundationRadio,mainStructureRadio,decorationRadio,untypedRadio,urgentRadio,hazardRadio;
    private Button findButton,clearButton;//查询
    private PopupWindow batchPopup=null;//批次popup
    private ListView batchListView;
    private BatchAdapter batchAdapter;
    /**
     * Batch entries for the batch picker; loadBatchList replaces the array and BatchAdapter reads
     * it on each getCount and getView.
     */
    private JSONArray batchList=new JSONArray();
    //施工阶段筛选条件
    private String stage;
    //最近一次刷新的查询条件
    private Map<String,String> lastQuery;

    private int selectedIndex = -1;
    /**
     * View last clicked on the title's right side, which is the only path shown that opens the
     * search panel, so it is set before the batch button inside that panel can use it as the
     * drop-down anchor.
     */
    private View anchorView;

    /**
     * The left side closes the screen; the right side toggles the search panel, which
     * initSearchPopup must have created by the time the user can click.
     */
    private void initTitleBar(){
        LMTitleView lMTitleView=(LMTitleView)findViewById(R.id.lMTitleView);
        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        lMTitleView.setRightTextViewName("查询");
        lMTitleView.setRightRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断弹出框是否存在
                if (searchPopup.isShowing()) {
                    searchPopup.dismiss();
                } else {
                    // Dims the activity window to half alpha while the panel is open; the panel's
                    // dismiss listener restores alpha 1.
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 0.5f;
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    getWindow().setAttributes(lp);
                    LayoutInflater inflater = getLayoutInflater();
                    View popview=view;
                    // Shown at the right edge with a 75-pixel vertical offset; the panel's height
                    // was set to MATCH_PARENT when it was created.
                    searchPopup.showAtLocation(popview, Gravity.RIGHT, 0, 75);
                }
                anchorView=view;
            }
        });
    }

    /**
     * Both tab labels start at zero until loadWorkCount fills them in.
     */
    private void initMenu(){
        menuView=(LMMenuView)findViewById(R.id.lmMenuView);
        menuView.setaButtonText("待完成(0)");
        menuView.setbButtonText("已完成(0)");
        menuView.setOnListener(new LMMenuView.OnMenuSelectListener() {
            @Override
            public void onSelected(int i) {
                // Online, switching tabs reloads through the normal refresh path; offline, the
                // selected tab's cached list is shown directly.
                if(NetworkUtil.isNetworkAvailable(WmaqsgJSActivity.this)){
                    resetList();
                }else{
                    // The same cache fallback as the offline branch of loadWorkList: key
                    // "wmaqlistJS3" for tab 0 and "wmaqlistJS4" for the other tab.
                    if(menuView.selectedIndex==0){//待处理
                        try {
                            String str=DataCache.getInstance(WmaqsgJSActivity.this).get("wmaqlistJS3").toString();
                            // A cached string shorter than 15 characters is treated as holding no
                            // list, so the failure message is shown and workItems keeps its
                            // current contents.
                            if(str.length()<15){
                                reminderView.setFriendlyReminderStateFailure("连接超时");
                                workAdapter.notifyDataSetChanged();
                            }else{
                                reminderView.hide();
                                JSONArray array=new JSONArray(str);
                                workItems=array;
                                workAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{//已处理
                        try {
                            String str=DataCache.getInstance(WmaqsgJSActivity.this).get("wmaqlistJS4").toString();
                            if(str.length()<15){
                                reminderView.setFriendlyReminderStateFailure("连接超时");
                                workAdapter.notifyDataSetChanged();
                            }else{
                                reminderView.hide();
                                JSONArray array=new JSONArray(str);
                                workItems=array;
                                workAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Pulling is turned off while offline; the next successful online load sets
                    // the mode back to BOTH.
                    pullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    reminderView.setEnabled(false);
                }
            }
        });
    }

    /**
     * Builds the query, or reuses the last refresh's query for the next page, and posts it. On
     * success it replaces or extends workItems and clears the search inputs; on error it reports
     * through the reminder view or a toast. Without a network it loads the selected tab's cached
     * list instead.
     */
    private void loadWorkList(){
        // The tab is captured before the asynchronous request, so the callback caches under that
        // tab's key and can tell whether the user switched tabs while waiting.
        final int menuIndex=menuView.selectedIndex;
        if(NetworkUtil.isNetworkAvailable(this)){
            // Only a pull from the start counts as a refresh (page 0); any other current mode is
            // handled as loading the next page.
            final boolean isRefresh=pullRefreshListView.getCurrentMode()== PullToRefreshBase.Mode.PULL_FROM_START;
            int pageNo=0;
            if(isRefresh){
                pageNo=0;
            }else{
                pageNo=pageIndex+1;
            }
            Map<String,String> map=new HashMap<String, String>();
            // Page numbers are sent as strings, for example "0" on a refresh, or "3" when
            // pageIndex is 2.
            map.put("pageNo",pageNo+"");
            map.put("projectId", LMApplication.appKey);
            // Tab index 0 sends state "2"; any other index sends "4".
            map.put("state",menuView.selectedIndex==0?"2":"4");
            map.put("content", contentEdit.getText().toString());
            // A missing tag sends an empty batchId; the clear actions set the tag to "", which
            // sends the same empty value.
            if(batchButton.getTag()==null) map.put("batchId","");
            else map.put("batchId",batchButton.getTag()+"");
            if(stage==null)  map.put("stage","");
            else map.put("stage",stage);
            // The tag holds "0" or "1" from the emergency listener; it is set back to null on
            // clear, because clearCheck does not change it.
            if(emergencyGroup.getTag()==null){
                map.put("emergency","");
            }else{
                map.put("emergency",emergencyGroup.getTag()+"");
            }
            map.put("code",codeEdit.getText().toString());
            map.put("problem",problemEdit.getText().toString());
            // A refresh records its own filters. A next-page request copies them and changes only
            // pageNo, because the filter inputs were cleared after the previous success and would
            // otherwise send empty filters. Example: a refresh with content "A" stores {pageNo 0,
            // content A}; the next pull-up sends {pageNo 1, content A}. With no stored query, the
            // newly built map is used.
            if(isRefresh){
                lastQuery=map;
            }else if(lastQuery!=null){
                map=new HashMap<String, String>(lastQuery);
                map.put("pageNo",pageNo+"");
            }

            // The response callback receives a status code; this code parses status 1 as the list
            // body and reports 2 and 3 as errors.
            HttpRequest.request(this, "文明安全施工建设方列表", "wm/jsWorkList", map, null, new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(int statusCode, String responseString) {
                    // The pull animation is ended first, whatever the outcome, so the list never
                    // stays stuck in its refreshing state.
                    pullRefreshListView.onRefreshComplete();
                    switch (statusCode){
                        case 1:{
                            reminderView.hide();
                            try{
                                // A body that is not a JSON array is caught below, and then
                                // neither workItems nor the search inputs change.
                                JSONArray array=new JSONArray(responseString);
                                // Only refresh responses are cached, so the offline view always
                                // shows the first page of the last refresh for that tab.
                                if(isRefresh){
                                    pageIndex=0;
                                    workItems=array;
                                    if(menuIndex==0){//待处理
                                        // Stored under the tab captured when the request was made,
                                        // not the tab selected now.
                                        DataCache.getInstance(WmaqsgJSActivity.this).put("wmaqlistJS3",responseString.toString());
                                    }else{//已处理
                                        DataCache.getInstance(WmaqsgJSActivity.this).put("wmaqlistJS4",responseString.toString());
                                    }
                                }else{
                                    // pageIndex rises only after a page arrives; a failed page
                                    // leaves it unchanged, so the next pull-up asks for the same
                                    // page again.
                                    pageIndex++;
                                    for(int i=0;i<array.length();i++){
                                        workItems.put(array.getJSONObject(i));
                                    }
                                }
                                //清空所有条件
                                codeEdit.setHint("请输入编号");
                                // After each successful load the search inputs are reset to their
                                // blank state; later pages still use the filters through
                                // lastQuery.
                                codeEdit.setText("");
                                batchButton.setText("请选择批次");
                                problemEdit.setText("");
                                problemEdit.setHint("请输入问题描述");
                                batchButton.setTag("");
                                contentEdit.setText("");
                                contentEdit.setHint("请输入名称关键字");
                                primaryGroup.clearCheck();
                                secondaryGroup.clearCheck();
                                emergencyGroup.clearCheck();
                                stage="";
                                // Cleared by hand because clearCheck above does not change the tag
                                // the emergency listener set.
                                emergencyGroup.setTag(null);
                                workAdapter.notifyDataSetChanged();
                            }catch(JSONException ex){
                                ex.printStackTrace();
                            }
                            break;
                        }
                        // On a refresh, errors replace the list area through the reminder view;
                        // when loading a next page they appear only as a toast, so the rows
                        // already shown stay visible.
                        case 2: {
                            if(isRefresh){
                                reminderView.setFriendlyReminderStateFailure(responseString);
                            }
                            else{
                                LMApplication.showToast(WmaqsgJSActivity.this, responseString);
                            }
                            break;
                        }
                        case 3: {
                            if(isRefresh){
                                reminderView.setFriendlyReminderStateOvertime(responseString);
                            }
                            else{
                                LMApplication.showToast(WmaqsgJSActivity.this, responseString);
                            }
                            break;
                        }
                    }
                    // Puts back both pull directions, since resetList narrowed the mode to
                    // PULL_FROM_START to mark the request as a refresh.
                    pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    // If the tab changed while the request was in flight, the result above went to
                    // the old tab's cache and list, so the new tab is refreshed now.
                    if(menuView.selectedIndex!=menuIndex){
                        resetList();
                    }
                }
            });
        }else{
            // Offline fallback: the cached first page of the selected tab replaces workItems.
            if(menuView.selectedIndex==0){//待处理
                try {
                    String str=DataCache.getInstance(WmaqsgJSActivity.this).get("wmaqlistJS3").toString();
                    // Below 15 characters the cache is treated as empty and a timeout message is
                    // shown instead.
                    if(str.length()<15){
                        reminderView.setFriendlyReminderStateFailure("连接超时");
                        workAdapter.notifyDataSetChanged();
                    }else{
                        reminderView.hide();
                        JSONArray array=new JSONArray(str);
                        workItems=array;
                        workAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{//已处理
                try {
                    String str=DataCache.getInstance(WmaqsgJSActivity.this).get("wmaqlistJS4").toString();
                    if(str.length()<15){
                        reminderView.setFriendlyReminderStateFailure("连接超时");
                        workAdapter.notifyDataSetChanged();
                    }else{
                        reminderView.hide();
                        JSONArray array=new JSONArray(str);
                        workItems=array;
                        workAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The refresh animation started by resetList is ended here, because no network
            // callback will run to end it.
            pullRefreshListView.onRefreshComplete();
            pullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            reminderView.setEnabled(false);
        }
    }

    /**
     * Online, the counts come from the response's "dwc" and "ywc" fields and the raw body is
     * cached; offline, the same fields are read from the cached body.
     */
    private void loadWorkCount(){
        if(NetworkUtil.isNetworkAvailable(this)){
            Map<String,String> map=new HashMap<String, String>();
            map.put("projectId", LMApplication.appKey);
            HttpRequest.request(this, "文明安全施工施工方工作台列表计数", "wm/sgWorkCount", map, null, new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(int statusCode, String responseString) {
                    switch (statusCode){
                        case 1:{
                            try{
                                JSONObject jsonObject=new JSONObject(responseString);
                                // optString gives an empty string for a missing field, so a label
                                // can read "待完成()".
                                menuView.setaButtonText("待完成("+jsonObject.optString("dwc")+")");
                                menuView.setbButtonText("已完成("+jsonObject.optString("ywc")+")");
                                // Cached only after the body parsed as a JSON object, so the
                                // offline branch reads the last body that parsed.
                                DataCache.getInstance(WmaqsgJSActivity.this).put("wmaqmenuJS",responseString.toString());
                            }catch(JSONException ex){
                                ex.printStackTrace();
                            }
                            break;
                        }
                        case 2: {
                            LMApplication.showToast(WmaqsgJSActivity.this,responseString);
                            break;
                        }
                        case 3: {
                            LMApplication.showToast(WmaqsgJSActivity.this,responseString);
                            break;
                        }
                    }
                }
            });
        }else{
            // A cached value that is not valid JSON is caught below, and the labels keep their
            // current text.
            String str=DataCache.getInstance(WmaqsgJSActivity.this).get("wmaqmenuJS");
            try{
                JSONObject jsonObject=new JSONObject(str);
                menuView.setaButtonText("待完成("+jsonObject.optString("dwc")+")");
                menuView.setbButtonText("已完成("+jsonObject.optString("ywc")+")");
            }catch(JSONException ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds the batch picker popup around a plain ListView fed by batchAdapter; a row click
     * writes the batch name and id onto batchButton.
     */
    private void initBatchPopup() {
        View view = getLayoutInflater().inflate(R.layout.cell_listviewxx, null);
        batchAdapter = new BatchAdapter();
        batchListView = (ListView) view.findViewById(R.id.listView);
        batchListView.setAdapter(batchAdapter);
        //新建PopupWindow
        batchPopup = new PopupWindow(view,  WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,true);
        batchPopup.setOutsideTouchable(true);//触摸窗口外，可关闭
        // PopupWindow handles outside-touch dismissal through its background, so an empty
        // BitmapDrawable is set for setOutsideTouchable to take effect.
        batchPopup.setBackgroundDrawable(new BitmapDrawable());
        batchPopup.setFocusable(true);
        batchPopup.setTouchable(true);
        batchPopup.setContentView(view);
        //设置每条的点击事件
        batchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The name becomes the button text and the id becomes the tag that loadWorkList
                // sends as batchId.
                JSONObject object=batchList.optJSONObject(position);
                batchButton.setText(object.optString("name"));
                batchButton.setTag(object.optString("id"));
                batchPopup.dismiss();
            }
        });
    }

    //获取批次列表数据
    private void loadBatchList(){
        // Requests the project's batches with type "2"; only status 1 is handled, so on other
        // statuses the picker keeps the batches it already has.
        Map<String,String> map=new HashMap<String, String>();
        map.put("type","2");
        map.put("projectId", LMApplication.appKey);
        HttpRequest.request(this, "批次列表", "app/batchList", map, null, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(int statusCode, String responseString) {
                switch (statusCode){
                    case 1:{
                        try{
                            JSONArray array=new JSONArray(responseString);
                            // Replaces the whole array; a body that does not parse as a JSON array
                            // leaves batchList unchanged.
                            batchList=array;
                        }catch(JSONException ex){
                            ex.printStackTrace();
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * Must run before initMenu and resetList, since both use pullRefreshListView and reminderView,
     * which are created here.
     */
    public void initListView(){
        workAdapter= new WorkItemAdapter();
        pullRefreshListView=(PullToRefreshListView)findViewById(R.id.pullToRefreshListView);
        pullRefreshListView.setAdapter(workAdapter);
        // BOTH allows pulling down to refresh and pulling up for the next page; loadWorkList tells
        // them apart by the current mode.
        pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        //item单击事件
        pullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row object is taken through the parent's adapter, and only its "id" is
                // passed to the details screen as the "data" extra.
                JSONObject jsonObject=(JSONObject)parent.getAdapter().getItem(position);
                Intent intent=new Intent(WmaqsgJSActivity.this,WmaqsgDetailsActivity.class);
                intent.putExtra("data",jsonObject.optString("id"));
                startActivity(intent);
            }
        });
        //刷新事件
        pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Every pull, including the one started by resetList, goes through WorkListTask to
                // loadWorkList.
                new WorkListTask().execute();
            }
        });
        //重新刷新事件
        reminderView=(FriendlyReminderView)findViewById(R.id.friendlyReminderView);
        reminderView.setOnListener(new FriendlyReminderView.OnReminderListener() {
            @Override
            public void onReminderClick(int friendlyReminderState) {
                // States 2 and 3 both reload the list; a click in any other state is ignored.
                switch (friendlyReminderState){
                    case 2:
                    case 3:{
                        resetList();
                        break;
                    }
                }
            }
        });
    }

    //新增文明安全施工
    public void addWenTiButtonClick(View view){
        // Its public View-taking signature matches what an XML onClick handler requires; it opens
        // the add screen without extras.
        Intent intent=new Intent(this,WmaqsgAddActivity.class);
        startActivity(intent);
    }

    //刷新
    public void resetList(){
        // Scrolls to the top, forces start mode so loadWorkList treats the request as a refresh,
        // then starts refreshing, which calls onRefresh.
        pullRefreshListView.getRefreshableView().setSelection(0);
        pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Passing false starts the refresh without the scroll animation; the refresh listener
        // still fires and runs WorkListTask.
        pullRefreshListView.setRefreshing(false);
    }

    /**
     * Creates the search panel, starts fetching batches, builds the batch picker and wires every
     * filter control. It must run before the first resetList in onResume, because loadWorkList
     * reads these views.
     */
    protected void initSearchPopup() {
        // 用于PopupWindow的View
        View contentViewLeft = getLayoutInflater().inflate(R.layout.activity_wm_search, null);
        // 创建PopupWindow对象
        searchPopup = new PopupWindow(contentViewLeft, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置动画
        searchPopup.setAnimationStyle(R.style.AnimationRightFade);
        // An opaque white background is set so the full-height panel covers what lies beneath it.
        searchPopup.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        searchPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        searchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Any dismissal, whether from the back arrow, the find button or the title toggle,
                // restores full window alpha.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        searchPopup.setFocusable(true);
        searchPopup.setTouchable(true);
        //拉取批次列表
        loadBatchList();
        //初始化批次弹窗
        initBatchPopup();
        //获取字段并赋值
        //条件
        LMTitleView lmTitleView = (LMTitleView) contentViewLeft.findViewById(R.id.lMTitleView);
        lmTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lmTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchPopup.dismiss();
            }
        });
        //批次
        batchButton = (Button) contentViewLeft.findViewById(R.id.piciEditText);
        // Toggles the batch picker below anchorView with a 420-pixel vertical offset; any
        // exception while showing it is caught and only printed.
        batchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if (batchPopup.isShowing()) {
                        batchPopup.dismiss();
                    } else {
                        batchPopup.showAsDropDown(anchorView, 0, 420);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        contentEdit = (EditText) contentViewLeft.findViewById(R.id.jcnrEditText);
        codeEdit=(EditText)contentViewLeft.findViewById(R.id.codeEditText);
        problemEdit=(EditText)contentViewLeft.findViewById(R.id.wtmsEditText);
        findButton = (Button) contentViewLeft.findViewById(R.id.findButton);
        clearButton = (Button) contentViewLeft.findViewById(R.id.clearButton);
        primaryGroup = (RadioGroup) contentViewLeft.findViewById(R.id.qyRadioGroup1);
        secondaryGroup = (RadioGroup) contentViewLeft.findViewById(R.id.qyRadioGroup2);
        emergencyGroup = (RadioGroup) contentViewLeft.findViewById(R.id.emergRadioGroup);
        untypedRadio = (RadioButton) contentViewLeft.findViewById(R.id.untypeRadioButton);
        foundationRadio = (RadioButton) contentViewLeft.findViewById(R.id.ggyyRadioButton);
        mainStructureRadio = (RadioButton) contentViewLeft.findViewById(R.id.hnqqRadioButton);
        decorationRadio = (RadioButton) contentViewLeft.findViewById(R.id.ldyyRadioButton);
        urgentRadio=(RadioButton)contentViewLeft.findViewById(R.id.yjdhRadioButton);
        hazardRadio=(RadioButton)contentViewLeft.findViewById(R.id.yhdjRadioButton);
        // Only the two emergency buttons set a tag; clearCheck passes -1, which matches no case,
        // so the tag keeps its old value until it is nulled by hand.
        emergencyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId){
                    case R.id.yjdhRadioButton:{
                        // The urgent button sends emergency "0" and the hazard button sends "1".
                        emergencyGroup.setTag("0");
                        break;
                    }
                    case R.id.yhdjRadioButton:{
                        emergencyGroup.setTag("1");
                        break;
                    }
                }
            }
        });
        // Each stage listener returns on uncheck, so the clearCheck it calls on the other group
        // cannot overwrite stage through that group's listener.
        foundationRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked) return;
                secondaryGroup.clearCheck();
                stage="地基基础阶段";
            }
        });
        mainStructureRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked) return;
                secondaryGroup.clearCheck();
                stage="主体阶段";
            }
        });
        decorationRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked) return;
                primaryGroup.clearCheck();
                stage="装饰装修阶段";
            }
        });
        // Choosing the untyped button sets stage to an empty string, which loadWorkList sends like
        // having no stage.
        untypedRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked) return;
                primaryGroup.clearCheck();
                stage="";
            }
        });
        //清空按钮
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清空所有条件
                codeEdit.setHint("请输入编号");
                // Clears the inputs only; the list is not reloaded until find is pressed or a
                // refresh happens.
                codeEdit.setText("");
                batchButton.setText("请选择批次");
                problemEdit.setText("");
                problemEdit.setHint("请输入问题描述");
                batchButton.setTag("");
                contentEdit.setText("");
                contentEdit.setHint("请输入名称关键字");
                primaryGroup.clearCheck();
                secondaryGroup.clearCheck();
                emergencyGroup.clearCheck();
                stage="";
                // Set to null because clearCheck does not reset the tag, just as after a
                // successful load.
                emergencyGroup.setTag(null);
            }
        });
        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads as a refresh, so the current filters become lastQuery, then closes the
                // panel.
                resetList();
                searchPopup.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wmaqsg_js);
        // The order matters: the menu and search setup use views found by the earlier steps, and
        // all of them must exist before onResume runs.
        initTitleBar();
        initListView();
        initMenu();
        initSearchPopup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so counts and page 0 are reloaded, for example after
        // adding an item.
        loadWorkCount();
        resetList();
    }


    /**
     * Its background step only sleeps for zero milliseconds and returns null. onPostExecute then
     * calls loadWorkList on the UI thread, after the pull listener has returned.
     */
    private class WorkListTask extends AsyncTask<Void, Void, String[]> {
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
            // loadWorkList touches views and starts its own asynchronous request, so it runs here
            // on the UI thread rather than in doInBackground.
            loadWorkList();
            super.onPostExecute(result);
        }
    }

    //批次适配器
    public class BatchAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // Reads the current batchList field, so a replacement by loadBatchList is picked up on
            // the next count.
            return batchList.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject object=null;
            try{
                object=batchList.getJSONObject(position);
            }catch(Exception ex){
                ex.printStackTrace();
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled through a holder kept in the view's tag, so findViewById runs
            // once for each inflated row.
            BatchViewHolder viewHolder=null;
            if(convertView==null){
                LayoutInflater inflater=LayoutInflater.from(parent.getContext());
                convertView=inflater.inflate(R.layout.cell_textxx,null,false);
                viewHolder=new BatchViewHolder(convertView);
                convertView.setTag(viewHolder);
            }else {
                viewHolder=(BatchViewHolder)convertView.getTag();
            }
            //获取当前数据
            JSONObject jsonObject=batchList.optJSONObject(position);
            // optString gives an empty name for a missing field, so such a batch shows a blank
            // row.
            viewHolder.nameText.setText (jsonObject.optString("name"));//设置文本内容
            return convertView;
        }

        //自定义ViewHolder
        class BatchViewHolder {
            private TextView nameText;
            public BatchViewHolder(View view){
                nameText=(TextView)view.findViewById(R.id.nameTextView);
            }
        }
    }

    /**
     * Binds each workItems object to a row: code, content, proposer and date, plus a marker image
     * and an emergency icon.
     */
    public class WorkItemAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return workItems.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject object=null;
            try{
                object=workItems.getJSONObject(position);
            }catch(Exception ex){
                ex.printStackTrace();
            }
            return object;
        }
        @Override
        public long getItemId(int position) {
            // Returns 0 for every row; the click handler does not use ids, because it reads the
            // row object.
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WorkItemViewHolder viewHolder=null;
            // Same holder pattern as BatchAdapter; every field is set on each bind, because
            // recycled rows keep the values of their previous item.
            if(convertView==null){
                LayoutInflater inflater=LayoutInflater.from(parent.getContext());
                convertView=inflater.inflate(R.layout.cell_stjc,null,false);
                viewHolder=new WorkItemViewHolder(convertView);
                convertView.setTag(viewHolder);
            }else{
                viewHolder=(WorkItemViewHolder)convertView.getTag();
            }
            //获取当前数据
            JSONObject jsonObject=workItems.optJSONObject(position);
            viewHolder.codeText.setText(jsonObject.optString("code"));//编号
            viewHolder.nameText.setText(jsonObject.optString("checkContent"));//问题描述
            viewHolder.contractorText.setText(jsonObject.optString("clientname"));//提出人
            viewHolder.timeText.setText(jsonObject.optString("date"));//提出时间
            //是否被标记
            String[] redSpotArray=jsonObject.optString("redSpot").split(",");
            // The row's "redSpot" field is split on commas, and the marker is shown if any entry
            // equals LMApplication.reportTitle. Example: "a,b" with title "b" hides the marker on
            // "a", then shows it on "b" and stops. The split always yields at least one entry, so
            // the marker's visibility is set on every bind.
            for(int i=0;i<redSpotArray.length;i++){
                if(redSpotArray[i].equals(LMApplication.reportTitle)){
                    viewHolder.redSpotImage.setVisibility(View.VISIBLE);
                    break;
                }else{
                    viewHolder.redSpotImage.setVisibility(View.GONE);
                }
            }
            //紧急程度
            String numberString=jsonObject.optString("emergency");
            // The emergency field is read as a string and mapped to an int; any value other than
            // "0" to "3" stays -1.
            int number=-1;
            switch (numberString){
                case "0":{
                    number=0;
                    break;
                }
                case "1":{
                    number=1;
                    break;
                }
                case "2":{
                    number=2;
                    break;
                }
                case "3":{
                    number=3;
                    break;
                }
            }
            // The icons are not in numeric order: 0 uses jjqk1, 1 uses jjqk3, 2 uses jjqk2 and 3
            // uses jjqk0.
            switch (number){
                case 0:{
                    viewHolder.stateImage.setImageResource(R.mipmap.jjqk1);
                    break;
                }
                case 1:{
                    viewHolder.stateImage.setImageResource(R.mipmap.jjqk3);
                    break;
                }
                case 2:{
                    viewHolder.stateImage.setImageResource(R.mipmap.jjqk2);
                    break;
                }
                case 3:{
                    viewHolder.stateImage.setImageResource(R.mipmap.jjqk0);
                    break;
                }
                default:{
                    // An unknown value clears the icon, so a recycled row does not keep the
                    // previous item's icon.
                    viewHolder.stateImage.setImageDrawable(null);
                    break;
                }
            }
            return convertView;
        }
        //自定义ViewHolder
        class WorkItemViewHolder {
            private TextView codeText;
            private TextView nameText;
            private TextView contractorText;
            private ImageView stateImage;
            private TextView timeText;
            private ImageView redSpotImage;
            /**
             * Looks up the six views of one cell_stjc row once; getView reuses the holder through
             * the view's tag.
             */
            public WorkItemViewHolder(View view){
                codeText=(TextView)view.findViewById(R.id.codeTextView);
                nameText=(TextView)view.findViewById(R.id.nameTextView);
                contractorText=(TextView)view.findViewById(R.id.tichurenTextView);
                stateImage=(ImageView)view.findViewById(R.id.stateImageView);
                timeText=(TextView)view.findViewById(R.id.timeTextView);
                redSpotImage=(ImageView)view.findViewById(R.id.redpotImageView);
            }
        }
    }


}
