/*
 * Shows a single-choice list of items fetched from the "schedule/itemList" request and hands the
 * chosen item back to the calling screen. The items array is shared by the adapter, the click
 * handler, the loader and oKSure, and each entry stores its own selection flag under selectedKey.
 * onCreate only builds the title, list and reminder view. Loading is started by resetList, which
 * puts the list into its refreshing state; the refresh listener then runs RefreshTask, whose
 * onPostExecute calls loadItems. A tap leaves exactly one entry flagged, and oKSure returns that
 * entry's id, name and dates with RESULT_OK.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jiejia.kenfairreport.R;
import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.fenvirex.http.HttpRequest;
import com.fenvirex.dialog.MessageDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GxxActivity extends Activity {

    /**
     * Status view for the load: hidden after a successful response, switched to a failure or
     * timeout state on errors, and its clicks in states 2 and 3 start a reload through resetList.
     */
    FriendlyReminderView reminderView ;
    private PullToRefreshListView listView;
    private ItemAdapter adapter;
    /**
     * Parsed response objects in display order; the adapter reads this array directly, so it has
     * to be followed by notifyDataSetChanged after any change.
     */
    private JSONArray items = new JSONArray();//工序项数组
    /**
     * Key written into each item object; after any tap at most one object has it set to true.
     */
    private String selectedKey = "isSeleKey";//选中状态标识

    //标题栏
    private void initTitleView(){
        LMTitleView lmTitleView = (LMTitleView)findViewById(R.id.lMTitleView);
        lmTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lmTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GxxActivity.this.finish();
            }
        });
    }

    //初始化列表
    private void initListView(){
        listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        /** 刷新列表禁用 */
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                new RefreshTask().execute();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    // Every flag is cleared before the tapped one is toggled, so the toggle always
                    // flips false to true and tapping a selected row keeps it selected rather than
                    // clearing it.
                    for (int i = 0; i < items.length(); i++) {
                        items.optJSONObject(i).put(selectedKey,false);
                    }
                    // Click positions are one row ahead of the items array, so position 1 maps to
                    // items index 0.
                    JSONObject itemJB = items.optJSONObject(position - 1);
                    itemJB.put(selectedKey,!itemJB.optBoolean(selectedKey));
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Adapter reading straight from items; rows are recycled and their views cached in a
     * ViewHolder kept in the row's tag.
     */
    public class ItemAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return items.length();
        }

        @Override
        public Object getItem(int i) {
            // getJSONObject throws on a bad index, so an out-of-range position yields null instead
            // of an exception.
            JSONObject obj = null;
            try {
                obj = items.getJSONObject(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return obj;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Inflate and cache lookups only when no recycled row is offered; otherwise reuse the
            // holder stored on it.
            if (convertView == null){
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                convertView = inflater.inflate(R.layout.cell_pici,null,false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            else
                viewHolder = (ViewHolder)convertView.getTag();

            JSONObject itemJB = items.optJSONObject(i);
            viewHolder.nameView.setText(itemJB.optString("name"));
            // A missing flag reads as false, so an item without selectedKey shows the unchecked
            // icon.
            if(itemJB.optBoolean(selectedKey))
                viewHolder.iconView.setImageResource(R.mipmap.check_yes);
            else
                viewHolder.iconView.setImageResource(R.mipmap.check_no);
            return convertView;
        }
        HashMap<String ,Boolean> checkedStates = new HashMap<>();
        /**
         * Holds the name and icon views so findViewById runs once per inflated row, not on every
         * bind.
         */
        class ViewHolder{
            private TextView nameView;
            private ImageView iconView;
            public ViewHolder(View view){
                nameView =(TextView) view.findViewById(R.id.nameTextView);
                iconView =(ImageView) view.findViewById(R.id.icoImageView);
            }
        }
    }

    /** 获取工序项列表 */
    private void loadItems(){
        // Request parameters: type is fixed to "0" and projectId comes from LMApplication.appKey.
        Map<String,String> parameters = new HashMap<String,String>();
        parameters.put("type","0");
        parameters.put("projectId", LMApplication.appKey);
        HttpRequest.request(this, "工序项列表", "schedule/itemList", parameters, null, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(int code, String result) {
                // The refresh indicator is stopped first so it ends whatever the response code.
                listView.onRefreshComplete();
                switch (code){
                    case 1://成功
                        reminderView.hide();
                        try {
                            // If parsing throws partway, the elements before the bad one stay in
                            // items, but notifyDataSetChanged is skipped for that response.
                            JSONArray obj = new JSONArray(result);
                            for (int i = 0; i < obj.length(); i++) {
                                items.put(obj.getJSONObject(i));
                                // The flag is written at items index i, the same index the loop is
                                // reading from the response.
                                items.optJSONObject(i).put(selectedKey,false);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2://失败
                        // Failures go to the reminder view when the list reports PULL_FROM_START
                        // as its current mode, and to a toast otherwise.
                        if(listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
                            reminderView.setFriendlyReminderStateFailure(result);
                        else
                            LMApplication.showToast(GxxActivity.this,result);
                        break;
                    case 3://网络超时
                        if(listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
                            reminderView.setFriendlyReminderStateOvertime(result);
                        else
                            LMApplication.showToast(GxxActivity.this,result);
                        break;
                }
                // Every response, whatever its code, leaves pulling disabled again.
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        });
    }

    public void initReminderView(){
        reminderView = (FriendlyReminderView)findViewById(R.id.friendlyReminderView);
        reminderView.setOnListener(new FriendlyReminderView.OnReminderListener() {
            @Override
            public void onReminderClick(int state) {
                // Only states 2 and 3 trigger a reload; any other state's click is ignored.
                switch (state){
                    case 2:
                        resetList();
                        break;
                    case 3:
                        resetList();
                        break;
                }
            }
        });
    }

    public void resetList(){
        // Scroll back to the top before starting the refresh so the load runs from the first row.
        listView.getRefreshableView().setSelection(0);//将listView的位置设置为顶部，以便加载数据
        listView.setMode(PullToRefreshBase.Mode.DISABLED);//设置刷新模式
        listView.setRefreshing(false);
    }

    /**
     * Returns the flagged item; the loop keeps the last flagged entry. With nothing flagged, item
     * stays an empty object, optString("id") gives "", and the prompt dialog is shown instead of
     * finishing.
     */
    public void oKSure(View view){
        JSONObject item = new JSONObject();
        for (int i = 0; i < items.length(); i++) {
            JSONObject each = items.optJSONObject(i);
            if(each.optBoolean(selectedKey))
                item = each;
        }
        if(item.optString("id").equals("") || item.optString("id") == null) {
            MessageDialog.create(this)
                    .setMessage("请选择工序项")
                    .addPositiveButton("确定",null)
                    .show();
        }else {
            Intent intent = new Intent();
            intent.putExtra("id",item.optString("id"));
            intent.putExtra("name",item.optString("name"));
            intent.putExtra("startDate",item.optString("startDate"));
            intent.putExtra("endDate",item.optString("endDate"));
            // All four extras are strings; a missing field arrives as "" because optString is
            // used.
            setResult(RESULT_OK, intent);
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gxx);
        //标题栏
        initTitleView();
        //初始化工序项列表
        initListView();
        //初始化提醒控件
        initReminderView();
    }

    /**
     * Waits 500 ms on a background thread, then calls loadItems from onPostExecute on the UI
     * thread. Both paths return null, so an interrupted sleep still leads to a load.
     */
    private class RefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... voids) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            loadItems();
            super.onPostExecute(result);
        }
    }
}
