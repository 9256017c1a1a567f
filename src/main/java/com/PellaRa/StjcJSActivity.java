/*
 * Shows a paged list of server records split over two menu tabs, with filters in a slide-in search
 * popup. onCreate builds the title bar, the list, the menu and the popups in that order, and
 * onResume reloads the tab counts and the first page each time the screen comes back. refreshList
 * scrolls to the top, sets the pull mode to PULL_FROM_START and asks the pull view to refresh. The
 * pull view's refresh callback starts a LoadTask, which calls loadList. loadList reads the pull
 * mode to choose between page 0 and the next page, then either replaces or extends the shared
 * items array that ItemAdapter renders. Filter widgets are read only on a first-page load, kept in
 * pageFilters for later pages, and cleared after each successful reply. Offline, the cached first
 * page and counts are shown and pulling is turned off.
 */
package com.PellaRa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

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

/**
 * Two-tab list screen. Menu index 0 asks the server for state "3" and 1 for state "4". Pulling
 * down reloads the first page and pulling up appends the next one. Without a network the list is
 * filled from DataCache. A side search popup holds the filter fields and a batch picker.
 */
public class StjcJSActivity extends Activity {

    private PullToRefreshListView pullListView = null;
    private ItemAdapter listAdapter = null;
    /**
     * Rows shown by ItemAdapter, one JSONObject each. A first-page reply replaces the whole array
     * and a later page is appended to it in order.
     */
    private JSONArray items = new JSONArray();
    /**
     * Number of the last page merged into items. It is reset to 0 on a first-page reply and raised
     * by one per appended page, so after pages 0, 1 and 2 it is 2 and the next pull-up asks for
     * pageNo 3.
     */
    private int pageIndex = 0;

    private ListView batchListView = null;
    private BatchAdapter batchAdapter = null;

    private PopupWindow searchPopup = null;
    private PopupWindow batchPopup = null;

    /**
     * Batch choices from app/batchList, read live by BatchAdapter. It stays an empty array until
     * that reply parses.
     */
    private JSONArray batches = new JSONArray();

    private EditText keywordEdit = null;
    private Button batchButton = null;
    private Button findButton = null;
    private Button clearButton = null;

    private RadioGroup qyGroup1 = null;
    private RadioGroup qyGroup2 = null;
    private RadioGroup emergGroup = null;
    private RadioGroup dataTypeGroup = null;

    private RadioButton dataRadio = null;
    private RadioButton undataRadio = null;
    private RadioButton unRadio = null;
    private RadioButton untypeRadio = null;
    private RadioButton ggyyRadio = null;
    private RadioButton hnqqRadio = null;
    private RadioButton ldyyRadio = null;
    private RadioButton yjdhRadio = null;
    private RadioButton yhdjRadio = null;

    /**
     * areaType filter set by the four area radio buttons. Null means none picked, and it is then
     * sent as an empty string.
     */
    private String stateFilter = null;
    /**
     * Filter values captured on the last first-page load and sent again with every later page.
     * This is needed because the filter widgets are reset after each successful reply.
     */
    private Map<String, String> pageFilters = new HashMap<>();

    /**
     * Title view last clicked to open the search popup. The batch popup drops down below it.
     */
    private View anchorView = null;
    private int selectedIndex = -1;

    FriendlyReminderView reminderView;
    LMMenuView menuView;

    /**
     * Wires the back arrow to close the screen and the right-hand text to toggle the search popup.
     * searchPopup is only built later in onCreate, but it exists before any click can arrive.
     */
    private void initTitleBar()
    {
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StjcJSActivity.this.finish();
            }
        });

        titleView.setRightTextViewName("查询");
        titleView.setRightRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StjcJSActivity.this.searchPopup.isShowing()) {
                    StjcJSActivity.this.searchPopup.dismiss();
                } else {
                    // Opening the popup dims the screen to half alpha. The popup's dismiss
                    // listener puts alpha back to 1.
                    WindowManager.LayoutParams params = StjcJSActivity.this.getWindow().getAttributes();
                    params.alpha = 0.5f;
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    StjcJSActivity.this.getWindow().setAttributes(params);

                    // The clicked title view gives the window token. The popup appears on the
                    // right edge, 75 px down.
                    StjcJSActivity.this.searchPopup.showAtLocation(v, Gravity.RIGHT, 0, 75);
                }
                // Set on every click, so by the time the batch button inside the popup is tapped,
                // this holds the title view.
                StjcJSActivity.this.anchorView = v;
            }
        });
    }

    /**
     * Sets both tab labels to a zero count until loadCounts replaces them, and reacts to tab
     * changes.
     */
    private void initMenu()
    {
        menuView = (LMMenuView)findViewById(R.id.lmMenuView);
        menuView.setaButtonText("待完成(0)");
        menuView.setbButtonText("已完成(0)");

        menuView.setOnListener(new LMMenuView.OnMenuSelectListener() {
            @Override
            public void onSelected(int index) {
                // Online, refreshList is enough: loadList reads menuView.selectedIndex itself, so
                // the newly selected tab's state is requested.
                if (NetworkUtil.isNetworkAvailable(StjcJSActivity.this)) {

                    StjcJSActivity.this.refreshList();
                } else {

                    //加载缓存
                    if (index == 0) {
                        // Offline, tab 0 shows the first page cached under stjclistJS3. A cached
                        // string shorter than 10 characters counts as nothing cached and shows the
                        // failure reminder instead of rows.
                        try {
                            String json = DataCache.getInstance(StjcJSActivity.this).get("stjclistJS3").toString();
                            if (json.length() < 10) {
                                StjcJSActivity.this.reminderView.setFriendlyReminderStateFailure("连接超时");
                                StjcJSActivity.this.listAdapter.notifyDataSetChanged();
                            } else {
                                StjcJSActivity.this.reminderView.hide();
                                StjcJSActivity.this.items = new JSONArray(json);
                                StjcJSActivity.this.listAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Tab 1 uses the stjclistJS4 cache key with the same length check.
                        try {
                            String json = DataCache.getInstance(StjcJSActivity.this).get("stjclistJS4").toString();
                            if (json.length() < 10) {
                                StjcJSActivity.this.reminderView.setFriendlyReminderStateFailure("连接超时");
                                StjcJSActivity.this.listAdapter.notifyDataSetChanged();
                            } else {
                                StjcJSActivity.this.items = new JSONArray(json);
                                StjcJSActivity.this.listAdapter.notifyDataSetChanged();
                                StjcJSActivity.this.reminderView.hide();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Pulling and the reminder view are turned off while the list shows cached
                    // data.
                    StjcJSActivity.this.pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    StjcJSActivity.this.reminderView.setEnabled(false);
                }
            }
        });
    }

    /**
     * Loads one page for the current tab, or falls back to the cache when offline. The current
     * pull mode decides the page: PULL_FROM_START means a reload of page 0, and any other mode
     * means page pageIndex + 1.
     */
    private void loadList() {

        // The tab is captured for two reasons. The reply is cached under the tab it was requested
        // for, and a tab switch during the request can be detected afterwards.
        final int selected = menuView.selectedIndex;
        if (NetworkUtil.isNetworkAvailable(this)) {
            final boolean refresh = pullListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START ? true : false;
            // Example: after a refresh and one appended page, pageIndex is 1, so a pull-up sends
            // pageNo 2. A pull-down always sends 0.
            int pageNo = refresh ? 0 : pageIndex + 1;
            Map<String, String> map = new HashMap<>();
            map.put("pageNo", "" + pageNo);
            map.put("projectId", LMApplication.appKey);
            map.put("state", menuView.selectedIndex == 0 ? "3" : "4");
            // Filters are read from the search widgets only on a first-page load. A null tag or an
            // unpicked filter is sent as an empty string rather than left out of the map.
            if (refresh) {
                pageFilters = new HashMap<>();
                pageFilters.put("batchId", batchButton.getTag() == null ? "" : "" + batchButton.getTag());
                pageFilters.put("contentName", keywordEdit.getText().toString());
                pageFilters.put("dataType", dataTypeGroup.getTag() == null ? "" : "" + dataTypeGroup.getTag());
                pageFilters.put("areaType", stateFilter == null ? "" : stateFilter);
                pageFilters.put("orderByEmergency", emergGroup.getTag() == null ? "" : "" + emergGroup.getTag());
            }
            // Later pages reuse the filters of the refresh they continue. This keeps the pages of
            // one list consistent even though the widgets were cleared after that refresh.
            map.putAll(pageFilters);

            HttpRequest.request(this, "实体检测建设", "app/JSList", map, null,
                    new HttpRequest.ResponseCallback() {
                        @Override
                        public void onResponse(int what, String message) {
                            // The pull indicator is stopped before the reply code is examined, so
                            // it stops for every outcome.
                            StjcJSActivity.this.pullListView.onRefreshComplete();
                            // Code 1 carries a JSON array of rows. Codes 2 and 3 carry a message,
                            // shown on the reminder view for a first page and as a toast for a
                            // later page. Any other code changes nothing but the pull mode.
                            switch (what) {
                                case 1:
                                    StjcJSActivity.this.reminderView.hide();
                                    try {
                                        JSONArray nedeItems = new JSONArray(message);
                                        // Only first pages are written to the cache, under the key
                                        // of the tab that was requested. Appended pages stay in
                                        // memory only.
                                        if (refresh == true) {
                                            pageIndex = 0;
                                            StjcJSActivity.this.items = nedeItems;

                                            if (selected == 0) {
                                                DataCache.getInstance(StjcJSActivity.this).put("stjclistJS3", message.toString());
                                            } else {
                                                DataCache.getInstance(StjcJSActivity.this).put("stjclistJS4", message.toString());
                                            }
                                        } else {
                                            pageIndex += 1;
                                            for (int i = 0; i < nedeItems.length(); i++) {
                                                StjcJSActivity.this.items.put(nedeItems.getJSONObject(i));
                                            }
                                        }

                                        // After each successful reply the search form is reset to
                                        // its blank state, with the same steps the clear button
                                        // runs. The filters just used survive in pageFilters.
                                        batchButton.setText("请选择批次");
                                        batchButton.setTag("");
                                        keywordEdit.setText("");
                                        keywordEdit.setHint("请输入名称关键字");

                                        dataTypeGroup.clearCheck();
                                        qyGroup1.clearCheck();
                                        qyGroup2.clearCheck();
                                        emergGroup.clearCheck();
                                        // clearCheck reports checkedId -1, which no group listener
                                        // handles, so both tags and stateFilter are cleared here
                                        // by hand.
                                        dataTypeGroup.setTag(null);
                                        emergGroup.setTag(null);
                                        stateFilter = null;
                                        listAdapter.notifyDataSetChanged();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 2:
                                    if (refresh == true)
                                        StjcJSActivity.this.reminderView.setFriendlyReminderStateFailure(message);
                                    else
                                        LMApplication.showToast(StjcJSActivity.this, message);
                                    break;
                                case 3:
                                    if (refresh == true)
                                        StjcJSActivity.this.reminderView.setFriendlyReminderStateOvertime(message);
                                    else
                                        LMApplication.showToast(StjcJSActivity.this, message);
                                    break;
                            }

                            // Pulling in both directions is re-enabled after any reply, including
                            // a failure.
                            StjcJSActivity.this.pullListView.setMode(PullToRefreshBase.Mode.BOTH);
                            // the tab was switched while loading: load again for the new tab
                            if (menuView.selectedIndex != selected) refreshList();
                        }
                    });
        } else {
            // Offline: the same cache fallback as the menu listener, followed by turning pulling
            // and the reminder view off.
            pullListView.onRefreshComplete();
            if (menuView.selectedIndex == 0) {
                try {
                    String json = DataCache.getInstance(StjcJSActivity.this).get("stjclistJS3").toString();
                    if (json.length() < 10) {
                        reminderView.setFriendlyReminderStateFailure("连接超时");
                        listAdapter.notifyDataSetChanged();
                    } else {
                        reminderView.hide();
                        items = new JSONArray(json);
                        listAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    String json = DataCache.getInstance(StjcJSActivity.this).get("stjclistJS4").toString();
                    if (json.length() < 10) {
                        reminderView.setFriendlyReminderStateFailure("连接超时");
                        listAdapter.notifyDataSetChanged();
                    } else {
                        items = new JSONArray(json);
                        listAdapter.notifyDataSetChanged();
                        reminderView.hide();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            reminderView.setEnabled(false);
            pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    /**
     * Fills the two tab labels with the noCount and yesCount fields. Online they come from
     * app/JSCount, otherwise from the stjcmenuJS cache. A missing field gives an empty count,
     * because optString falls back to an empty string.
     */
    private void loadCounts() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            Map<String, String > map = new HashMap<String, String>();
            map.put("projectId", LMApplication.appKey);

            HttpRequest.request(StjcJSActivity.this, "实体检测建设数量", "app/JSCount", map, null,
                    new HttpRequest.ResponseCallback() {
                        @Override
                        public void onResponse(int what, String message) {
                            switch (what) {
                                case 1:
                                    try {
                                        JSONObject jsonObject = new JSONObject(message);
                                        menuView.setaButtonText("待完成(" + jsonObject.optString("noCount") + ")");
                                        menuView.setbButtonText("已完成(" + jsonObject.optString("yesCount") + ")");

                                        // The raw reply is cached only after it parsed as a JSON
                                        // object, so the offline branch later reads one.
                                        DataCache.getInstance(StjcJSActivity.this).put("stjcmenuJS", message.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                // Failures only raise a toast and leave the labels as they were.
                                case 2:
                                    LMApplication.showToast(StjcJSActivity.this, message);
                                    break;
                                case 3:
                                    LMApplication.showToast(StjcJSActivity.this, message);
                                    break;
                            }
                        }
                    }
            );

        }else{
            String json = DataCache.getInstance(this).get("stjcmenuJS");
            try {
                JSONObject jsonObject = new JSONObject(json);
                menuView.setaButtonText("待完成(" + jsonObject.optString("noCount") + ")");
                menuView.setbButtonText("已完成(" + jsonObject.optString("yesCount") + ")");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the dropdown list of batches. Picking a row stores the batch name as the button text
     * and its id as the button tag, which loadList sends as batchId.
     */
    private void initBatchPopup() {
        View view = getLayoutInflater().inflate(R.layout.cell_listviewxx, null);
        this.batchAdapter = new BatchAdapter();
        this.batchListView = ((ListView) view.findViewById(R.id.listView));
        this.batchListView.setAdapter(this.batchAdapter);

        // -2 is WRAP_CONTENT for both width and height, and true makes the popup focusable.
        this.batchPopup = new PopupWindow(view, -2, -2, true);
        this.batchPopup.setOutsideTouchable(true);
        // A background drawable is set alongside outside-touchable, because older Android versions
        // need a popup background before an outside touch dismisses it.
        this.batchPopup.setBackgroundDrawable(new BitmapDrawable());
        this.batchPopup.setFocusable(true);
        this.batchPopup.setTouchable(true);
        this.batchPopup.setContentView(view);
        this.batchListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                JSONObject object = StjcJSActivity.this.batches.optJSONObject(position);
                StjcJSActivity.this.batchButton.setText(object.optString("name"));
                StjcJSActivity.this.batchButton.setTag(object.optString("id"));
                StjcJSActivity.this.batchPopup.dismiss();
            }
        });
    }

    /**
     * Requests the batch list with type 0. On success the batches field is replaced and
     * BatchAdapter reads the new array. A failure or unparsable reply leaves batches as it was,
     * which is an empty array on first run.
     */
    private void loadBatches() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "0");
        map.put("projectId", LMApplication.appKey);

        HttpRequest.request(StjcJSActivity.this, "批次列表", "app/batchList", map, null,
                new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(int what, String message) {
                        switch (what) {
                            case 1:
                                try {
                                    JSONArray replyItems = new JSONArray(message);
                                    StjcJSActivity.this.batches = replyItems;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
        );
    }
    /**
     * Adapter over batches that shows each batch's name. It keeps no copy and reads the field on
     * every call.
     */
    public class BatchAdapter extends BaseAdapter {
        public BatchAdapter() {
        }

        public int getCount() {
            return StjcJSActivity.this.batches.length();
        }

        /**
         * Returns null, after printing the exception, when the position is outside the array.
         */
        public Object getItem(int position) {
            JSONObject object = null;
            try {
                object = StjcJSActivity.this.batches.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the row view and its holder when the list recycles one, so findViewById runs once
         * per inflated row.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            BatchViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_textxx, null, false);

                viewHolder = new BatchViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (BatchViewHolder)convertView.getTag();
            }

            JSONObject object = StjcJSActivity.this.batches.optJSONObject(position);
            viewHolder.nameText.setText(object.optString("name"));

            return convertView;
        }
        class BatchViewHolder
        {
            private TextView nameText;

            public BatchViewHolder(View view) {
                this.nameText = ((TextView)view.findViewById(R.id.nameTextView));
            }
        }
    }

    /**
     * Sets up the main list, its row taps, its pull handler and the reminder view. It must run
     * before the first load, because loadList, refreshList and the menu listener all use
     * pullListView, listAdapter and reminderView.
     */
    public void initViews() {
        this.listAdapter = new ItemAdapter();
        this.pullListView = ((PullToRefreshListView) findViewById(R.id.pullToRefreshListView));
        this.pullListView.setAdapter(this.listAdapter);
        this.pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        this.pullListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row's JSON is looked up through the adapter the list reports, and its id is
                // passed on as the data extra.
                JSONObject item = (JSONObject) adapterView.getAdapter().getItem(position);
                String itemId = item.optString("id");

                Intent intent;
                // dtype 1 opens StjcDetailsActivity. Any other value, including a missing one,
                // opens StjcDetailsDataActivity.
                if(item.optString("dtype").equals("1")) {
                     intent = new Intent(StjcJSActivity.this, StjcDetailsActivity.class);
                }else{
                     intent = new Intent(StjcJSActivity.this, StjcDetailsDataActivity.class);
                }

                intent.putExtra("data", itemId);
                StjcJSActivity.this.startActivity(intent);
            }
        });
        this.pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Each refresh callback goes through a LoadTask, so loadList runs on the UI thread
                // once the background step ends.
                new LoadTask().execute();
            }
        });

        this.reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        this.reminderView.setOnListener(new FriendlyReminderView.OnReminderListener() {
            @Override
            public void onReminderClick(int tag) {
                // Reminder taps tagged 2 or 3 reload the first page. Other tags are ignored.
                switch (tag) {
                    case 2:
                    case 3:
                        StjcJSActivity.this.refreshList();
                        break;
                }
            }
        });
    }

    /**
     * Adapter over items. Like BatchAdapter it reads the field live, so after items is replaced
     * only notifyDataSetChanged is needed.
     */
    public class ItemAdapter extends BaseAdapter {
        public ItemAdapter() {
        }

        public int getCount() {
            return StjcJSActivity.this.items.length();
        }

        public Object getItem(int position) {
            JSONObject object = null;
            try {
                object = StjcJSActivity.this.items.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object;
        }

        /**
         * Every row reports id 0. Row taps use the id inside the row's JSON instead.
         */
        public long getItemId(int position) {
            return 0L;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            int index = 0;
            ItemViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_stjc, null, false);

                viewHolder = new ItemViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) convertView.getTag();
            }

            JSONObject object = StjcJSActivity.this.items.optJSONObject(position);
            viewHolder.codeText.setText(object.optString("code"));
            viewHolder.nameText.setText(object.optString("name2"));
            viewHolder.userText.setText(object.optString("userName"));
            viewHolder.timeText.setText(object.optString("date"));

            // The red dot shows when any comma-separated entry of redSpot equals
            // LMApplication.reportTitle. The loop hides it on each non-match and shows it on the
            // first match, so a recycled row is always reset. For "a,b" with title "b", i=0 hides
            // the dot and i=1 shows it.
            String[] arr = object.optString("redSpot").split(",");
            for (int i = 0; i < arr.length; i++) {
                if (arr[i].equals(LMApplication.reportTitle)) {
                    viewHolder.redPotIcon.setVisibility(ImageView.VISIBLE);
                    break;
                }
                viewHolder.redPotIcon.setVisibility(ImageView.GONE);
            }
            // emergency values 0 to 3 pick an icon, and any other value clears it, so a recycled
            // row never keeps the previous row's icon. The icon order differs from the value: 0
            // shows jjqk1, 1 shows jjqk3, 2 shows jjqk2 and 3 shows jjqk0.
            switch (object.optString("emergency"))
            {
                case "0":
                    index = 0;
                    break;
                case "1":
                    index = 1;
                    break;
                case "2":
                    index = 2;
                    break;
                case "3":
                    index = 3;
                    break;
                default:
                    index = - 1;
                    break;
            }

            switch (index) {
                case 0:
                    viewHolder.stateIcon.setImageResource(R.mipmap.jjqk1);
                    break;
                case 1:
                    viewHolder.stateIcon.setImageResource(R.mipmap.jjqk3);
                    break;
                case 2:
                    viewHolder.stateIcon.setImageResource(R.mipmap.jjqk2);
                    break;
                case 3:
                    viewHolder.stateIcon.setImageResource(R.mipmap.jjqk0);
                    break;
                default:
                    viewHolder.stateIcon.setImageDrawable(null);
                    break;
            }
            return convertView;
        }

        class ItemViewHolder {
            private TextView codeText;
            private TextView nameText;
            private TextView userText;
            private ImageView stateIcon;
            private TextView timeText;
            private ImageView redPotIcon;

            public ItemViewHolder(View view) {
                this.codeText = ((TextView) view.findViewById(R.id.codeTextView));
                this.nameText = ((TextView) view.findViewById(R.id.nameTextView));
                this.userText = ((TextView) view.findViewById(R.id.tichurenTextView));
                this.stateIcon = ((ImageView) view.findViewById(R.id.stateImageView));
                this.timeText = ((TextView) view.findViewById(R.id.timeTextView));
                this.redPotIcon = ((ImageView) view.findViewById(R.id.redpotImageView));
            }
        }
    }

    /**
     * Runs a background step that only sleeps for zero milliseconds and returns null. Then, in
     * onPostExecute on the UI thread, it calls loadList.
     */
    private class LoadTask extends AsyncTask<Void, Void, String[]> {

        protected String[] backgroundLoad(Void[] params) {
            try {
                Thread.sleep(0L);
            } catch (InterruptedException e) {
            }
            return null;
        }

        protected void afterLoad(String[] result) {
            StjcJSActivity.this.loadList();
            super.onPostExecute(result);
        }

        @Override
        protected String[] doInBackground(Void... params) {
            return backgroundLoad(params);
        }

        @Override
        protected void onPostExecute(String[] result) {
            afterLoad(result);
        }
    }

    /**
     * Opens StjcSelectAreaActivity with no extras.
     */
    public void addWenTiButtonClick(View view){
        Intent intent = new Intent(StjcJSActivity.this, (StjcSelectAreaActivity.class));
        StjcJSActivity.this.startActivity(intent);
    }

    /**
     * Scrolls to the top and sets PULL_FROM_START before asking the pull view to refresh. The
     * loadList that follows then treats the load as a page-0 reload and rereads the filter
     * widgets.
     */
    public void refreshList() {
        this.pullListView.getRefreshableView().setSelection(0);
        this.pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        this.pullListView.setRefreshing(false);
    }

    /**
     * Builds the slide-in search panel and every filter widget that loadList reads. batchButton,
     * keywordEdit and the radio groups stay null until this runs, so it has to finish inside
     * onCreate before onResume starts the first load.
     */
    protected void initSearchPopup() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.activity_search, null);
        this.searchPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.searchPopup.setAnimationStyle(R.style.AnimationRightFade);
        // -1 as an ARGB colour is opaque white. The popup is built wrap-sized and then stretched
        // to the full height.
        this.searchPopup.setBackgroundDrawable(new ColorDrawable(-1));
        this.searchPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.searchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Runs on every dismissal, whether from the back arrow, the find button or the
                // title toggle, and restores full window alpha.
                WindowManager.LayoutParams params = StjcJSActivity.this.getWindow().getAttributes();
                params.alpha = 1f;
                StjcJSActivity.this.getWindow().setAttributes(params);
            }
        });
        this.searchPopup.setFocusable(true);
        this.searchPopup.setTouchable(true);

        loadBatches();
        initBatchPopup();

        LMTitleView titleView = (LMTitleView) view.findViewById(R.id.lMTitleView);
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StjcJSActivity.this.searchPopup.dismiss();
            }
        });

        this.batchButton = ((Button)view.findViewById(R.id.piciEditText));
        this.batchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (StjcJSActivity.this.batchPopup.isShowing()) {
                        StjcJSActivity.this.batchPopup.dismiss();
                    } else {
                        // Drops the batch list down 280 px below the title view that opened the
                        // search panel. Any exception here is only printed.
                        StjcJSActivity.this.batchPopup.showAsDropDown(StjcJSActivity.this.anchorView, 0, 280);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        this.keywordEdit = ((EditText)view.findViewById(R.id.jcnrEditText));

        this.findButton = ((Button)view.findViewById(R.id.findButton));
        this.clearButton = ((Button)view.findViewById(R.id.clearButton));

        this.qyGroup1 = ((RadioGroup)view.findViewById(R.id.qyRadioGroup1));
        this.qyGroup2 = ((RadioGroup)view.findViewById(R.id.qyRadioGroup2));
        this.dataTypeGroup = ((RadioGroup)view.findViewById(R.id.dataTypeRadioGroup));
        this.emergGroup = ((RadioGroup)view.findViewById(R.id.emergRadioGroup));

        this.dataRadio = ((RadioButton)view.findViewById(R.id.dataRadioButton));
        this.undataRadio = ((RadioButton)view.findViewById(R.id.undataRadioButton));
        this.unRadio = ((RadioButton)view.findViewById(R.id.unRadioButton));

        this.untypeRadio = ((RadioButton)view.findViewById(R.id.untypeRadioButton));
        this.ggyyRadio = ((RadioButton)view.findViewById(R.id.ggyyRadioButton));
        this.hnqqRadio = ((RadioButton)view.findViewById(R.id.hnqqRadioButton));
        this.ldyyRadio = ((RadioButton)view.findViewById(R.id.ldyyRadioButton));

        this.yjdhRadio = ((RadioButton)view.findViewById(R.id.yjdhRadioButton));
        this.yhdjRadio = ((RadioButton)view.findViewById(R.id.yhdjRadioButton));

        // The data-type tag becomes "0", "1" or an empty string and is sent as dataType.
        this.dataTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.dataRadioButton:
                        StjcJSActivity.this.dataTypeGroup.setTag("0");
                        break;
                    case R.id.undataRadioButton:
                        StjcJSActivity.this.dataTypeGroup.setTag("1");
                        break;
                    case R.id.unRadioButton:
                        StjcJSActivity.this.dataTypeGroup.setTag("");
                        break;
                }
            }
        });


        // The emergency tag becomes "0" or "1" and is sent as orderByEmergency. With neither
        // button checked the tag stays null, and an empty string is sent.
        this.emergGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.yjdhRadioButton:
                        StjcJSActivity.this.emergGroup.setTag("0");
                        break;
                    case R.id.yhdjRadioButton:
                        StjcJSActivity.this.emergGroup.setTag("1");
                        break;
                }
            }
        });

        // ggyy and hnqq clear qyGroup2, and ldyy and untype clear qyGroup1. stateFilter is set to
        // "0", "1", "2" or "" when its button is checked, and sent as areaType.
        this.ggyyRadio.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecks also reach this listener, so it returns early and leaves stateFilter
                // alone. Clearing the other group therefore never erases the value just set.
                if (!isChecked) return;
                StjcJSActivity.this.qyGroup2.clearCheck();
                StjcJSActivity.this.stateFilter = "0";
            }
        });

        this.hnqqRadio.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) return;
                StjcJSActivity.this.qyGroup2.clearCheck();
                StjcJSActivity.this.stateFilter = "1";
            }
        });

        this.ldyyRadio.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) return;
                StjcJSActivity.this.qyGroup1.clearCheck();
                StjcJSActivity.this.stateFilter = "2";
            }
        });

        this.untypeRadio.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) return;
                StjcJSActivity.this.qyGroup1.clearCheck();
                StjcJSActivity.this.stateFilter = "";
            }
        });

        // Clear only resets the form and does not reload. The list keeps its current rows until
        // find is pressed or the user pulls.
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StjcJSActivity.this.batchButton.setText("请选择批次");
                StjcJSActivity.this.batchButton.setTag("");
                StjcJSActivity.this.keywordEdit.setText("");
                StjcJSActivity.this.keywordEdit.setHint("请输入名称关键字");

                StjcJSActivity.this.dataTypeGroup.clearCheck();
                StjcJSActivity.this.qyGroup1.clearCheck();
                StjcJSActivity.this.qyGroup2.clearCheck();
                StjcJSActivity.this.emergGroup.clearCheck();
                StjcJSActivity.this.dataTypeGroup.setTag(null);
                StjcJSActivity.this.emergGroup.setTag(null);
                StjcJSActivity.this.stateFilter = null;
            }
        });
        // Find reloads page 0 with the current form, then closes the panel, and the dismiss
        // listener restores the screen alpha.
        this.findButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StjcJSActivity.this.refreshList();
                StjcJSActivity.this.searchPopup.dismiss();
            }
        });
    }

    /**
     * Builds the screen's views and popups in order. No rows are loaded here; onResume starts
     * that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stjc_js);
        initTitleBar();
        initViews();
        initMenu();

        initSearchPopup();
    }

    /**
     * Counts and the first page are reloaded whenever the screen comes back, so returning from a
     * details or add screen shows fresh data, or cached data when offline.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadCounts();
        refreshList();
    }

}
