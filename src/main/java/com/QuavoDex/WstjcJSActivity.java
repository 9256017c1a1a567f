/*
 * Shows a two-tab, paged list of JSON records fetched from "app/JSList", with tab counts from
 * "app/JSCount". onResume loads the counts and calls resetList, which puts the list into a
 * pull-from-start refresh. Each refresh runs ReloadTask, whose onPostExecute calls loadList on the
 * main thread. loadList reads the list's mode to choose between reloading page 0 and appending the
 * next page, and it updates the shared items array that the adapter reads. Without a network
 * connection, both loaders read raw JSON strings saved earlier in DataCache, and pulling is
 * disabled.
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

public class WstjcJSActivity extends Activity {

    //Json数组
    private JSONArray items = new JSONArray();
    //数据页数
    private int pageIndex = 0;
    //提醒控件
    FriendlyReminderView reminderView;
    //适配器
    private JsonItemAdapter adapter;
    //列表控件
    private PullToRefreshListView listView;
    //菜单控件
    LMMenuView menuView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wstjc_js);
        // initViews must run before onResume, because resetList in onResume uses the list view
        // created there.
        initTitle();
        initViews();
        initMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the foreground, so the counts and the first page are
        // reloaded each time, and rows appended from later pages are dropped.
        loadCounts();
        resetList();
    }

    //初始化标题
    private void initTitle() {
        LMTitleView lMTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        // The left area of the title bar acts as a back button and closes this activity.
        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //初始化菜单
    private void initMenu() {
        menuView = (LMMenuView) findViewById(R.id.lmMenuView);
        // The tab labels show zero until loadCounts writes the counts from the server or from the
        // cache.
        menuView.setaButtonText("待办(0)");
        menuView.setbButtonText("已办(0)");
        menuView.setOnListener(new LMMenuView.OnMenuSelectListener() {
            @Override
            public void onSelected(int index) {
                // Online, a tab switch only restarts the list, because loadList reads
                // menuView.selectedIndex to send state "3" or "4". Offline, the cached first page
                // of the chosen tab is shown directly.
                if (NetworkUtil.isNetworkAvailable(WstjcJSActivity.this)) {
                    resetList();
                } else {
                    //判断当前菜单
                    if (index == 0) {
                        try {
                            // Tab 0 uses key "wstjclistJS3" and tab 1 uses "wstjclistJS4",
                            // matching the state value sent for that tab. loadList writes these
                            // keys only after a successful page-0 load. A string under 10
                            // characters is treated as holding no usable list.
                            String cacheString = DataCache.getInstance(WstjcJSActivity.this).get("wstjclistJS3").toString();
                            if (cacheString.length() < 10) {
                                reminderView.setFriendlyReminderStateFailure("连接超时");
                                adapter.notifyDataSetChanged();
                            } else {
                                reminderView.hide();
                                items = new JSONArray(cacheString);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            String cacheString = DataCache.getInstance(WstjcJSActivity.this).get("wstjclistJS4").toString();
                            if (cacheString.length() < 10) {
                                reminderView.setFriendlyReminderStateFailure("连接超时");
                                adapter.notifyDataSetChanged();
                            } else {
                                items = new JSONArray(cacheString);
                                adapter.notifyDataSetChanged();
                                reminderView.hide();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Offline, pulling is switched off and the reminder view is disabled, so no
                    // reload can start from this screen until resetList sets a pull mode again.
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                    reminderView.setEnabled(false);
                }
            }
        });
    }

    /**
     * 重置列表
     */
    public void resetList() {
        // Scrolling to row 0 and forcing PULL_FROM_START before refreshing makes loadList see
        // fromStart as true, so it requests page 0 and replaces items instead of appending.
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }


    public void initViews() {
        //页面元素
        adapter = new JsonItemAdapter();
        listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        listView.setAdapter(adapter);
        // BOTH lets a pull from the top reload page 0 and a pull from the bottom fetch the next
        // page; loadList restores this mode after each online response.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's "id" is passed as the "data" extra. A "dtype" of "1" opens
                // StjcDetailsActivity, and any other value, including a missing one, opens
                // StjcDetailsDataActivity.
                JSONObject object = (JSONObject) parent.getAdapter().getItem(position);
                String data = object.optString("id");
                Intent intent = null;
                if (object.optString("dtype").equals("1")){
                    intent = new Intent(WstjcJSActivity.this, StjcDetailsActivity.class);
                }else {
                    intent = new Intent(WstjcJSActivity.this, StjcDetailsDataActivity.class);
                }
                intent.putExtra("data",data);
                startActivity(intent);

            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The task does no background work; it only moves the loadList call to
                // onPostExecute on the main thread, after this listener has returned.
                new ReloadTask().execute();
            }
        });


        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        // Codes 2 and 3 are the failure and timeout states that loadList sets through
        // setFriendlyReminderStateFailure and setFriendlyReminderStateOvertime. Tapping the view
        // in either state reloads from page 0, and taps in any other state are ignored.
        reminderView.setOnListener(new FriendlyReminderView.OnReminderListener() {
            @Override
            public void onReminderClick(int stateCode) {
                //失败或超时状态下点击提醒控件重新加载
                switch (stateCode) {
                    case 2:
                    case 3:
                        resetList();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /*Array Adapter*/
    public class JsonItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The adapter reads the items field live. Replacing or appending to items shows up
            // only after notifyDataSetChanged.
            return items.length();
        }

        @Override
        public Object getItem(int position) {

            // When the position holds no JSON object, getJSONObject throws, the exception is
            // printed, and null is returned.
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
            // Every row reports id 0; the click handler looks rows up by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder = null;
            View view = convertView;
            // A new row is inflated only when there is no recycled view; its ItemHolder is kept in
            // the view tag so later binds skip the findViewById calls.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_stjc, null, false);
                holder = new ItemHolder(view);
                view.setTag(holder);
            } else {
                holder = (ItemHolder) view.getTag();
            }

            JSONObject object = items.optJSONObject(position);

            holder.codeText.setText(object.optString("code"));
            holder.nameText.setText(object.optString("name2"));
            holder.personText.setText(object.optString("userName"));
            holder.timeText.setText(object.optString("date"));
            // Icons map "0"→jjqk1, "1"→jjqk3, "2"→jjqk2 and "3"→jjqk0. Any other value clears the
            // image, which stops a recycled row from keeping the previous row's icon.
            switch (object.optString("emergency")) {
                case "0":
                    holder.stateImage.setImageResource(R.mipmap.jjqk1);
                    break;
                case "1":
                    holder.stateImage.setImageResource(R.mipmap.jjqk3);
                    break;
                case "2":
                    holder.stateImage.setImageResource(R.mipmap.jjqk2);
                    break;
                case "3":
                    holder.stateImage.setImageResource(R.mipmap.jjqk0);
                    break;
                default:
                    holder.stateImage.setImageDrawable(null);
                    break;
            }


            return view;
        }

        class ItemHolder {
            private TextView codeText, nameText, personText, timeText;
            private ImageView stateImage;

            /**
             * The view lookups run once per inflated row, and getView reuses them through the tag.
             */
            public ItemHolder(View view) {
                codeText = (TextView) view.findViewById(R.id.codeTextView);
                nameText = (TextView) view.findViewById(R.id.nameTextView);
                personText = (TextView) view.findViewById(R.id.tichurenTextView);
                stateImage = (ImageView) view.findViewById(R.id.stateImageView);
                timeText = (TextView) view.findViewById(R.id.timeTextView);
            }
        }
    }


    //加载数量
    private void loadCounts() {
        // Online, the counts are requested for LMApplication.appKey. Offline, the JSON last saved
        // under "wstjcmenuJS" is reused, and if it does not parse the labels keep their current
        // text.
        if (NetworkUtil.isNetworkAvailable(WstjcJSActivity.this)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("projectId", LMApplication.appKey);
            HttpRequest.request(WstjcJSActivity.this, "实体检测建设数量", "app/JSCount", params, null, new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(int code, String message) {
                    switch (code) {
                        case 1:
                            try {
                                JSONObject object = new JSONObject(message);
                                // optString gives "" for a missing key, so a reply without noCount
                                // shows "待办()".
                                menuView.setaButtonText("待办(" + object.optString("noCount") + ")");
                                menuView.setbButtonText("已办(" + object.optString("yesCount") + ")");
                                // Only a successful reply is cached, so the offline branch always
                                // shows the last counts that parsed.
                                DataCache.getInstance(WstjcJSActivity.this).put("wstjcmenuJS", message.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            break;
                        case 2:
                            // Codes 2 and 3 show the server message as a toast and leave the
                            // labels unchanged. Other codes are ignored.
                            LMApplication.showToast(WstjcJSActivity.this, message);
                            break;
                        case 3:
                            LMApplication.showToast(WstjcJSActivity.this, message);
                            break;
                    }
                }
            });
        } else {
            String cacheStr = DataCache.getInstance(WstjcJSActivity.this).get("wstjcmenuJS");
            try {
                JSONObject cacheObject = new JSONObject(cacheStr);
                menuView.setaButtonText("待办(" + cacheObject.optString("noCount") + ")");
                menuView.setbButtonText("已办(" + cacheObject.optString("yesCount") + ")");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加载数据
     *
     */
    private void loadList() {
        // The tab is captured before the request so the callback caches the reply under the tab
        // that was asked for and can detect a tab switch made during the request.
        final int selectedIndex = menuView.selectedIndex;
        if (NetworkUtil.isNetworkAvailable(WstjcJSActivity.this)) {
            boolean fromStart = listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START;
            // Example: with pageIndex 2, a pull from the bottom sends pageNo 3; success sets
            // pageIndex to 3, while a failure leaves it at 2, so the next pull asks for 3 again.
            int tempPage = fromStart ? 0 : pageIndex + 1;
            Map<String, String> params = new HashMap<String, String>();
            params.put("pageNo", "" + tempPage);
            params.put("projectId", LMApplication.appKey);
            params.put("state", menuView.selectedIndex == 0 ? "3" : "4");
            final boolean finalFromStart = fromStart;
            HttpRequest.request(WstjcJSActivity.this, "实体检测建设", "app/JSList", params, null, new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(int code, String message) {
                    // Ending the refresh before the switch stops the indicator for every response
                    // code, including codes the switch does not handle.
                    listView.onRefreshComplete();
                    switch (code) {
                        case 1:
                            reminderView.hide();
                            try {
                                JSONArray data = new JSONArray(message);
                                // Only page 0 is written to the cache, so offline the list shows
                                // just the first page.
                                if (finalFromStart) {
                                    pageIndex = 0;
                                    items = data;
                                    //保存缓存
                                    if (selectedIndex == 0) {
                                        DataCache.getInstance(WstjcJSActivity.this).put("wstjclistJS3", message.toString());
                                    } else {
                                        DataCache.getInstance(WstjcJSActivity.this).put("wstjclistJS4", message.toString());
                                    }

                                } else {
                                    // pageIndex advances even when the returned page is empty, so
                                    // the next pull from the bottom asks for the page after it.
                                    pageIndex++;
                                    for (int i = 0; i < data.length(); i++) {
                                        items.put(data.getJSONObject(i));
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 2:
                            // A first-page error replaces the list area with the reminder, which
                            // can be tapped to retry. On later pages only a toast appears, so rows
                            // already loaded stay visible.
                            if (finalFromStart) {
                                reminderView.setFriendlyReminderStateFailure(message);
                            } else {
                                LMApplication.showToast(WstjcJSActivity.this, message);
                            }
                            break;
                        case 3:
                            if (finalFromStart) {
                                reminderView.setFriendlyReminderStateOvertime(message);
                            } else {
                                LMApplication.showToast(WstjcJSActivity.this, message);
                            }
                            break;
                    }
                    // This undoes the PULL_FROM_START set by resetList, so the next pull from
                    // either end is read correctly.
                    listView.setMode(PullToRefreshBase.Mode.BOTH);

                    //如果请求过程中菜单发生改表，则重置
                    if (menuView.selectedIndex != selectedIndex) {
                        resetList();
                    }
                }
            });
        } else {
            //判断当前菜单
            if (menuView.selectedIndex == 0) {
                try {
                    // This mirrors the offline branch of the menu listener, but it also empties
                    // items when the cache is too short, so no rows from another tab remain.
                    String cacheString = DataCache.getInstance(WstjcJSActivity.this).get("wstjclistJS3").toString();
                    if (cacheString.length() < 10) {
                        reminderView.setFriendlyReminderStateFailure("连接超时");
                        items = new JSONArray();
                        adapter.notifyDataSetChanged();
                    } else {
                        reminderView.hide();
                        items = new JSONArray(cacheString);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    String cacheString = DataCache.getInstance(WstjcJSActivity.this).get("wstjclistJS4").toString();
                    if (cacheString.length() < 10) {
                        reminderView.setFriendlyReminderStateFailure("连接超时");
                        items = new JSONArray();
                        adapter.notifyDataSetChanged();
                    } else {
                        items = new JSONArray(cacheString);
                        adapter.notifyDataSetChanged();
                        reminderView.hide();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The pending refresh is ended before pulling is disabled, so the indicator does not
            // stay visible offline.
            listView.onRefreshComplete();
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
            reminderView.setEnabled(false);
        }
    }


    //下拉刷新后在主线程中重新加载列表
    private class ReloadTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            try {
                // A zero-length sleep does nothing useful; the task exists only so that
                // onPostExecute runs loadList later on the main thread.
                Thread.sleep(0);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            loadList();
            super.onPostExecute(result);
        }
    }

}
