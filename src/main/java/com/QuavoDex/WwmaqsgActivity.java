/*
 * Shows a paged, pull-to-refresh list of JSON records fetched from "wm/jlProblemList", split into
 * two tabs by an LMMenuView whose selectedIndex picks the request's state parameter and the cache
 * key. onResume refreshes the tab counts and calls scrollToTop, which puts the list into its
 * refreshing state from the top; the refresh listener runs RefreshTask, whose onPostExecute calls
 * loadData. Online, a first-page response replaces items and is cached per tab, while later pages
 * are appended and advance pageIndex. Offline, the cached list and counts are shown instead and
 * pulling is disabled. The items array, pageIndex and menuView.selectedIndex are shared by the
 * loaders, the menu listener and the adapter.
 */
package com.QuavoDex;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.PellaRa.WmaqsgDetailsActivity;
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

// 文明安全施工
public class WwmaqsgActivity extends AppCompatActivity {

    /**
     * Status overlay that shows failure or timeout text, or is hidden once a list arrives; its
     * buttons 2 and 3 reload the first page through scrollToTop.
     */
    FriendlyReminderView reminderView;

    /**
     * Two-tab menu; throughout the class selectedIndex 0 means the first tab and any other value
     * the second, choosing both the request state and the cache key.
     */
    LMMenuView menuView;

    /**
     * Sets the back icon on the title bar and makes tapping its left area close the activity.
     */
    private void initTitleBar() {
        LMTitleView lMTitleView = (LMTitleView) this.findViewById(R.id.lMTitleView);
        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);

        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Labels start at a count of 0 until loadMenuCounts replaces them. Selecting a tab reloads
     * from page 0 when online; offline it repeats loadData's cache fallback for the newly selected
     * tab.
     */
    private void initMenu() {
        menuView = (LMMenuView) this.findViewById(R.id.lmMenuView);
        menuView.setaButtonText("待复验(0)");
        menuView.setbButtonText("已提交(0)");
        menuView.setOnListener(new LMMenuView.OnMenuSelectListener() {
            @Override
            public void onSelected(int opt) {
                if (NetworkUtil.isNetworkAvailable(WwmaqsgActivity.this)) {
                    scrollToTop();
                } else {
                    // offline: show the cached list for the selected tab
                    if (menuView.selectedIndex == 0) {
                        try {
                            String string = DataCache.getInstance(WwmaqsgActivity.this).get(
                                    "wwmaqlist3"
                            ).toString();

                            // A cached string shorter than 15 characters is treated as holding no
                            // usable list, so the overlay shows a failure and the current items
                            // are left as they are.
                            if (string.length() < 15) {
                                reminderView.setFriendlyReminderStateFailure(
                                        "连接超时"
                                );
                                adapter.notifyDataSetChanged();
                            } else {
                                reminderView.hide();
                                // The whole list is swapped for the cached first page; pageIndex
                                // is not changed here.
                                items = new JSONArray(string);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            String string = DataCache.getInstance(WwmaqsgActivity.this).get(
                                    "wwmaqlist4"
                            ).toString();

                            if (string.length() < 15) {
                                reminderView.setFriendlyReminderStateFailure(
                                        "连接超时"
                                );
                                adapter.notifyDataSetChanged();
                            } else {
                                reminderView.hide();
                                items = new JSONArray(string);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Offline, pulling is switched off so no request is attempted; a later
                    // scrollToTop sets PULL_FROM_START again, so a tab change or resume can still
                    // reload.
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                    reminderView.setEnabled(false);
                }
            }
        });
    }

    /**
     * Pull-to-refresh wrapper around the ListView; its current mode tells loadData whether to
     * fetch the first page or the next one.
     */
    private PullToRefreshListView listView;

    /**
     * Adapter reading directly from items, so every change to items below is followed by
     * notifyDataSetChanged.
     */
    private ListAdapter adapter;

    /**
     * Rows for the current tab: replaced on a first-page or cached load, appended to on later
     * pages.
     */
    private JSONArray items = new JSONArray();

    /**
     * Number of the last page loaded. For example, after page 0 a pull-up requests page 1; its
     * success sets pageIndex to 1, so the next pull-up asks for page 2.
     */
    private int pageIndex = 0;

    private void loadData() {
        // Tab captured at request time, so a response that arrives after the user switched tabs is
        // not shown under the wrong tab and is cached under the key of the tab that asked for it.
        final int previousIndex = menuView.selectedIndex;
        if (NetworkUtil.isNetworkAvailable(this)) {
            // PULL_FROM_START, set by scrollToTop or by pulling down, means a reload of page 0;
            // any other mode, a pull-up while in BOTH, means the next page.
            final boolean fromStart =
                    listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START;
            int pageNo;
            if (fromStart) {
                pageNo = 0;
            } else {
                pageNo = pageIndex + 1;
            }

            Map<String, String> params = new HashMap<String, String>();
            params.put("pageNo", pageNo + "");
            params.put("projectId", LMApplication.appKey);
            // The first tab requests state "2", the second state "0".
            params.put("state", menuView.selectedIndex == 0 ? "2" : "0");

            HttpRequest.request(
                    this, "监理方问题中心文明安全施工", "wm/jlProblemList", params, null,
                    new HttpRequest.ResponseCallback() {
                        @Override
                        public void onResponse(int responseType, String response) {
                            // The refresh indicator is ended before any branch, so it stops
                            // whatever the outcome.
                            listView.onRefreshComplete();

                            switch (responseType) {
                                case 1: // success
                                    reminderView.hide();

                                    try {
                                        JSONArray jsonArray = new JSONArray(
                                                response
                                        );

                                        // First page: the offset resets, items are replaced only
                                        // if the tab is unchanged, and the raw response is cached
                                        // under the requesting tab's key either way.
                                        if (fromStart) {
                                            pageIndex = 0;
                                            if (menuView.selectedIndex == previousIndex) {
                                                items = jsonArray;
                                            }
                                            if (previousIndex == 0) {
                                                DataCache.getInstance(WwmaqsgActivity.this).put(
                                                        "wwmaqlist3",
                                                        response.toString()
                                                );
                                            } else {
                                                DataCache.getInstance(WwmaqsgActivity.this).put(
                                                        "wwmaqlist4",
                                                        response.toString()
                                                );
                                            }
                                        } else {
                                            // Each successful later page advances pageIndex by
                                            // one, even when jsonArray is empty, and its rows are
                                            // appended after the existing ones.
                                            pageIndex++;
                                            for (
                                                    int index = 0;
                                                    index < jsonArray.length();
                                                    index++
                                                    ) {
                                                items.put(jsonArray.getJSONObject(index));
                                            }
                                        }

                                        adapter.notifyDataSetChanged();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    break;
                                // A first-page failure goes to the overlay because there may be no
                                // list to show; a later-page failure is only a toast, so the
                                // loaded rows stay visible.
                                case 2: // failure
                                    if (fromStart) {
                                        reminderView.setFriendlyReminderStateFailure(
                                                response
                                        );
                                    } else {
                                        LMApplication.showToast(WwmaqsgActivity.this, response);
                                    }
                                    break;
                                case 3: // timeout
                                    if (fromStart) {
                                        reminderView.setFriendlyReminderStateOvertime(
                                                response
                                        );
                                    } else {
                                        LMApplication.showToast(WwmaqsgActivity.this, response);
                                    }
                                    break;
                            }

                            // Restores both pull directions after scrollToTop had narrowed the
                            // mode to PULL_FROM_START.
                            listView.setMode(PullToRefreshBase.Mode.BOTH);
                            // the tab changed while loading: reload for the new tab
                            if (menuView.selectedIndex != previousIndex) {
                                // scrollToTop leaves the mode at PULL_FROM_START, so the repeated
                                // load fetches page 0 for the tab now selected.
                                scrollToTop();
                            }
                        }
                    }
            );
        } else {
            // Offline: end the indicator and fall back to the cached first page of the current
            // tab, using the same 15-character test as the menu listener.
            listView.onRefreshComplete();
            if (menuView.selectedIndex == 0) {
                try {
                    String string = DataCache.getInstance(this).get("wwmaqlist3").toString();

                    if (string.length() < 15) {
                        reminderView.setFriendlyReminderStateFailure("连接超时");
                        adapter.notifyDataSetChanged();
                    } else {
                        reminderView.hide();
                        items = new JSONArray(string);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    String string = DataCache.getInstance(this).get("wwmaqlist4").toString();

                    if (string.length() < 15) {
                        reminderView.setFriendlyReminderStateFailure("连接超时");
                        adapter.notifyDataSetChanged();
                    } else {
                        reminderView.hide();
                        items = new JSONArray(string);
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

    /**
     * Fetches the two tab counts from "wm/listCount" and writes them into the menu labels from the
     * "dfy" and "ytj" fields; optString yields an empty string for a missing key, leaving empty
     * parentheses. The raw response is cached under "wwmaqmenu" for offline use; failure and
     * timeout only toast and leave the labels as they were.
     */
    private void loadMenuCounts() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("projectId", LMApplication.appKey);
            HttpRequest.request(
                    this, "监理方问题中心列表数量", "wm/listCount", params,
                    null, new HttpRequest.ResponseCallback() {
                        @Override
                        public void onResponse(int responseType, String response) {
                            switch (responseType) {
                                case 1:
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        menuView.setaButtonText(
                                                "待复验(" + jsonObject.optString("dfy") + ")"
                                        );
                                        menuView.setbButtonText(
                                                "已提交(" + jsonObject.optString("ytj") + ")"
                                        );

                                        DataCache.getInstance(WwmaqsgActivity.this).put(
                                                "wwmaqmenu",
                                                response.toString()
                                        );
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 2:
                                    LMApplication.showToast(WwmaqsgActivity.this, response);
                                    break;
                                case 3:
                                    LMApplication.showToast(WwmaqsgActivity.this, response);
                                    break;
                            }
                        }
                    }
            );
        } else {
            // Offline: labels are rebuilt from the last cached counts; if parsing fails the
            // exception is only printed and the labels keep their previous text.
            String string = DataCache.getInstance(WwmaqsgActivity.this).get(
                    "wwmaqmenu"
            );

            try {
                JSONObject jsonObject = new JSONObject(string);
                menuView.setaButtonText("待复验(" + jsonObject.optString("dfy") + ")");
                menuView.setbButtonText("已提交(" + jsonObject.optString("ytj") + ")");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wires the list, adapter, item clicks, refresh listener and overlay. It must run before
     * initMenu and onResume, because their callbacks use listView, adapter and reminderView.
     */
    public void initViews() {
        adapter = new ListAdapter();
        listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // 查看详情
                JSONObject jsonObject = (JSONObject) adapterView.getAdapter().getItem(i);
                Intent intent = new Intent(WwmaqsgActivity.this, WmaqsgDetailsActivity.class);
                intent.putExtra("data", jsonObject.optString("id"));
                WwmaqsgActivity.this.startActivity(intent);
            }
        });
        listView.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        // The refresh goes through RefreshTask so that loadData runs in
                        // onPostExecute, on the main thread.
                        new RefreshTask().execute();
                    }
                }
        );
        reminderView = (FriendlyReminderView) this.findViewById(R.id.friendlyReminderView);
        reminderView.setOnListener(new FriendlyReminderView.OnReminderListener() {
            @Override
            public void onReminderClick(int button) {
                // Only buttons 2 and 3 trigger a reload from page 0; any other button value is
                // ignored.
                switch (button) {
                    case 2:
                    case 3:
                        scrollToTop();
                        break;
                }
            }
        });
    }

    /**
     * Its background step only sleeps for zero milliseconds and returns null; its effect is to
     * defer loadData until onPostExecute, after one background pass.
     */
    private class RefreshTask extends AsyncTask<Void, Void, String[]> {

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
            loadData();
            super.onPostExecute(result);
        }
    }

    public class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when position is out of range or the entry is not an object; the
            // exception is printed, not thrown.
            JSONObject jsonObject = null;
            try {
                jsonObject = items.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return jsonObject;
        }

        @Override
        public long getItemId(int position) {
            // Always 0; the click handler identifies rows by the JSON "id" field instead.
            return 0;
        }

        /**
         * Holds a row's views so a recycled row can skip the findViewById lookups; it is stored as
         * the row's tag.
         */
        class ViewHolder {
            private TextView codeText, nameText, submitterText, timeText;
            private ImageView stateImage;

            public ViewHolder(View parentView) {
                codeText = (TextView) parentView.findViewById(R.id.codeTextView);
                nameText = (TextView) parentView.findViewById(R.id.nameTextView);
                submitterText = (TextView) parentView.findViewById(R.id.tichurenTextView);
                stateImage = (ImageView) parentView.findViewById(R.id.stateImageView);
                timeText = (TextView) parentView.findViewById(R.id.timeTextView);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when no recycled view is offered; otherwise the holder
            // saved in its tag is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.cell_stjc, null, false
                );
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The row's name comes from the nested "content" object and the submitter from the
            // nested "inspectionId" object.
            JSONObject jsonObject = items.optJSONObject(position);

            viewHolder.codeText.setText(jsonObject.optString("code"));
            viewHolder.nameText.setText(
                    jsonObject.optJSONObject("content").optString("name")
            );
            viewHolder.submitterText.setText(
                    jsonObject.optJSONObject("inspectionId").optString("name")
            );
            viewHolder.timeText.setText(jsonObject.optString("createDate"));
            // The icon is chosen in two steps, emergency value to a short code and code to an
            // image. For example, "2" gives "jj", which shows jjqk2, and "0" gives "ff", which
            // shows jjqk1.
            String state = "";
            switch (jsonObject.optString("emergency")) {
                case "1":
                    state = "yb";
                    break;
                case "2":
                    state = "jj";
                    break;
                case "3":
                    state = "gz";
                    break;
                case "0":
                    state = "ff";
                    break;
            }

            // Any other emergency value leaves state "" and matches no case. The icon is then
            // cleared.
            switch (state) {
                case "jj":
                    viewHolder.stateImage.setImageResource(R.mipmap.jjqk2);
                    break;
                case "gz":
                    viewHolder.stateImage.setImageResource(R.mipmap.jjqk0);
                    break;
                case "yb":
                    viewHolder.stateImage.setImageResource(R.mipmap.jjqk3);
                    break;
                case "ff":
                    viewHolder.stateImage.setImageResource(R.mipmap.jjqk1);
                    break;
                default:
                    viewHolder.stateImage.setImageDrawable(null);
                    break;
            }

            return convertView;
        }
    }


    /**
     * Jumps to the first row, sets PULL_FROM_START so that loadData treats the next load as page
     * 0, and enters the refreshing state. This is the reload path used by onResume, tab selection,
     * the overlay buttons and a tab change during a load.
     */
    public void scrollToTop() {
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    /**
     * The order matters: the views and menu must exist before onResume calls loadMenuCounts and
     * scrollToTop, which read menuView, listView and reminderView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wwmaqsg);
        initTitleBar();
        initViews();
        initMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadMenuCounts();
        scrollToTop();
    }

}
