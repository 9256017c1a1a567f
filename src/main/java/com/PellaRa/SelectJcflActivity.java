/*
 * Lets the user pick one check item from a list and returns its id and name to the calling
 * activity. Rows live as JSON objects in items, which the adapter, the row-click handler, loadData
 * and oKSure all read. Each row's selection is a boolean stored inside its own object under
 * selectKey. Loading runs through a refresh: the refresh listener starts JcflRefreshTask, which
 * waits half a second and then calls loadData on the main thread. With a network, loadData asks
 * the server for the list; without one, it builds rows from local CheckInfo records found by the
 * checkInfoId extra.
 */
package com.PellaRa;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.CheckInfo;
import com.jalverio.WmCheckListBeanHelper;
import com.jiejia.kenfairreport.R;
import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.NetworkUtil;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.fenvirex.http.HttpRequest;
import com.fenvirex.dialog.MessageDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectJcflActivity extends Activity {

    private PullToRefreshListView listView;
    private JcflItemAdapter adapter;
    /**
     * Local records for the checkInfoId extra, read once in initListView and used only by the
     * offline branch of loadData.
     */
    private List<CheckInfo> checkInfos;

    FriendlyReminderView reminderView;

    /**
     * Backing data for the adapter; it starts empty, so the list shows no rows until loadData
     * fills it.
     */
    private JSONArray items = new JSONArray();

    /**
     * Key of the selection flag written into each row's JSON object; a row that lacks it reads as
     * unselected because optBoolean defaults to false.
     */
    private String selectKey = "isSeleKey";

    // 标题栏设置
    private void initTitleBar() {
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        // The back button closes the activity without calling setResult, so the caller receives no
        // selection.
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initListView() {
        // Read before the list is built, so the offline branch of loadData has the records ready
        // whenever a load runs.
        checkInfos = WmCheckListBeanHelper.findByValue(this.getIntent().getStringExtra("checkInfoId"));
        Log.e("cdb----------", checkInfos.size() + "");
        listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        adapter = new JcflItemAdapter();
        listView.setAdapter(adapter);
        // Pull gestures start disabled, and loadData sets DISABLED again after every server
        // response.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Refreshing goes through JcflRefreshTask rather than calling loadData directly,
                // which adds a 500 ms delay before the load.
                new JcflRefreshTask().execute();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    //把全部设置为未选中 把点击的设置为选中
                    for (int m = 0; m < items.length(); m++) {
                        JSONObject newProduct = items.optJSONObject(m);
                        newProduct.put(selectKey, false);
                    }
                    // List positions are one higher than indices in items, so position 3 selects
                    // items[2]. Because every flag was just cleared, the toggle always sets this
                    // row to true. Tapping a selected row therefore keeps it selected, and at most
                    // one row is flagged.
                    JSONObject item = items.optJSONObject(position - 1);
                    item.put(selectKey, !item.optBoolean(selectKey));
                    // Redraws all rows so every check icon matches the new flags.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 加载数据
    private void loadData() {
        // Chooses the source: the server when connected, the local CheckInfo records otherwise.
        if (NetworkUtil.isNetworkAvailable(SelectJcflActivity.this)) {
            Map<String, String> map = new HashMap<String, String>();
            // Both request parameters come straight from the launching intent's extras.
            map.put("type", getIntent().getStringExtra("type"));
            map.put("checkInfoId", getIntent().getStringExtra("checkInfoId"));
            HttpRequest.request(SelectJcflActivity.this, " 检查项检查内容", "wm/checkInfoList", map, null, new HttpRequest.ResponseCallback() {
                public void onResponse(int result, String response) {
                    // Ends the refresh state before the result is examined, so the spinner stops
                    // for success and failure alike.
                    listView.onRefreshComplete();
                    // Result 1 is handled as success. Results 2 and 3 show the failure and
                    // overtime messages, on the reminder view when the list is in PULL_FROM_START
                    // mode and as a toast otherwise.
                    switch (result) {
                        case 1: {
                            reminderView.hide();
                            try {
                                JSONArray array = new JSONArray(response);
                                for (int i = 0; i < array.length(); i++) {
                                    // Response rows are appended to items rather than replacing
                                    // them, so a later call to loadData adds to the rows already
                                    // shown.
                                    items.put(array.getJSONObject(i));
                                    items.optJSONObject(i).put(selectKey, false);
                                }
                                adapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        case 2: {
                            if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                reminderView.setFriendlyReminderStateFailure(response);
                            } else {
                                LMApplication.showToast(SelectJcflActivity.this, response);
                            }
                            break;
                        }
                        case 3: {
                            if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                reminderView.setFriendlyReminderStateOvertime(response);
                            } else {
                                LMApplication.showToast(SelectJcflActivity.this, response);
                            }
                            break;
                        }
                    }
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
            });
        } else {
            // Offline path: stops the refresh state and, only when local records exist, rebuilds
            // items from them. With zero records, items and the reminder view are left as they
            // were.
            listView.onRefreshComplete();
            if (checkInfos.size() > 0) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < checkInfos.size(); i++) {
                    // Each record becomes an object with id, name, parentId and type; no selection
                    // flag is added, which optBoolean reads as false.
                    JSONObject object = new JSONObject();
                    try {
                        object.put("id", checkInfos.get(i).getId());
                        object.put("name", checkInfos.get(i).getName());
                        object.put("parentId", checkInfos.get(i).getParentId());
                        object.put("type", checkInfos.get(i).getType());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(object);
                    // Points items at the new array on every pass, always the same array, so after
                    // the loop items holds one object per record and earlier rows are dropped.
                    items = array;
                }
                JSONArray extraArray = new JSONArray();
                for (int i = 0; i < extraArray.length(); i++) {
                    try {
                        items.put(extraArray.getJSONObject(i));
                        items.optJSONObject(i).put(selectKey,false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                adapter.notifyDataSetChanged();
                // The reminder view is hidden only once local rows are in place.
                reminderView.hide();
            }
        }
    }

    public void initReminder() {
        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        // Reminder states 2 and 3 start over through resetList; any other state is ignored.
        reminderView.setOnListener(new FriendlyReminderView.OnReminderListener() {
            public void onReminderClick(int state) {
                switch (state) {
                    case 2:
                    case 3:
                        resetList();
                        break;
                }
            }
        });
    }

    /**
     * Scrolls back to the first row and keeps pull gestures disabled before calling setRefreshing
     * on the list.
     */
    public void resetList() {
        this.listView.getRefreshableView().setSelection(0);
        this.listView.setMode(PullToRefreshBase.Mode.DISABLED);
        this.listView.setRefreshing(false);
    }

    /**
     * Takes the flagged row; if several were flagged the last one wins, though the click handler
     * leaves at most one. With none flagged, newProduct stays an empty object whose
     * optString("id") is the empty string, so the user is prompted to choose and the activity
     * stays open.
     */
    public void oKSure(View v) {
        JSONObject newProduct = new JSONObject();
        for (int m = 0; m < items.length(); m++) {
            JSONObject item = items.optJSONObject(m);
            if (item.optBoolean(selectKey)) {
                newProduct = item;
            }
        }
        if (newProduct.optString("id").equals("") || newProduct.optString("id") == null) {
            MessageDialog.create(SelectJcflActivity.this).setMessage("请选择内容").addPositiveButton("确定", null).show();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("id", newProduct.optString("id"));
        intent.putExtra("name", newProduct.optString("name"));
        // -1 is Activity.RESULT_OK; the caller receives the chosen row's id and name as string
        // extras.
        setResult(-1, intent);
        finish();
    }

    /**
     * Sets up the title bar, list and reminder view in that order; onCreate itself starts no load,
     * so rows appear only after loadData runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_jcfl);
        // 初始标题栏
        initTitleBar();
        // 初始列表
        initListView();
        // 初始加载提醒
        initReminder();
    }

    /**
     * Waits 500 ms on a background thread, then runs loadData on the main thread in onPostExecute,
     * where the request callback and adapter updates happen. An interruption only cuts the wait
     * short; the load still runs.
     */
    private class JcflRefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            loadData();
            super.onPostExecute(result);
        }
    }

    /**
     * Serves rows straight from items, so its count and contents follow every change or
     * reassignment of items, shown after notifyDataSetChanged.
     */
    public class JcflItemAdapter extends BaseAdapter {

        HashMap<String, Boolean> checkedMap = new HashMap<String, Boolean>();

        @Override
        public int getCount() {
            return items.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when position is outside items, since getJSONObject then throws and the
            // exception is only printed.
            JSONObject object = null;
            try {
                object = items.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            JcflItemViewHolder viewHolder = null;
            // Reuses recycled row views through the holder stored in the view tag, so findViewById
            // runs only when a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_pici, null, false);
                viewHolder = new JcflItemViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (JcflItemViewHolder) convertView.getTag();
            }

            JSONObject object = items.optJSONObject(position);
            viewHolder.nameView.setText(object.optString("name"));
            // The icon follows the row's selection flag; a missing flag shows the unchecked image.
            if (object.optBoolean(selectKey)) {
                viewHolder.iconView.setImageResource(R.mipmap.check_yes);
            } else {
                viewHolder.iconView.setImageResource(R.mipmap.check_no);
            }

            return convertView;
        }

        /**
         * Holds the name text and check icon of one cell_pici row.
         */
        class JcflItemViewHolder {
            private TextView nameView;

            private ImageView iconView;

            public JcflItemViewHolder(View convertView) {
                nameView = (TextView) convertView.findViewById(R.id.nameTextView);
                iconView = (ImageView) convertView.findViewById(R.id.icoImageView);
            }
        }
    }
}
