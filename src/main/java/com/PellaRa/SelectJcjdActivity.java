/*
 * Lets the user pick one check phase from a list and returns its id and label to the caller. Rows
 * are JSON objects in items, and a boolean under selectKey marks the chosen row. The refresh
 * listener starts JcjdRefreshTask, which calls loadData after a half-second wait. loadData fetches
 * the phase list from the server with no parameters when a network is available, and otherwise
 * parses the list cached under the key wmCheckJD. Rows are shown and returned by their label
 * field.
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
import com.fenvirex.MyBase.NetworkUtil;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.fenvirex.cache.DataCache;
import com.fenvirex.http.HttpRequest;
import com.fenvirex.dialog.MessageDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectJcjdActivity extends Activity {

    private PullToRefreshListView listView;
    private JcjdItemAdapter adapter;

    FriendlyReminderView reminderView;

    /**
     * Rows shown by the adapter; each loadData call appends to it, on both the server path and the
     * cached path.
     */
    private JSONArray items = new JSONArray();

    /**
     * Selection flag key stored in each row; an absent flag means unselected.
     */
    private String selectKey = "isSeleKey";

    // 标题栏设置
    private void initTitleBar() {
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        // Going back finishes without setResult, so no phase is returned.
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initListView() {
        listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        adapter = new JcjdItemAdapter();
        listView.setAdapter(adapter);
        // Pull starts disabled and is set to DISABLED again after every server response.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The task waits 500 ms before loadData runs.
                new JcjdRefreshTask().execute();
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
                    // List positions run one ahead of items indices, so position 1 maps to
                    // items[0]. All flags are cleared first, so the toggle always lands on true
                    // and at most one row ends up selected.
                    JSONObject item = items.optJSONObject(position - 1);
                    item.put(selectKey, !item.optBoolean(selectKey));
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 加载数据
    private void loadData() {
        if (NetworkUtil.isNetworkAvailable(SelectJcjdActivity.this)) {
            // The request sends no parameter map and takes nothing from the intent.
            HttpRequest.request(SelectJcjdActivity.this, "检查阶段字典查询", "wm/checkPhase", null, null, new HttpRequest.ResponseCallback() {
                public void onResponse(int result, String response) {
                    // The refresh state ends before the result is handled, whatever it is.
                    listView.onRefreshComplete();
                    // Result 1 appends the parsed rows. Results 2 and 3 report failure or overtime
                    // on the reminder view in PULL_FROM_START mode, and as a toast otherwise.
                    switch (result) {
                        case 1: {
                            reminderView.hide();
                            try {
                                JSONArray array = new JSONArray(response);
                                for (int i = 0; i < array.length(); i++) {
                                    // Parsed rows are added after any existing rows, so a second
                                    // successful load lists them twice.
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
                                LMApplication.showToast(SelectJcjdActivity.this, response);
                            }
                            break;
                        }
                        case 3: {
                            if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                reminderView.setFriendlyReminderStateOvertime(response);
                            } else {
                                LMApplication.showToast(SelectJcjdActivity.this, response);
                            }
                            break;
                        }
                    }
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
            });
        } else {
            listView.onRefreshComplete();
            // Offline, the phase list comes from DataCache under wmCheckJD as a JSON array string,
            // and no request is made.
            String wmCheckJD = DataCache.getInstance(SelectJcjdActivity.this).get("wmCheckJD");
            try {
                JSONArray array = new JSONArray(wmCheckJD);
                for (int i = 0; i < array.length(); i++) {
                    items.put(array.getJSONObject(i));
                    items.optJSONObject(i).put(selectKey,false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A cached string that does not parse as a JSON array shows the failure state with
                // a fixed message and returns before notifyDataSetChanged.
                reminderView.setFriendlyReminderStateFailure("加载失败");
                return;
            }
            // Success is shown only when the cached string parsed.
            reminderView.hide();
            adapter.notifyDataSetChanged();
        }
    }

    public void initReminder() {
        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        // States 2 and 3 restart through resetList; any other state is ignored.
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
     * Scrolls to the top and keeps pull disabled before calling setRefreshing on the list.
     */
    public void resetList() {
        this.listView.getRefreshableView().setSelection(0);
        this.listView.setMode(PullToRefreshBase.Mode.DISABLED);
        this.listView.setRefreshing(false);
    }

    /**
     * Takes the last flagged row. With none flagged, optString("id") on the empty object is the
     * empty string, which triggers the prompt and keeps the activity open.
     */
    public void oKSure(View v) {
        JSONObject newProduct =  new JSONObject();
        for (int m = 0; m < items.length(); m++) {
            JSONObject item = items.optJSONObject(m);
            if (item.optBoolean(selectKey)) {
                newProduct = item;
            }
        }
        if (newProduct.optString("id").equals("") || newProduct.optString("id") == null) {
            MessageDialog.create(SelectJcjdActivity.this).setMessage("请选择内容").addPositiveButton("确定", null).show();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("id", newProduct.optString("id"));
        // The label is returned under the name extra, so callers read the same two extras, id and
        // name, as from the check-item list.
        intent.putExtra("name", newProduct.optString("label"));
        // -1 is Activity.RESULT_OK.
        setResult(-1, intent);
        finish();
    }

    /**
     * onCreate only builds the views; loading waits until loadData is run by a refresh.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_jcjd);
        // 初始标题栏
        initTitleBar();
        // 初始列表
        initListView();
        // 初始加载提醒
        initReminder();

    }

    /**
     * Sleeps 500 ms off the main thread, then runs loadData on the main thread; an interrupt ends
     * the wait early without skipping the load.
     */
    private class JcjdRefreshTask extends AsyncTask<Void, Void, String[]> {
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
     * Reads items directly on each call, so changes show once notifyDataSetChanged is called.
     */
    public class JcjdItemAdapter extends BaseAdapter {

        HashMap<String, Boolean> checkedMap = new HashMap<String, Boolean>();

        @Override
        public int getCount() {
            return items.length();
        }

        @Override
        public Object getItem(int position) {
            // Null for any position outside items.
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
            JcjdItemViewHolder viewHolder = null;
            // Inflates a cell_pici row only when no recycled view is offered, and caches its views
            // in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_pici, null, false);
                viewHolder = new JcjdItemViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (JcjdItemViewHolder) convertView.getTag();
            }

            JSONObject object = items.optJSONObject(position);
            // Rows display the label field; a row without it shows empty text, since optString
            // defaults to an empty string.
            viewHolder.nameView.setText(object.optString("label"));
            if (object.optBoolean(selectKey)) {
                viewHolder.iconView.setImageResource(R.mipmap.check_yes);
            } else {
                viewHolder.iconView.setImageResource(R.mipmap.check_no);
            }

            return convertView;
        }

        /**
         * Holds the label text and check icon of one row.
         */
        class JcjdItemViewHolder {
            private TextView nameView;

            private ImageView iconView;

            public JcjdItemViewHolder(View convertView) {
                nameView = (TextView) convertView.findViewById(R.id.nameTextView);
                iconView = (ImageView) convertView.findViewById(R.id.icoImageView);
            }
        }
    }
}
