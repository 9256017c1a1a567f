/*
 * Shows the schedule plans for the current project and opens a plan's details when it is tapped.
 * loadPlans asks the server when a network is available, then replaces plans and caches the raw
 * reply. With no network it reads that cached text instead. Pulling is turned off: a reminder
 * retry calls resetListPosition, which starts a refresh, and each refresh runs PlanRefreshTask,
 * which waits half a second and then calls loadPlans. plans is the one array the adapter reads,
 * and it is replaced whole on each successful load.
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
import com.fenvirex.cache.DataCache;
import com.fenvirex.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GqjhActivity extends Activity {
    // 指定计划列表
    private PullToRefreshListView listView;
    // 列表适配器
    private PlanAdapter planAdapter;
    /**
     * The current plan rows. A network or cache load replaces them whole and never appends.
     */
    private JSONArray plans = new JSONArray();
    FriendlyReminderView reminderView;
    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        LMTitleView lMTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lMTitleView.setLeftRelativeLayoutClick(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    /**
     * 初始化计划列表
     */
    private void initListView() {
        listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        planAdapter = new PlanAdapter();
        listView.setAdapter(planAdapter);
        // DISABLED stops the user from pulling, so refreshes start only from code through
        // resetListPosition.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                new PlanRefreshTask().execute();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is taken from parent's adapter at the click position, and its id is
                // passed to the detail screen as the "data" extra.
                JSONObject object = (JSONObject) parent.getAdapter().getItem(position);
                String data = object.optString("id");
                Intent intent = new Intent(GqjhActivity.this, GqjhDetailsActivity.class);
                intent.putExtra("data", data);
                startActivity(intent);
            }
        });
    }

    /**
     * 加载计划，无网络时读取缓存
     */
    private void loadPlans() {
        // Only the online path contacts the server and rewrites the cache. The offline path reads
        // the cached text.
        if (NetworkUtil.isNetworkAvailable(this))
        {
            Map<String, String> map = new HashMap<>();
            map.put("projectId", LMApplication.appKey);
            HttpRequest.request(this, "工期计划列表", "schedule/itemList", map, null, new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(int responseCode, String responseString) {
                    // The refresh ends first, whatever the response code.
                    listView.onRefreshComplete();
                    switch (responseCode) {
                        case 1:
                            reminderView.hide();
                            try {
                                JSONArray array = new JSONArray(responseString);
                                // plans is replaced before caching, and the cache is written only
                                // when the body has parsed as a JSON array. Offline reads
                                // therefore get text that parsed at least once.
                                plans = array;
                                // The raw response text is cached under "gqjhlist".
                                DataCache.getInstance(GqjhActivity.this).put("gqjhlist",responseString. toString());

                                planAdapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 2:
                            // The mode decides where the message goes: PULL_FROM_START uses the
                            // reminder view, and any other mode uses a toast.
                            if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {

                                reminderView.setFriendlyReminderStateFailure(responseString);
                            } else {
                                LMApplication.showToast(GqjhActivity.this, responseString);
                            }
                            break;
                        case 3:
                            if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {

                                reminderView.setFriendlyReminderStateOvertime(responseString);
                            } else {
                                LMApplication.showToast(GqjhActivity.this, responseString);
                            }
                            break;
                    }
                    // The list goes back to DISABLED after every reply, whatever the code.
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
            });

        }
        else {
            // Offline, the refresh ends at once and no request is sent.
            listView.onRefreshComplete();
            try {
                String cache = DataCache.getInstance(this).get("gqjhlist");
                // Cached text shorter than 15 characters shows the 连接超时 failure and leaves plans
                // as they were. Example: an empty array "[]" has 2 characters and lands here.
                // Longer text replaces plans.
                if (cache.length() < 15) {
                    reminderView.setFriendlyReminderStateFailure("连接超时");
                    planAdapter.notifyDataSetChanged();
                }else {
                    reminderView.hide();
                    // Text that is long enough but not a JSON array throws here, which also skips
                    // the setEnabled call below.
                    plans = new JSONArray(cache);
                    planAdapter.notifyDataSetChanged();
                }
                // Disables the reminder view after an offline read, so clicking it cannot start
                // another load while offline; onResume turns it back on.
                reminderView.setEnabled(false);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Clicks in reminder states 2 and 3 restart the load through resetListPosition, and other
     * states are ignored.
     */
    public void initReminderView() {
        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        reminderView.setOnListener(new FriendlyReminderView.OnReminderListener() {
            @Override
            public void onReminderClick(int state) {
                switch (state) {
                    case 2:
                    case 3:
                        resetListPosition();
                        break;
                }
            }
        });
    }

    /**
     * The list scrolls to the top and goes into its refreshing state while pulling stays disabled.
     * The refresh then reaches loadPlans through PlanRefreshTask.
     */
    public void resetListPosition() {
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setRefreshing(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gqjh);

        initTitleBar();
        // initListView runs before initReminderView, because a reminder retry reaches listView
        // through resetListPosition.
        initListView();
        initReminderView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An offline read turned the retry off; back on the screen, a tap may try the network again.
        reminderView.setEnabled(true);
    }


    /**
     * 计划列表的适配器
     */
    public class PlanAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The adapter reads plans directly, so a replaced array shows only after
            // notifyDataSetChanged.
            return plans.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject object = null;
            try {
                // A position with no JSON object there gives null instead of an exception.
                object = plans.getJSONObject(position);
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
            PlanViewHolder holder;
            if (convertView == null) {
                // An inflated row keeps its holder as the tag, so recycled rows skip the view
                // lookups.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_gqjh, null, false);
                holder = new PlanViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (PlanViewHolder) convertView.getTag();
            }

            JSONObject object = plans.optJSONObject(position);

            // A missing name or updateDate shows as empty text, because optString returns "" for
            // it.
            holder.nameText.setText(object.optString("name"));
            holder.timeText.setText(object.optString("updateDate"));

            return convertView;
        }

        class PlanViewHolder {
            private TextView nameText;
            private TextView timeText;

            public PlanViewHolder(View convertView) {
                nameText = (TextView) convertView.findViewById(R.id.nameTextView);
                timeText = (TextView) convertView.findViewById(R.id.timeTextView);
            }
        }
    }

    /**
     * This uses the same half-second delay as the archive list. doInBackground sleeps, then
     * onPostExecute calls loadPlans on the main thread before the base class call.
     */
    private class PlanRefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected void onPostExecute(String[] result) {
            handleResult(result);
        }

        protected String[] fetchData(Void... params) {
            try {
                // An interruption is ignored, and the load still happens.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            return null;
        }

        protected void handleResult(String[] result) {
            loadPlans();
            super.onPostExecute(result);
        }

        @Override
        protected String[] doInBackground(Void... params) {
            return fetchData(params);
        }
    }
}
