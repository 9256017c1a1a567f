/*
 * Shows a paged, pull-to-refresh list of material acceptance records for the current project, and
 * opens detail or add screens from it. Each pull, and each onResume through resetListToTop, starts
 * LoadTask, whose onPostExecute calls loadMaterialList on the main thread. That method uses the
 * pull direction to choose between reloading page 0 and fetching the next page. Results go into
 * the shared materialArray and pageIndex, which MaterialAdapter reads to draw rows. A successful
 * refresh is also cached, and that cache fills the list when no network is available.
 */
package com.PellaRa;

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

import com.jiejia.kenfairreport.R;
import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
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

//原材料验收记录
public class ClysActivity extends Activity{
    /**
     * Every row loaded so far, in display order. MaterialAdapter reads it directly, so replace or
     * append to it before calling notifyDataSetChanged.
     */
    private  JSONArray materialArray = new JSONArray();//当前已加载的材料列表
    /**
     * The last page that loaded successfully. A load-more request asks for pageIndex + 1, and a
     * refresh resets it to 0.
     */
    private int pageIndex = 0;//当前页码
    private PullToRefreshListView listView;
    private MaterialAdapter adapter;
    FriendlyReminderView reminderView;

    //标题栏
    private void initTitleBar() {
        LMTitleView lmTitleView = (LMTitleView)this.findViewById(R.id.lMTitleView);
        lmTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        // The back button on the left of the title bar closes this screen.
        lmTitleView.setLeftRelativeLayoutClick (new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clys);
        initTitleBar();
        initListView();
        initReminderView();



    }

    //列表
    private void initListView() {
        adapter = new MaterialAdapter();
        listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        listView.setAdapter(adapter);
        // BOTH allows a pull from either end. The direction the user pulls decides whether
        // loadMaterialList refreshes or loads more.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked row's JSON object goes to the detail screen. Its id and state are
                // passed as strings, and "way" is copied unchanged from the intent that started
                // this activity.
                JSONObject jsonObject =(JSONObject)adapterView.getAdapter().getItem(i);
                Intent intent=new Intent(ClysActivity.this, ClysDetailsActivity.class);
                intent.putExtra("data", jsonObject.optString("id"));
                intent.putExtra("state",jsonObject.optString("state"));
                intent.putExtra("way",getIntent().getStringExtra("way"));
                startActivity(intent);// 启动另一个Activity视图
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // The load is not called here directly. LoadTask runs an empty background step and
                // then calls loadMaterialList from onPostExecute, on a later main-thread turn.
                new LoadTask().execute();
            }
        });
    }

    //加载材料列表
    private void loadMaterialList() {
        if (NetworkUtil.isNetworkAvailable(this)){
            // A pull from the top counts as a refresh, and any other mode counts as load more.
            // Example: with pageIndex 2, pulling from the end requests pageNo 3, and pageIndex
            // becomes 3 once that page arrives.
            Boolean type = listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START;
            int nextPage =  type ? 0 : (pageIndex + 1);
            Map<String, String> params = new HashMap<>();
            params.put("pageNo", (nextPage) + "");
            params.put("projectId", LMApplication.appKey );
            // Copies the direction into a final variable so the callback can tell refresh from
            // load-more.
            final Boolean ydType = type;
            HttpRequest.request(this, "材料进场列表", "material/materialList", params, null, new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(int state, String result) {
                    // The refresh indicator is stopped first, whatever the outcome.
                    listView.onRefreshComplete();
                    switch (state) {
                        case 1:                     //成功
                            reminderView.hide();
                            try {
                                JSONArray jsonArray = new JSONArray(result);
                                if (ydType) {       //刷新
                                    pageIndex = 0;
                                    // A refresh throws away all earlier pages. Only this
                                    // first-page response is written to the "clyslist" cache,
                                    // which the offline branch reads back.
                                    materialArray = jsonArray;
                                    //保存最新的数据
                                    DataCache.getInstance(ClysActivity.this).put("clyslist", result);
                                }
                                else{               //加载更多
                                    // pageIndex goes up once the page parses, even if the returned
                                    // array is empty.
                                    pageIndex++;
                                    for (int i = 0 ; i < jsonArray.length() ; i++)
                                    {
                                        materialArray.put(jsonArray.getJSONObject(i));
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                // If parsing fails, the list and pageIndex stay as they were.
                                e.printStackTrace();
                            }
                            break;
                        case 2:                     //失败
                            // A failed refresh shows its message in the reminder view. A failed
                            // load-more only shows a toast, so rows already on screen stay
                            // visible.
                            if (ydType){
                                reminderView.setFriendlyReminderStateFailure(result);
                            }
                            else{
                                LMApplication.showToast(ClysActivity .this, result);
                            }
                            break;
                        case 3:                     //连接超时，请重试
                            if (ydType){
                                reminderView.setFriendlyReminderStateOvertime(result);
                            }
                            else{
                                LMApplication.showToast(ClysActivity .this, result);
                            }
                            break;
                        default:
                            break;
                    }
                    // Allows pulling from both ends again once a response has been handled.
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            });
        }
        else {//No network
            try {
                // No network: the list is rebuilt from the last cached refresh. pageIndex is left
                // as it was.
                String locationData = DataCache.getInstance(ClysActivity.this).get("clyslist").toString();
                // A cached string shorter than 15 characters is treated as having no usable list,
                // and the failure state is shown instead.
                if (locationData.length() < 15) {
                    reminderView.setFriendlyReminderStateFailure("连接超时");
                    adapter.notifyDataSetChanged();
                }else {
                    reminderView.hide();
                    JSONArray jsonArray = new JSONArray(locationData);
                    materialArray = jsonArray;
                    adapter.notifyDataSetChanged();
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
            listView.onRefreshComplete();
        }
        // Pulling is turned off as soon as the load starts. In the network branch the response
        // callback turns it back on; in the offline branch it stays off until resetListToTop
        // changes the mode.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        reminderView.setEnabled(false);
    }


    //提示控件初始化
    public void initReminderView(){
        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        // Button 2 or 3 in the reminder view starts a fresh refresh from the top. Button 1 does
        // nothing.
        reminderView.setOnListener(new FriendlyReminderView.OnReminderListener() {
            @Override
            public void onReminderClick(int buttonIndex) {
                switch (buttonIndex) {
                    case 1:
                        break;
                    case 2:
                    case 3:
                        resetListToTop();
                        break;
                }
            }


        });
    }
    //添加按钮事件
    public void addWenTiButtonClick(View v){
        startActivity(new Intent(ClysActivity.this, ClysAddActivity.class));// 启动另一个Activity视图
    }


    //重置列表位置到顶部并开始下拉刷新
    public void resetListToTop() {
        // Scrolls to the first row and sets the mode to PULL_FROM_START, so the refresh that
        // follows reloads page 0.
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }


    @Override
    protected  void onResume(){
        super.onResume();
        // Reloads the list every time the screen comes back into view, for example after returning
        // from the add or detail screen.
        resetListToTop();
    }

    //自定义Adapter：
    public class MaterialAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return materialArray.length();
        }

        @Override
        public Object getItem(int i) {
            // Returns null if the index has no JSON object.
            JSONObject object = null;
            try {
                object = materialArray.getJSONObject(i);
            }
            catch ( Exception e){
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ItemHolder itemHolder = null;
            if (convertView == null){//第一次加载，建立层
                // Rows are inflated only when no recycled view is given. The ItemHolder stored as
                // the view's tag spares later calls the findViewById lookups.
                convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_wclysqk, null, false);
                itemHolder = new ItemHolder(convertView);
                convertView.setTag(itemHolder);
            }
            else{
                itemHolder = (ItemHolder)convertView.getTag();
            }
            //设置数据
            JSONObject cellObject = materialArray.optJSONObject(i);
            itemHolder.codeText.setText(cellObject.optString("code"));
            itemHolder.nameText.setText(cellObject.optString("name"));
            // The inspector's name comes from the nested "inspectionId" object, not from a
            // top-level field.
            itemHolder.inspectorText.setText(cellObject.optJSONObject("inspectionId").optString("name"));
            itemHolder.timeText.setText(cellObject.optString("createDate"));
            // The state must be a numeric string, since Integer.parseInt throws on anything else.
            // 0–3 map to workflow stages. For 4, "situation" decides the label: "0" shows 合格 and
            // any other value shows 不合格. Other numbers set no text.
            switch (Integer.parseInt(cellObject.optString("state"))){
                case 0:
                    itemHolder.stateText.setText("待验收");
                    break;
                case 1:
                    itemHolder.stateText.setText("待送检");
                    break;
                case 2:
                    itemHolder.stateText.setText("送检中");
                    break;
                case 3:
                    itemHolder.stateText.setText("待复验");
                    break;
                case 4:
                    if (cellObject.optString("situation").equals("0"))
                        itemHolder.stateText.setText("合格");
                    else itemHolder.stateText.setText("不合格");
                    break;

            }
            return convertView;
        }
        //内部类
        class ItemHolder{
            private TextView codeText;
            private TextView nameText;
            private TextView inspectorText;
            private TextView timeText;
            private TextView stateText;


            public ItemHolder(View itemView) {
                codeText = (TextView)itemView.findViewById(R.id.codeTextView);
                nameText = (TextView)itemView.findViewById(R.id.nameTextView);
                inspectorText = (TextView)itemView.findViewById(R.id.tichurenTextView);
                timeText = (TextView)itemView.findViewById(R.id.timeTextView);
                stateText = (TextView)itemView.findViewById(R.id.stateTextView);

            }
        }
    }

    /**
     * Used only to push loadMaterialList to a later main-thread step. The background work is a
     * zero-length sleep and returns null.
     */
    private class LoadTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            try {
                Thread.sleep(0);
            } catch (InterruptedException e) {
            }
            return null;
        }
        @Override
        protected void onPostExecute(String[] result){
            // onPostExecute runs on the main thread, so loadMaterialList can touch the views and
            // the adapter directly.
            loadMaterialList();
            super.onPostExecute(result);
        }

    }
}
