/*
 * Shows a two-tab, pull-to-refresh list fetched page by page from the app/showSGList endpoint,
 * with the tab counts fetched from app/listcounttwo. Every reload from page 0 goes through
 * scrollToTop, which sets the list to pull-from-start and starts a refresh; the refresh listener
 * runs RefreshTask, whose onPostExecute calls loadItems on the UI thread. loadItems reads the list
 * mode to choose between replacing items with page 0 and appending the next page, and the adapter
 * renders whatever the shared items array holds. Successful page-0 responses and count responses
 * are stored in DataCache, and when the network is unavailable the tab lists and counts are read
 * back from that cache and pulling is disabled. onResume refreshes the counts and reloads the
 * current tab each time the activity comes to the front.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.PellaRa.StjcDetailsActivity;
import com.PellaRa.StjcDetailsDataActivity;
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

public class WstjcSGActivity extends Activity {

    private PullToRefreshListView listView;
    private ItemAdapter adapter;
    /**
     * Rows shown by ItemAdapter. They are replaced on a page-0 load or a cached read and appended
     * to on later pages, so the adapter must be notified after each change.
     */
    private JSONArray items = new JSONArray();
    LMMenuView menuView;
    FriendlyReminderView reminderView;

    /**
     * Last page number loaded for the current list. It is reset to 0 on a page-0 load and
     * increased only when a later page arrives, so a failed page request is retried with the same
     * number. For example, after page 0 a pull from the end asks for pageNo 1, and only its
     * success sets this to 1.
     */
    private int pageIndex = 0;

    private void initTitleView() {
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initMenuView() {
        menuView = (LMMenuView) findViewById(R.id.lmMenuView);
        // Placeholder counts until loadMenuCounts fills them in from the server or the cache.
        menuView.setaButtonText("待整改(0)");
        menuView.setbButtonText("已整改(0)");
        menuView.setOnListener(new LMMenuView.OnMenuSelectListener() {
            @Override
            public void onSelected(int index) {
                // Online, a tab change is handled as a reload from page 0 for the new tab through
                // scrollToTop. Offline, the cached list is shown directly.
                if (NetworkUtil.isNetworkAvailable(WstjcSGActivity.this)) {
                    scrollToTop();
                } else {
                    // Offline: show the cached list of the selected tab
                    if (index==0){
                        try {
                            String str = DataCache.getInstance(WstjcSGActivity.this).get("wstjclistSG3").toString();
                            // Cached text shorter than 15 characters is treated as no usable list.
                            // For example, a cached "[]" (2 characters) shows the failure reminder
                            // and leaves items as it was.
                            if(str.length()<15){
                                reminderView.setFriendlyReminderStateFailure("连接超时");
                                adapter.notifyDataSetChanged();
                            } else {
                                reminderView.hide();
                                items = new JSONArray(str);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            reminderView.setFriendlyReminderStateFailure("连接超时");
                            adapter.notifyDataSetChanged();
                        }
                    }else {
                        try {
                            String str = DataCache.getInstance(WstjcSGActivity.this).get("wstjclistSG4").toString();
                            if(str.length()<15){
                                reminderView.setFriendlyReminderStateFailure("连接超时");
                                adapter.notifyDataSetChanged();
                            } else {
                                items = new JSONArray(str);
                                adapter.notifyDataSetChanged();
                                reminderView.hide();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Pulling is switched off while offline; loadItems sets BOTH again after a
                    // network response.
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                    reminderView.setEnabled(false);
                }
            }
        });
    }

    private void loadItems() {
        // Tab captured at request time, so the response is cached under the tab it was asked for,
        // even if the user switches tabs before it arrives.
        final int index = menuView.selectedIndex;
        if (NetworkUtil.isNetworkAvailable(WstjcSGActivity.this)) {
            int pageNo = 0;
            // The list mode tells which way the user pulled. PULL_FROM_START, also set by
            // scrollToTop, reloads page 0; any other mode asks for the page after pageIndex.
            final boolean isFromStart = (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START);
            if (!isFromStart) {
                pageNo = pageIndex + 1;
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("pageNo", "" + pageNo);
            params.put("projectId", LMApplication.appKey);
            // state: "0" for the first tab (待整改), "2" for the second (已整改)
            params.put("state", menuView.selectedIndex==0?"0":"2");

                HttpRequest.request(this, "实体检测", "app/showSGList", params, null, new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(int statusCode, String response) {
                        // Ends the pull animation before the result is handled, whatever the
                        // status.
                        listView.onRefreshComplete();

                        switch (statusCode) {
                            case 1:
                                reminderView.hide();
                                try {
                                    // The response is parsed as a JSON array of row objects; if
                                    // parsing fails, items and pageIndex stay unchanged.
                                    JSONArray message = new JSONArray(response);
                                    if (isFromStart) {
                                        pageIndex = 0;
                                        items = message;
                                        if (index==0){
                                            // Only page-0 responses are cached, so the offline
                                            // view holds the first page of each tab: wstjclistSG3
                                            // for the first tab, wstjclistSG4 for the second.
                                            DataCache.getInstance(WstjcSGActivity.this).put("wstjclistSG3", response.toString());
                                        }else {
                                            DataCache.getInstance(WstjcSGActivity.this).put("wstjclistSG4", response.toString());

                                        }
                                    } else {
                                        pageIndex += 1;
                                        // Later pages are appended one object at a time to the
                                        // existing array rather than replacing it.
                                        for (int i = 0; i < message.length(); i++) {
                                            items.put(message.getJSONObject(i));
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 2:
                                // A failure leaves the tab's cached list as it was.
                                if (isFromStart) {
                                    // Page-0 errors go to the reminder view. Errors while paging
                                    // only show a toast and keep the rows already loaded.
                                    reminderView.setFriendlyReminderStateFailure(response);
                                } else {
                                    LMApplication.showToast(WstjcSGActivity.this, response);
                                }
                                break;
                            case 3:
                                if (isFromStart) {
                                    reminderView.setFriendlyReminderStateOvertime(response);
                                } else {
                                    LMApplication.showToast(WstjcSGActivity.this, response);
                                }
                                break;
                        }
                        // Restores pulling in both directions after scrollToTop limited it to
                        // PULL_FROM_START, so the user can page further.
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                        // The tab changed while loading: reload for the new tab
                        if (!(menuView.selectedIndex == index)) {
                            scrollToTop();
                        }
                    }
                });
        } else {
            // Offline there is no request, so the refresh started by the pull is ended here before
            // the cache is read.
            listView.onRefreshComplete();
            // Offline: show the cached list of the selected tab
            if (menuView.selectedIndex==0){
                try {
                    String str = DataCache.getInstance(WstjcSGActivity.this).get("wstjclistSG3").toString();
                    if(str.length()<15){
                        reminderView.setFriendlyReminderStateFailure("连接超时");
                        adapter.notifyDataSetChanged();
                    } else {
                        reminderView.hide();
                        items = new JSONArray(str);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                try {
                    String str = DataCache.getInstance(WstjcSGActivity.this).get("wstjclistSG4").toString();
                    if(str.length()<15){
                        reminderView.setFriendlyReminderStateFailure("连接超时");
                        adapter.notifyDataSetChanged();
                    } else {
                        items = new JSONArray(str);
                        adapter.notifyDataSetChanged();
                        reminderView.hide();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            reminderView.setEnabled(false);
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    private void loadMenuCounts() {
        // Asks for both tab counts in one request, passing the same two state codes that loadItems
        // uses for the tabs.
        if (NetworkUtil.isNetworkAvailable(WstjcSGActivity.this)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("state", "0");
            params.put("state2", "2");
            params.put("projectId", LMApplication.appKey);
            HttpRequest.request(this, "实体检测问题中心、施工方工作台列表待完成已完成计数", "app/listcounttwo", params, null, new HttpRequest.ResponseCallback() {

                @Override
                public void onResponse(int statusCode, String response) {
                    switch (statusCode) {
                        case 1:
                            try {
                                // noCount and yesCount fill the 待整改 and 已整改 labels respectively.
                                JSONObject message = new JSONObject(response);
                                menuView.setaButtonText("待整改(" + message.optString("noCount") + ")");
                                menuView.setbButtonText("已整改(" + message.optString("yesCount") + ")");
                                // The raw response is cached so the offline branch below can show
                                // the last counts.
                                DataCache.getInstance(WstjcSGActivity.this).put("wstjcmenuSG", response.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 2:
                            LMApplication.showToast(WstjcSGActivity.this, response);
                            break;
                        case 3:
                            LMApplication.showToast(WstjcSGActivity.this, response);
                            break;
                    }
                }
            });
        } else {
            // Offline, the counts come from the last cached response; a parse failure leaves the
            // labels as they are.
            String str = DataCache.getInstance(WstjcSGActivity.this).get("wstjcmenuSG");
            try {
                JSONObject message = new JSONObject(str);
                menuView.setaButtonText("待整改(" + message.optString("noCount") + ")");
                menuView.setbButtonText("已整改(" + message.optString("yesCount") + ")");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the adapter, list and reminder view that initMenuView's listener and scrollToTop
     * use, so it has to run before them in onCreate.
     */
    public void initListView() {

        adapter = new ItemAdapter();

        listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns the JSONObject at that position of items. A dtype of "1" opens
                // StjcDetailsActivity and any other value opens StjcDetailsDataActivity; both
                // receive the row's id as the "data" extra.
                JSONObject item = (JSONObject) parent.getAdapter().getItem(position);
                String data = item.optString("id");
                Intent intent;
                if (item.optString("dtype").equals("1")) {
                    intent = new Intent(WstjcSGActivity.this, StjcDetailsActivity.class);
                } else {
                    intent = new Intent(WstjcSGActivity.this, StjcDetailsDataActivity.class);
                }
                intent.putExtra("data", data);
                startActivity(intent);
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The pull is not loaded here directly: RefreshTask calls loadItems from
                // onPostExecute on the UI thread.
                new RefreshTask().execute();
            }
        });

        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        reminderView.setOnListener(new FriendlyReminderView.OnReminderListener() {
            @Override
            public void onReminderClick(int state) {
                // Only reminder states 2 and 3 trigger a reload from page 0; other states are
                // ignored.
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
     * Renders the activity's items field directly and holds no copy of it, so reassigning items
     * and then calling notifyDataSetChanged is enough to show new data.
     */
    public class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the position has no object in items, instead of throwing.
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
            // Every row reports id 0; the click handler reads the row through getItem rather than
            // the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates cell_stjc once per new row and keeps its views in a ViewHolder tag, so
            // recycled rows skip the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_stjc, null, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            JSONObject jsonObject = items.optJSONObject(position);
            // The name line joins col1 and the nested content.name with a hyphen.
            String name2 = jsonObject.optJSONObject("content").optString("name");

            holder.codeText.setText(jsonObject.optString("code"));
            holder.nameText.setText(jsonObject.optString("col1") + "-" + name2);
            holder.tichurenText.setText(jsonObject.optString("col2"));
            holder.timeText.setText(jsonObject.optString("createDate"));
            // readUserId is a comma-separated list, and the dot shows when any entry equals
            // LMApplication.reportTitle. Each non-matching entry before a match hides the dot, and
            // a match shows it and stops the loop. So for "a,b" with reportTitle "b" the row ends
            // VISIBLE, and for "a,c" it ends GONE.
            String[] strings = jsonObject.optString("readUserId").split(",");
            for (int j = 0; j < strings.length; j++) {
                if (strings[j].equals(LMApplication.reportTitle)) {
                    holder.redDot.setVisibility(View.VISIBLE);
                    break;
                } else {
                    holder.redDot.setVisibility(View.GONE);
                }
            }

            String emergency = jsonObject.optString("emergency");
            int types = 0;
            // Only emergency values "0" to "3" map to an icon; any other value, including a
            // missing key, becomes -1.
            switch (emergency) {
                case "0":
                    types = 0;
                    break;
                case "1":
                    types = 1;
                    break;
                case "2":
                    types = 2;
                    break;
                case "3":
                    types = 3;
                    break;
                default:
                    types = -1;
                    break;
            }
            // For -1 the image is cleared, so a recycled row keeps no earlier icon.
            switch (types) {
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
                default:
                    holder.stateImage.setImageDrawable(null);
                    break;
            }
            return convertView;
        }

        /**
         * Holds the six views of one cell_stjc row, looked up once when the row is inflated.
         */
        class ViewHolder {

            private TextView codeText;
            private TextView nameText;
            private TextView tichurenText;
            private ImageView stateImage;
            private TextView timeText;
            private ImageView redDot;

            public ViewHolder(View view) {
                this.codeText = (TextView) view.findViewById(R.id.codeTextView);
                this.nameText = (TextView) view.findViewById(R.id.nameTextView);
                this.tichurenText = (TextView) view.findViewById(R.id.tichurenTextView);
                this.stateImage = (ImageView) view.findViewById(R.id.stateImageView);
                this.timeText = (TextView) view.findViewById(R.id.timeTextView);
                this.redDot = (ImageView) view.findViewById(R.id.redpotImageView);
            }
        }
    }

    /**
     * Entry point for every reload from page 0 in this class. It jumps to the first row and sets
     * PULL_FROM_START, so that loadItems, reached through the refresh listener and RefreshTask,
     * reads isFromStart as true.
     */
    public void scrollToTop() {
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initListView runs before initMenuView because the menu listener uses listView, adapter
        // and reminderView.
        setContentView(R.layout.activity_wstjc_sg);
        initTitleView();
        initListView();
        initMenuView();
    }

    /**
     * Does no background work of its own. doInBackground returns null, and onPostExecute, which
     * AsyncTask runs on the UI thread, hands over to loadItems.
     */
    private class RefreshTask extends AsyncTask<Void, Void, String[]> {

        protected String[] waitForRefresh(Void... params) {
            try {
                Thread.sleep(0);
            } catch (InterruptedException e) {
            }
            return null;
        }

        protected void onPostLoad(String[] result) {
            loadItems();
            super.onPostExecute(result);
        }

        @Override
        protected String[] doInBackground(Void... params) {
            return waitForRefresh(params);
        }

        @Override
        protected void onPostExecute(String[] result) {
            onPostLoad(result);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts and the current tab's first page are reloaded each time the activity resumes,
        // including the first start after onCreate.
        loadMenuCounts();
        scrollToTop();
    }
}
