/*
 * Shows the current project's paged list from material/sgProblemList under two menu tabs, with
 * pull-down refresh, pull-up paging and an offline fallback to each tab's cached first page.
 * onResume, tab switches and reminder retries call resetList, which scrolls to the top and puts
 * the list into refreshing in pull-from-start mode. A pull gesture fires the refresh listener,
 * which runs a LoadTask whose onPostExecute calls loadList on the main thread. loadList uses the
 * list's current mode to choose between a refresh and the next page, then fills the shared items
 * array that ItemAdapter renders. items, pageIndex and currentMode are shared by the request
 * callback, the tab listener and the row click handler.
 */
package com.QuavoDex;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.PellaRa.ClysDetailsActivity;
import com.PellaRa.SbysDetailsActivity;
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

/**
 * 材料验收问题中心
 */
public class WclysActivity  extends Activity {

    /**
     * Tab bar; its selectedIndex (0 or 1) chooses the state parameter sent, the cache key and the
     * details screen.
     */
    LMMenuView menuView;
    FriendlyReminderView reminderView;
    private PullToRefreshListView listView;
    private ItemAdapter adapter;
    /**
     * The adapter's only data. A refresh or cache read replaces it, and a later page is appended
     * to it.
     */
    private JSONArray items=new JSONArray();
    /**
     * Number of the last page merged into items; it advances only after a page reply parses.
     */
    private  int pageIndex=0;
    /**
     * Tab (0 material, 1 equipment) of the last request sent or cache read; item clicks use it to
     * choose the details screen.
     */
    int currentMode=0;
    private void initTitle(){
        LMTitleView titleView=(LMTitleView)findViewById(R.id.lMTitleView);
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //初始化listView视图
    private void initList(){
        adapter=new ItemAdapter();
        listView=(PullToRefreshListView)findViewById(R.id.pullToRefreshListView);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's JSON object supplies id and state to the details screen, and
                // currentMode picks which details screen opens.
                JSONObject jsonObject = (JSONObject) parent.getAdapter().getItem(position);
                //材料验收跳转详情
                if (currentMode==0){
                    Intent cl = new Intent(WclysActivity.this, ClysDetailsActivity.class);
                    cl.putExtra("data", jsonObject.optString("id"));
                    cl.putExtra("state", jsonObject.optString("state"));
                    startActivity(cl);
                }
                //设备验收跳转详情
                else {
                    Intent sb = new Intent(WclysActivity.this, SbysDetailsActivity.class);
                    sb.putExtra("data", jsonObject.optString("id"));
                    sb.putExtra("state", jsonObject.optString("state"));
                    // way is passed on unchanged from the Intent that opened this screen; the home
                    // screen sets it to "0".
                    sb.putExtra("way", getIntent().getStringExtra("way"));
                    startActivity(sb);
                }
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Every pull, in either direction, runs a LoadTask, whose onPostExecute then calls
                // loadList on the main thread.
                new LoadTask().execute();
            }
        });

        reminderView=(FriendlyReminderView)findViewById(R.id.friendlyReminderView);
        reminderView.setOnListener(new FriendlyReminderView.OnReminderListener() {
            @Override
            public void onReminderClick(int state) {
                // Only reminder states 2 and 3 start a reload through resetList; other states are
                // ignored.
                switch (state){
                    case 2:
                    case 3:
                        resetList();
                        break;
                }
            }
        });
    }
    //加载列表
    private void loadList(){
        // _mode holds the tab as it was when the request was sent. The callback uses it to pick
        // the cache key and to notice a tab change while the request was pending.
        final int _mode=menuView.selectedIndex;
        if (NetworkUtil.isNetworkAvailable(this)){
            // The list's current mode decides refresh or next page. PULL_FROM_START, from a
            // pull-down or resetList, requests page 0; anything else requests pageIndex+1.
            // Example: after a refresh pageIndex is 0, so a pull-up asks for page 1, and success
            // sets pageIndex to 1. A failed pull-up leaves it at 0, so the next pull-up asks for
            // page 1 again.
            final boolean refresh=listView.getCurrentMode()== PullToRefreshBase.Mode.PULL_FROM_START;
            final int pageNo=refresh ?0:pageIndex+1;
            currentMode=_mode;
            Map<String,String>params=new HashMap<String,String>();
            params.put("pageNo",pageNo+"");
            params.put("projectId",LMApplication.appKey);
            // state follows the tab ("0" or "1"), so each tab reads a different server list.
            params.put("state",menuView.selectedIndex==0?"0":"1");

            HttpRequest.request(this, "材料施工方问题中心列表", "material/sgProblemList", params, null, new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(int code, String jsonString) {
                    // Runs first for every reply code, so the refresh indicator stops even on
                    // failure.
                    listView.onRefreshComplete();
                    switch (code){
                        case 1:
                            reminderView.hide();
                            try {
                                JSONArray jsonArray = new JSONArray(jsonString);
                                // A refresh replaces items and caches the raw reply for its tab:
                                // wclyslist3 for tab 0, wclyslist4 for tab 1. Only page 0 is ever
                                // cached, so an offline read shows only the first page.
                                if (refresh) {
                                    pageIndex = 0;
                                    items = jsonArray;
                                    if (_mode == 0) {
                                        DataCache.getInstance(WclysActivity.this).put("wclyslist3", jsonString.toString());
                                    } else {
                                        DataCache.getInstance(WclysActivity.this).put("wclyslist4", jsonString.toString());
                                    }
                                } else {
                                    // pageIndex advances before the rows are appended one by one,
                                    // so an empty page still moves it forward.
                                    pageIndex++;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        items.put(jsonArray.getJSONObject(i));
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                // A body that is not a JSON array is only logged, and items and
                                // pageIndex keep their previous values.
                                e.printStackTrace();
                            }

                            break;
                        case 2:

                            // On failure this tab's cached list is kept, so a later offline read
                            // gets the last list.
                            // A failed refresh shows the message in the reminder view. A failed
                            // page load only toasts and keeps the current items.
                            if (refresh)
                                reminderView.setFriendlyReminderStateFailure(jsonString);
                            else
                                LMApplication.showToast(WclysActivity.this, jsonString);
                            break;
                        case 3:
                            if (refresh)
                                reminderView.setFriendlyReminderStateOvertime(jsonString);
                            else
                                LMApplication.showToast(WclysActivity.this, jsonString);
                            break;
                    }
                    // Mode returns to BOTH after every reply so both pull directions work again.
                    // If the tab changed while the request was pending, resetList starts a reload
                    // for the newly selected tab.
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                    if (menuView.selectedIndex!= _mode)
                        resetList();
                }
            });
        }else {
            // Offline branch: the refresh indicator stops and the selected tab's cached first page
            // is shown instead of a request.
            listView.onRefreshComplete();
            currentMode=_mode;
            //无网络时读取缓存
            if (menuView.selectedIndex==0){
                try {
                    String json= DataCache.getInstance(this).get("wclyslist3").toString();
                    // A cached string shorter than 15 characters counts as no usable list. The
                    // reminder shows a failure and items keeps its previous rows.
                    if (json.length()<15){
                        reminderView.setFriendlyReminderStateFailure("连接超时");
                        adapter.notifyDataSetChanged();
                    }else {
                        reminderView.hide();
                        items=new JSONArray(json);
                        adapter.notifyDataSetChanged();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }else{
                try {
                    String json= DataCache.getInstance(this).get("wclyslist4").toString();
                    if (json.length()<15){
                        reminderView.setFriendlyReminderStateFailure("连接超时");
                        adapter.notifyDataSetChanged();
                    }else {
                        reminderView.hide();
                        items=new JSONArray(json);
                        adapter.notifyDataSetChanged();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
            // With pulling and the reminder disabled, no further load starts from a gesture until
            // resetList changes the mode again, for example on the next onResume.
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
            reminderView.setEnabled(false);
        }
    }
    //初始化menu
    public void initMenu(){
        menuView=(LMMenuView)findViewById(R.id.lmMenuView);
        menuView.setaButtonText("材料验收");
        menuView.setbButtonText("设备验收");
        menuView.setOnListener(new LMMenuView.OnMenuSelectListener() {
            @Override
            public void onSelected(int selectedIndex) {
                // Online, a tab switch reloads from the top. Offline, it repeats loadList's cache
                // read for the newly selected tab and also disables pulling and the reminder.
                if (NetworkUtil.isNetworkAvailable(WclysActivity.this)) {
                    resetList();
                } else {
                    currentMode = menuView.selectedIndex;
                    if (menuView.selectedIndex == 0) {
                        try {
                            String json = DataCache.getInstance(WclysActivity.this).get("wclyslist3").toString();
                            if (json.length() < 15) {
                                reminderView.setFriendlyReminderStateFailure("连接超时");
                                adapter.notifyDataSetChanged();
                            } else {
                                reminderView.hide();
                                items = new JSONArray(json);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            String json = DataCache.getInstance(WclysActivity.this).get("wclyslist4").toString();
                            if (json.length() < 15) {
                                reminderView.setFriendlyReminderStateFailure("连接超时");
                                adapter.notifyDataSetChanged();
                            } else {
                                reminderView.hide();
                                items = new JSONArray(json);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                    reminderView.setEnabled(false);
                }
            }
        });
    }
    public void resetList(){
        // Scrolling to the top and setting PULL_FROM_START before refreshing makes the load that
        // follows count as a page-0 refresh.
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    public class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Row count is the length of items, the array that loadList and the cache reads
            // replace or extend.
            return items.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject jsonObject=null;
            try {
                // getJSONObject throws for an index out of range or an entry that is not an
                // object; the exception is logged and null is returned.
                jsonObject=items.getJSONObject(position);
            }catch (Exception e){
                e.printStackTrace();
            }

            return jsonObject;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler works from the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a ViewHolder is created once per inflated view and kept in its
            // tag.
            if (null==convertView){
                convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_wclysqk,null,false);
                holder=new ViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder)convertView.getTag();
            }

            JSONObject item=items.optJSONObject(position);
            holder.codeText.setText(item.optString("code"));
            holder.nameText.setText(item.optString("name"));
            // inspectionId is read as a nested object and its name field is shown.
            holder.inspectionText.setText(item.optJSONObject("inspectionId").optString("name"));
            holder.timeText.setText(item.optString("createDate"));
            // state is parsed as an integer. Values 0–3 map to fixed labels, and 4 depends on
            // situation: "0" gives the pass label and any other value the fail label. Any other
            // state sets no text.
            switch (Integer.parseInt(item.optString("state"))){
                case 0:
                    holder.stateText.setText("待验收");
                    break;
                case 1:
                    holder.stateText.setText("待送检");
                    break;
                case 2:
                    holder.stateText.setText("送检中");
                    break;
                case 3:
                    holder.stateText.setText("待复验");
                    break;
                case 4:
                    if (item.optString("situation").equals("0")){
                        holder.stateText.setText("合格");
                    }else {
                        holder.stateText.setText("不合格");
                    }

                    break;
            }

            return convertView;
        }
        class ViewHolder{
            private TextView codeText,nameText,inspectionText,timeText,stateText;
            public ViewHolder(View view){
                codeText=(TextView)view.findViewById(R.id.codeTextView);
                nameText=(TextView)view.findViewById(R.id.nameTextView);
                inspectionText=(TextView)view.findViewById(R.id.tichurenTextView);
                timeText=(TextView)view.findViewById(R.id.timeTextView);
                stateText=(TextView)view.findViewById(R.id.stateTextView);
            }

        }
    }

    /**
     * The background step does no work and returns null. Its only effect is that onPostExecute
     * then calls loadList on the main thread, after the refresh listener has returned.
     */
    private class LoadTask extends AsyncTask<Void,Void,String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            return loadData(params);
        }

        @Override
        protected void onPostExecute(String[] o) {
            onLoaded(o);
        }

        /** 加载数据完成时激发该方法 **/
        protected void onLoaded(String[] strings) {
            loadList();
            super.onPostExecute(strings);

        }

        /** 加载数据 **/
        protected String[] loadData(Void... voids) {

            try {
                Thread.sleep(0);
            } catch (InterruptedException e) {
            }
            return null;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wclys);
        // initMenu must run before the first loadList, which reads menuView; onResume, and with it
        // the first resetList, comes after onCreate.
        initTitle();
        initList();
        initMenu();

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reloads the selected tab from page 0.
        resetList();
    }
}
