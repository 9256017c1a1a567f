/*
 * Lists notices page by page with pull-to-refresh from both ends. A pull runs RefreshTask, which
 * waits 500 ms on a background thread and then calls loadNotices on the main thread. loadNotices
 * reads the list's current mode: a pull from the top requests page 0 and replaces the shared
 * notices array, while a pull from the bottom requests the next page and appends to it.
 * NoticeAdapter reads that same array for every row. When a load from the top fails, the reminder
 * view shows a failure or timeout state, and tapping it calls resetListState to reload from the
 * top.
 */
package com.BrilaVex;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jiejia.kenfairreport.R;
import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.fenvirex.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TzggAvtivity extends AppCompatActivity {

    FriendlyReminderView reminderView;
    private PullToRefreshListView refreshListView;        //列表显示
    private NoticeAdapter adapter;
    /**
     * Shared by the adapter and loadNotices. A refresh from the top replaces it with the reply
     * array; a load-more appends to it.
     */
    private JSONArray notices = new JSONArray();           //通知列表
    /**
     * The last page number appended. It is reset to 0 by a refresh from the top and raised only
     * after a load-more succeeds.
     */
    private int pageIndex=0;

    //设置标题
    private void setupTitleBar() {
        LMTitleView titleBar = (LMTitleView) findViewById(R.id.lMTitleView);
        titleBar.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleBar.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //设置适配器
    private void setupListView() {

        adapter = new NoticeAdapter();

        refreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        refreshListView.setAdapter(adapter);
        // BOTH lets the user pull from the top or the bottom. getCurrentMode later tells
        // loadNotices which end started the refresh.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                new RefreshTask().execute();
            }
        });
    }

    //填充适配器数据
    public class NoticeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the field on every call, so after loadNotices swaps in a new array,
            // notifyDataSetChanged shows the new contents.
            return notices.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject tag = null;
            try {
                // An out-of-range position is caught, and null is returned.
                tag = notices.getJSONObject(position);
            }catch(Exception e){
                e.printStackTrace();
            }
            return tag;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NoticeViewHolder holder = null;
            // A new row is inflated only when no recycled view is given. Reused rows take their
            // holder from the view tag.
            if(convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_tzgg,null,false);
                holder = new NoticeViewHolder(convertView);
                convertView.setTag(holder);
            }
            else {
                holder = (NoticeViewHolder)convertView.getTag();
            }

            JSONObject safetyRegulatory = notices.optJSONObject(position);
            // optString yields "" for a missing key, so a notice without "createDate" or "content"
            // shows blank text.
            holder.timeView.setText(safetyRegulatory.optString("createDate"));
            holder.contentView.setText(safetyRegulatory.optString("content"));

            return  convertView;
        }

        class NoticeViewHolder {
            private TextView timeView;
            private TextView contentView;

            public NoticeViewHolder(View convertView) {
                timeView = (TextView) convertView.findViewById(R.id.tvgzgg_time);
                contentView = (TextView) convertView.findViewById(R.id.tvtzgg_content);
            }
        }
    }

    // 下拉刷新和上拉加载
    private class RefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            return simulateDelay(params);
        }
        @Override
        protected void onPostExecute(String[] result) {
            onResult(result);
        }
        protected String[] simulateDelay(Void... params) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            return null;
        }
        protected void onResult(String[] result) {
            loadNotices();
            super.onPostExecute(result);
        }
    }

    private void loadNotices(){
        // Example: after two successful load-mores pageIndex is 2, so a pull from the bottom
        // requests pageNo 3, while a pull from the top always requests 0.
        int pageNo = 0;
        if(refreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            pageNo = 0;
        }
        else {
            pageNo = pageIndex+1;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("clientId", LMApplication.reportTitle);
        params.put("pageNo", ""+pageNo);
        HttpRequest.request(this, "通知公告", "app/messList", params, null, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(int resultCode, String resultObject) {
                // Called before the switch, so the refresh indicator stops whatever the result
                // code.
                refreshListView.onRefreshComplete();

                switch (resultCode) {
                    case 1:            //请求成功
                        reminderView.hide();

                        try {
                            JSONArray jsonArray = new JSONArray(resultObject);
                            if (refreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                pageIndex = 0;
                                notices = jsonArray;
                            } else {
                                // pageIndex rises only here, on success, so a failed load-more
                                // asks for the same page number next time.
                                pageIndex++;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    notices.put(jsonArray.getJSONObject(i));
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Codes 2 and 3 differ only in the reminder state used. A refresh from the top
                    // shows the failure or timeout reminder, while a load-more shows a toast and
                    // leaves the list as it is.
                    case 2:
                        if (refreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateFailure(resultObject);
                        } else {
                            LMApplication.showToast(TzggAvtivity.this, resultObject);
                        }
                        break;
                    case 3:
                        if (refreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateOvertime(resultObject);
                        } else {
                            LMApplication.showToast(TzggAvtivity.this, resultObject);
                        }
                        break;
                }
                // Restores BOTH, because resetListState narrows the mode to PULL_FROM_START.
                refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    //重新连接
    private void setupReminder() {
        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        // Only reminder states 2 and 3 (the failure and timeout states set in loadNotices) trigger
        // a reload; every other state is ignored.
        reminderView.setOnListener(new FriendlyReminderView.OnReminderListener() {
            @Override
            public void onReminderClick(int state) {
                switch (state) {
                    case 2:
                        resetListState();
                        break;
                    case 3:
                        resetListState();
                        break;         //重新连接的时候， 调用 重新加载所有数据
                    default:
                        break;
                }
            }
        });
    }


    /**
     * Scrolls to the top and fixes the mode to PULL_FROM_START, so that the load it leads to
     * requests page 0 and replaces the list, and then puts the view into its refreshing state.
     */
    public void resetListState() {
        ListView listView = refreshListView.getRefreshableView();

        listView.setSelection(0);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setRefreshing(false);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // setupListView runs before setupReminder, but reminderView is first used only inside a
        // request callback, after both have run.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tzgg);
        setupTitleBar();
        setupListView();
        setupReminder();
    }
}
