/*
 * Shows one project's problem list for the construction side, split by a two-button menu into
 * pending (state "0") and rectified (state "2") items, with paging, pull-to-refresh and per-tab
 * counts. Each refresh goes from the pull view's OnRefreshListener through ListRefreshTask to
 * loadProblemList, which either posts wm/sgProblemList or, with no network, falls back to the last
 * cached page for the selected tab. The items array is the single data source the adapter reads,
 * so each change to it is followed by notifyDataSetChanged. onResume reloads the counts and calls
 * scrollListToTop, which puts the list in PULL_FROM_START mode so the next load counts as a full
 * reload rather than a next page.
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

import com.PellaRa.WmaqsgDetailsActivity;
import com.jiejia.kenfairreport.R;
import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMMenuView.LMMenuView;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.fenvirex.cache.DataCache;
import com.fenvirex.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WwmaqsgSGActivity extends Activity {
    private ProblemAdapter adapter;//adapter
    FriendlyReminderView friendlyReminderView;
    LMMenuView menuView;
    private PullToRefreshListView listView;
    /**
     * Replaced wholesale on a reload or when cached data is restored, and appended to when a
     * further page arrives; ProblemAdapter reads it live on every call.
     */
    private JSONArray items = new JSONArray();//问题列表数据
    /**
     * Index of the last page merged into items; set back to 0 by each successful reload, so the
     * next "load more" requests page 1.
     */
    private int pageIndex=0;//页码:0...


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wwmaqsg_sg);

        initTitleBar();
        initListAndReminder();
        initMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so counts and the list are refreshed each time, not
        // only on first launch.
        loadMenuCounts();
        scrollListToTop();
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        LMTitleView lMTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    /**
     * 初始化菜单
     */
    private void initMenu() {
        menuView = (LMMenuView) findViewById(R.id.lmMenuView);
        // Placeholder counts shown until loadMenuCounts replaces them from the server or the
        // cache.
        menuView.setaButtonText("待整改(0)");
        menuView.setbButtonText("已整改(0)");

        menuView.setOnListener(new LMMenuView.OnMenuSelectListener() {
            @Override
            public void onSelected(int which) {
                // Online, switching tabs only resets the list into reload mode; loadProblemList
                // then reads menuView.selectedIndex to choose the state filter.
                if (com.fenvirex.MyBase.NetworkUtil.isNetworkAvailable(WwmaqsgSGActivity.this)) {
                    scrollListToTop();
                } else {

                    //加载历史数据
                    if (menuView.selectedIndex == 0) {
                        try {
                            String cached = DataCache.getInstance(WwmaqsgSGActivity.this).get("wwmaqlistSG3").toString();
                            // A cached string shorter than 15 characters is treated as no usable
                            // data, so the reminder shows a failure and items is left unchanged.
                            if (cached.length() < 15) {
                                friendlyReminderView.setFriendlyReminderStateFailure("连接超时");
                                adapter.notifyDataSetChanged();
                            } else {
                                friendlyReminderView.hide();
                                items = new JSONArray(cached);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            String cached = DataCache.getInstance(WwmaqsgSGActivity.this).get("wwmaqlistSG4").toString();
                            if (cached.length() < 15) {
                                friendlyReminderView.setFriendlyReminderStateFailure("连接超时");
                                adapter.notifyDataSetChanged();
                            } else {
                                friendlyReminderView.hide();
                                items = new JSONArray(cached);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Pulling is disabled offline, and the reminder view is disabled so it cannot
                    // start a retry.
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                    friendlyReminderView.setEnabled(false);
                }
            }
        });
    }

    /**
     * 加载(刷新)/追加问题列表数据
     */
    private void loadProblemList() {

        // Captured before the request so the callback can tell whether the user switched tabs
        // while the request was in flight.
        final int selectedIndex = menuView.selectedIndex;

        if (com.fenvirex.MyBase.NetworkUtil.isNetworkAvailable(this)) {

            // Mode PULL_FROM_START means a full reload (set by scrollListToTop or a pull at the
            // top); any other mode is treated as loading the next page.
            final boolean refreshing = listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START;
            // For example, with pageIndex 2 a pull at the bottom requests pageNo 3, while a reload
            // always requests pageNo 0.
            int pageNo = !refreshing ? pageIndex + 1 : 0;

            Map<String, String> tmpDict = new HashMap<String, String>();
            tmpDict.put("pageNo", pageNo + "");
            tmpDict.put("projectId", LMApplication.appKey);
            // Tab 0 asks for state "0"; any other tab asks for state "2".
            tmpDict.put("state", menuView.selectedIndex == 0 ? "0" : "2");

            HttpRequest.request(WwmaqsgSGActivity.this, "施工方问题中心列表", "wm/sgProblemList",tmpDict,null, new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(int responseCode, String responseString) {
                    // The pull indicator is stopped before the response code is examined, so it
                    // also stops for failures and unknown codes.
                    listView.onRefreshComplete();
                    switch (responseCode) {
                        case 1:
                            friendlyReminderView.hide();
                            try {
                                JSONArray array = new JSONArray(responseString);
                                if (refreshing) {
                                    pageIndex = 0;
                                    // The new page replaces items only if the same tab is still
                                    // selected; otherwise a stale response would overwrite the
                                    // list now on screen.
                                    if (menuView.selectedIndex == selectedIndex) {
                                        items = array;
                                    }
                                    // The cache key follows the tab the request was made for, not
                                    // the current tab, so each tab's cache always holds that tab's
                                    // own data.
                                    if (selectedIndex == 0) {
                                        DataCache.getInstance(WwmaqsgSGActivity.this).put("wwmaqlistSG3", responseString.toString());
                                    } else {
                                        DataCache.getInstance(WwmaqsgSGActivity.this).put("wwmaqlistSG4", responseString.toString());
                                    }
                                } else {
                                    // Only a successful next-page load advances pageIndex; a
                                    // failed one leaves it, so the same page is requested again
                                    // next time.
                                    pageIndex++;
                                    for (int i = 0; i < array.length(); i++) {
                                        items.put(array.getJSONObject(i));
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        // Code 2 is shown as a failure and code 3 as a timeout; on a reload they
                        // go into the reminder view, which offers a retry, while on a page load
                        // they only show a toast so the list stays visible.
                        case 2:
                            if (refreshing) {
                                friendlyReminderView.setFriendlyReminderStateFailure(responseString);
                            } else {
                                LMApplication.showToast(WwmaqsgSGActivity.this, responseString);
                            }
                            break;
                        case 3:
                            if (refreshing) {
                                friendlyReminderView.setFriendlyReminderStateOvertime(responseString);
                            } else {
                                LMApplication.showToast(WwmaqsgSGActivity.this, responseString);
                            }
                            break;
                        default:
                            break;
                    }
                    // Pulling from both ends is enabled again after every response, undoing the
                    // PULL_FROM_START mode set by scrollListToTop.
                    listView.setMode(PullToRefreshBase.Mode.BOTH);

                    // If the tab changed during the request, a fresh reload is started for the tab
                    // now selected.
                    if (menuView.selectedIndex != selectedIndex) {
                        scrollListToTop();
                    }
                }
            });
        } else {

            //加载历史数据
            if (menuView.selectedIndex == 0) {
                try {
                    String cached = DataCache.getInstance(WwmaqsgSGActivity.this).get("wwmaqlistSG3").toString();
                    // Same offline fallback as in the menu listener: the cached first page for the
                    // selected tab, or a failure message when the cache is too short.
                    if (cached.length() < 15) {
                        friendlyReminderView.setFriendlyReminderStateFailure("连接超时");
                        adapter.notifyDataSetChanged();
                    } else {
                        friendlyReminderView.hide();
                        items = new JSONArray(cached);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    String cached = DataCache.getInstance(WwmaqsgSGActivity.this).get("wwmaqlistSG4").toString();
                    if (cached.length() < 15) {
                        friendlyReminderView.setFriendlyReminderStateFailure("连接超时");
                        adapter.notifyDataSetChanged();
                    } else {
                        friendlyReminderView.hide();
                        items = new JSONArray(cached);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The refresh indicator is stopped here because no network callback will arrive to
            // stop it.
            listView.onRefreshComplete();
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
            friendlyReminderView.setEnabled(false);
        }
    }
    /**
     * 加载菜单计数
     */
    private void loadMenuCounts() {
        // Counts come from wm/sgProblemCount: "dzg" feeds the pending button and "yzg" the
        // rectified button.
        if (com.fenvirex.MyBase.NetworkUtil.isNetworkAvailable(this)) {

            Map<String, String> tmpDict = new HashMap<String, String>();
            tmpDict.put("projectId", LMApplication.appKey);

            HttpRequest.request(this, "文明安全施工施工方问题中心列表计数", "wm/sgProblemCount",tmpDict,null, new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(int responseCode, String responseString) {
                    switch (responseCode) {
                        case 1:
                            try
                            {
                                JSONObject object = new JSONObject(responseString);
                                menuView.setaButtonText("待整改(" + object.optString("dzg") + ")");
                                menuView.setbButtonText("已整改(" + object.optString("yzg") + ")");
                                // The raw response is cached so the offline branch below can show
                                // the same counts.
                                DataCache.getInstance(WwmaqsgSGActivity.this).put("wwmaqmenuSG", responseString.toString());
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }

                            break;
                        case 2:
                            LMApplication.showToast(WwmaqsgSGActivity.this, responseString);
                            break;
                        case 3:
                            LMApplication.showToast(WwmaqsgSGActivity.this, responseString);
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            // Offline, the counts are restored from the copy saved after the last successful
            // request.
            String menuCountsString = DataCache.getInstance(this).get("wwmaqmenuSG");
            try
            {
                JSONObject object = new JSONObject(menuCountsString);
                menuView.setaButtonText("待整改(" + object.optString("dzg") + ")");
                menuView.setbButtonText("已整改(" + object.optString("yzg") + ")");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        }
    }

    /**
     * 初始化列表和提醒视图
     */
    public void initListAndReminder() {
        // The adapter holds no data of its own; it reads the activity's items field on every call.
        adapter = new ProblemAdapter();
        listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        listView.setAdapter(adapter);
        // BOTH lets the user pull down to reload or pull up to load the next page; loadProblemList
        // tells them apart through getCurrentMode.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns the JSONObject at the clicked position, or null if that position
                // cannot be read.
                JSONObject object = (JSONObject) parent.getAdapter().getItem(position);
                Intent intent = new Intent(WwmaqsgSGActivity.this, WmaqsgDetailsActivity.class);
                // Only the problem's "id" is passed to the details screen, under the extra name
                // "data".
                intent.putExtra("data", object.optString("id"));
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The load runs from onPostExecute, so it happens on the UI thread after this
                // callback has returned, not inside it.
                new ListRefreshTask().execute();
            }
        });

        friendlyReminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        friendlyReminderView.setOnListener(new FriendlyReminderView.OnReminderListener() {
            @Override
            public void onReminderClick(int which) {
                // Reminder states 2 and 3 start a retry through scrollListToTop; clicks in any
                // other state are ignored.
                switch (which) {
                    case 2:
                    case 3:
                        scrollListToTop();
                        break;
                    default:
                        break;
                }
            }
        });
    }
    /**
     * 滚动列表到顶部
     */
    public void scrollListToTop() {
        // realListViewをscroll to topする.
        listView.getRefreshableView().setSelection(0);

        // PullToRefresh listviewの更新モードを上部更新モードに合う.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // 画面に表示する.
        listView.setRefreshing(false);
    }

    /*
 * Reloads the problem list once the pull-to-refresh gesture has fired。
 */
    private class ListRefreshTask extends AsyncTask<Void, Void, String[]> {

        /**
         * Work is handed to runBackground, which runs on the background thread.
         */
        @Override
        protected String[] doInBackground(Void... params) {
            return this.runBackground(params);
        }




        /**
         * Does no real work and always returns null; the task only defers loadProblemList to a
         * later turn of the UI thread.
         */
        protected String[] runBackground(Void... params) {
            try {
                Thread.sleep(0);
            }
            catch (InterruptedException e) {
            }

            // The null result is passed to onPostExecute and never read.
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // onPostExecute runs on the UI thread, where loadProblemList can touch views and start
            // the request.
            this.onResultReady(result);
        }


        protected void onResultReady(String[] result) {
            // Starts the actual load; refresh or next page is decided inside loadProblemList from
            // the pull mode at this moment.
            loadProblemList();

            super.onPostExecute(result);
        }
    }

    //Adapter
    public class ProblemAdapter extends BaseAdapter {
        /**
         * Row count follows the current items array, so a replace or append shows up after
         * notifyDataSetChanged.
         */
        @Override
        public int getCount() {
            return items.length();
        }

        @Override
        public Object getItem(int position) {
            // An index that cannot be read is logged and yields null instead of throwing.
            JSONObject object = null;
            try {
                object = items.getJSONObject(position);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler uses the JSON "id" field instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled: a new cell is inflated only when convertView is null, and the
            // ViewHolder stored in its tag avoids repeated findViewById calls.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_stjc, null, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // optJSONObject returns null instead of throwing when the position holds no object.
            JSONObject object = items.optJSONObject(position);

            viewHolder.codeView.setText(object.optString("code"));
            // "content" and "inspectionId" are nested objects in each item, and the row shows the
            // "name" of each.
            viewHolder.nameView.setText(object.optJSONObject("content").optString("name"));
            viewHolder.inspectionView.setText(object.optJSONObject("inspectionId").optString("name"));
            viewHolder.timeView.setText(object.optString("createDate"));

            // Only emergency values "0" to "3" set an icon. Any other value clears the
            // icon.
            switch (object.optString("emergency")) {
                case "0":
                    viewHolder.stateView.setImageResource(R.mipmap.jjqk1);
                    break;
                case "1":
                    viewHolder.stateView.setImageResource(R.mipmap.jjqk3);
                    break;
                case "2":
                    viewHolder.stateView.setImageResource(R.mipmap.jjqk2);
                    break;
                case "3":
                    viewHolder.stateView.setImageResource(R.mipmap.jjqk0);
                    break;
                default:
                    // The icon is cleared explicitly because a recycled row would otherwise keep
                    // the icon from its previous item.
                    viewHolder.stateView.setImageDrawable(null);
                    break;
            }

            return convertView;
        }

        /**
         * Holds the five child views of one cell_stjc row, looked up once when the row is
         * inflated.
         */
        class ViewHolder {
            private TextView codeView;
            private TextView nameView;
            private TextView inspectionView;
            private ImageView stateView;
            private TextView timeView;

            public ViewHolder(View paramView) {
                codeView = (TextView) paramView.findViewById(R.id.codeTextView);
                nameView = (TextView) paramView.findViewById(R.id.nameTextView);
                // The inspection text goes into the view with id tichurenTextView.
                inspectionView = (TextView) paramView.findViewById(R.id.tichurenTextView);
                stateView = (ImageView) paramView.findViewById(R.id.stateImageView);
                timeView = (TextView) paramView.findViewById(R.id.timeTextView);
            }
        }
    }
}
