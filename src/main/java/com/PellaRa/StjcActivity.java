/*
 * Shows the on-site inspection list for the current project in two tabs, pending (server state 3)
 * and done (state 4), with pull-to-refresh, paging, a search popup and offline fallback. onResume
 * fetches the tab counts and calls resetListToTop, which leads through the list's refresh listener
 * and RefreshTask to loadList. loadList either queries app/showList with the search fields as
 * filters or, with no network, shows the tab's cached JSON from DataCache. The instance fields
 * dataArray, pageIndex and pageFilters are shared between loadList and ItemAdapter, and the search
 * popup's widgets hold the filter values that loadList reads. onCreate must build the title bar,
 * list, menu and search popup before onResume, because loadList and loadCounts read those fields.
 */
package com.PellaRa;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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
 * An item tap opens one of two detail screens, chosen by the row's dtype. The add button opens the
 * area picker.
 */
public class StjcActivity extends AppCompatActivity {

    LMMenuView menuView;
    FriendlyReminderView friendlyReminder;

    private PullToRefreshListView pullRefreshList;
    private ItemAdapter listAdapter;
    private BatchAdapter batchAdapter;

    /**
     * Title-bar view that last toggled the search popup. The batch dropdown is anchored to it, and
     * it is set before the batch button can be reached, since that button lives inside the search
     * popup.
     */
    private View anchorView;

    private Button batchButton;
    private EditText contentEdit;
    private Button findButton, clearButton;
    private RadioGroup qyGroup1, qyGroup2, emergGroup;
    private RadioGroup dataTypeGroup;
    private RadioButton dataRadio, undataRadio, unRadio, ggyyRadio, hnqqRadio, ldyyRadio, untypeRadio;
    private RadioButton yjdhRadio, yhdjRadio;
    /**
     * Area filter set by the four area radio buttons: "0", "1", "2" or "". Null until one is
     * checked, and loadList sends null as "".
     */
    private String areaType;

    private ListView batchListView;

    /**
     * Rows shown by ItemAdapter. A refresh replaces the whole array, a load-more appends to it,
     * and the offline path swaps in the cached array.
     */
    private JSONArray dataArray = new JSONArray();
    /**
     * Index of the last page appended. For example, after pageIndex 2 a load-more asks for pageNo
     * 3 and, on success, moves pageIndex to 3. A refresh resets it to 0.
     */
    private int pageIndex = 0;
    /**
     * Filters sent by the last refresh. They are copied over each load-more request so that
     * appended pages match the list they extend.
     */
    private Map<String, String> pageFilters = new HashMap<String, String>();

    private PopupWindow searchPopup = null;
    private PopupWindow batchPopup = null;

    /**
     * Batches from app/batchList, shown by BatchAdapter. It stays empty until that request
     * succeeds.
     */
    private JSONArray batchArray = new JSONArray();

    /**
     * Back arrow closes the screen. The right-hand text toggles the search popup and dims the
     * activity window while it is shown.
     */
    private void initTitleBar() {
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setRightTextViewName("查询");
        titleView.setRightRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // searchPopup is created later in onCreate by initSearchPopup, but this listener
                // only reads it on click, so it already exists by then.
                if (searchPopup.isShowing()) {
                    searchPopup.dismiss();
                } else {
                    // The window alpha is set to 0.5 here and set back to 1 in the popup's dismiss
                    // listener.
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 0.5f;
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    getWindow().setAttributes(lp);

                    searchPopup.showAtLocation(v, Gravity.RIGHT, 0, 75);
                }
                // Recorded on every click, whether the popup opens or closes, so the batch
                // dropdown always has an anchor.
                anchorView = v;
            }
        });
    }

    /**
     * Tab labels start with zero counts until loadCounts fills them. On a tab change, an online
     * device reloads from the top, and an offline one swaps in that tab's cached list.
     */
    private void initMenu() {
        menuView = (LMMenuView) findViewById(R.id.lmMenuView);
        menuView.setaButtonText("待完成(0)");
        menuView.setbButtonText("已完成(0)");
        menuView.setOnListener(new LMMenuView.OnMenuSelectListener() {
            @Override
            public void onSelected(int position) {
                // This offline branch shows the same cache as loadList's offline branch. Cache key
                // stjclist3 belongs to tab 0 and stjclist4 to tab 1.
                if (!com.fenvirex.MyBase.NetworkUtil.isNetworkAvailable(StjcActivity.this)) {
                    if (menuView.selectedIndex == 0) {
                        try {
                            String result = DataCache.getInstance(StjcActivity.this).get("stjclist3").toString();
                            // A cached string shorter than 15 characters is treated as no usable
                            // list, so the reminder view shows a failure, and the previous rows
                            // stay in dataArray.
                            if (result.length() < 15) {
                                friendlyReminder.setFriendlyReminderStateFailure("连接超时");
                                listAdapter.notifyDataSetChanged();
                            } else {
                                friendlyReminder.hide();
                                dataArray = new JSONArray(result);
                                listAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            String result = DataCache.getInstance(StjcActivity.this).get("stjclist4").toString();
                            if (result.length() < 15) {
                                friendlyReminder.setFriendlyReminderStateFailure("连接超时");
                                listAdapter.notifyDataSetChanged();
                            } else {
                                friendlyReminder.hide();
                                dataArray = new JSONArray(result);
                                listAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Pull gestures are turned off offline, so no paging request can start without
                    // a network.
                    pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
                    friendlyReminder.setEnabled(false);
                } else {
                    // Online, the new tab's first page is requested. loadList reads
                    // menuView.selectedIndex to pick the state sent.
                    resetListToTop();
                }
            }
        });
    }

    /**
     * Decides between a first-page refresh and a load-more from the pull direction, builds the
     * request from the search widgets, and updates dataArray, pageIndex and the cache in the
     * response callback.
     */
    private void loadList() {
        // The tab is captured before the asynchronous request so the response is cached under the
        // tab it was made for, and so a tab change during the request can be detected.
        final int selectIndex = menuView.selectedIndex;
        if (com.fenvirex.MyBase.NetworkUtil.isNetworkAvailable(StjcActivity.this)) {
            // Only PULL_FROM_START counts as a refresh. Any other current mode, such as a pull
            // from the end, is treated as loading the next page.
            final boolean refresh = (pullRefreshList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START);

            // Example: a refresh sends pageNo 0, and a load-more after pageIndex 4 sends pageNo 5.
            int pageNo = -1;
            if (refresh) {
                pageNo = 0;
            } else {
                pageNo = pageIndex + 1;
            }

            // pageNo: 页码 从0开始
            // state: 3待完成 4已完成
            // batchId: 批次ID
            // dataType: 0有数据 1无数据
            Map<String, String> map = new HashMap<String, String>();
            map.put("pageNo", "" + pageNo);
            map.put("projectId", LMApplication.appKey);
            // Tab 0 maps to state "3" (pending) and tab 1 to "4" (done), matching the note above.
            map.put("state", menuView.selectedIndex == 0 ? "3" : "4");

            // A null tag means no batch was ever picked. The batch list and the clear button set
            // the tag to an id or to "".
            if (batchButton.getTag() == null) {
                map.put("batchId", "");
            } else {
                map.put("batchId", "" + batchButton.getTag());
            }

            map.put("contentName", contentEdit.getText().toString());

            // The data-type tag is "0" or "1" from its radio buttons, or "" after clearing or
            // choosing the unfiltered button.
            if (dataTypeGroup.getTag() == null) {
                map.put("dataType", "");
            } else {
                map.put("dataType", "" + dataTypeGroup.getTag());
            }

            if (areaType == null) {
                map.put("areaType", "");
            } else {
                map.put("areaType", areaType);
            }

            // With no emergency choice yet, the request asks for order "0", the same value the
            // clear button restores.
            if (emergGroup.getTag() == null) {
                map.put("orderByEmergency", "0");
            } else {
                map.put("orderByEmergency", "" + emergGroup.getTag());
            }

            // A load-more sends the filters of the refresh whose list it extends.
            if (refresh) {
                pageFilters = new HashMap<String, String>(map);
            } else {
                map.putAll(pageFilters);
                // pageNo is written again because putAll copied the refresh's pageNo 0 over it.
                map.put("pageNo", "" + pageNo);
            }

            // The callback runs with resultState 1 for success, 2 for failure and 3 for timeout,
            // as the case labels note. Any other value changes only the pull indicator and mode
            // below.
            HttpRequest.request(StjcActivity.this, "实体检测", "app/showList", map, null, new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(int resultState, String result) {
                    // The pull indicator stops on every outcome, before the result is handled.
                    pullRefreshList.onRefreshComplete();
                    switch (resultState) {
                        case 1: // 成功
                            // After each successful load the search fields go back to their
                            // defaults, the same ones the clear button sets. A search applies to
                            // the load it started and the pages appended to it, and later
                            // refreshes send no filter.
                            friendlyReminder.hide();
                            batchButton.setText("请选择批次");
                            batchButton.setTag("");
                            contentEdit.setText("");
                            contentEdit.setHint("请输入名称关键字");
                            dataTypeGroup.clearCheck();
                            dataTypeGroup.setTag("");
                            qyGroup1.clearCheck();
                            qyGroup2.clearCheck();
                            areaType = "";
                            emergGroup.clearCheck();
                            emergGroup.setTag("0");
                            try {
                                JSONArray array = new JSONArray(result);
                                // Only a refresh overwrites the tab's cache, so the cache always
                                // holds a first page and never a list extended by paging.
                                if (refresh) {
                                    pageIndex = 0;
                                    dataArray = array;

                                    // selectIndex, not the current tab, picks the key, so a
                                    // response that lands after a tab switch is stored under the
                                    // tab it belongs to.
                                    if (selectIndex == 0) {
                                        DataCache.getInstance(StjcActivity.this).put("stjclist3", result.toString());
                                    } else {
                                        DataCache.getInstance(StjcActivity.this).put("stjclist4", result.toString());
                                    }
                                } else {
                                    // A page with no rows still moves pageIndex forward by one.
                                    pageIndex++;
                                    for (int i = 0; i < array.length(); i++) {
                                        dataArray.put(array.getJSONObject(i));
                                    }
                                }
                                listAdapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 2: // 失败
                            // A failure leaves this tab's cached list as it was.
                            if (refresh) {
                                friendlyReminder.setFriendlyReminderStateFailure(result);
                            } else {
                                LMApplication.showToast(StjcActivity.this, result);
                            }
                            break;
                        case 3: // 超时
                            if (refresh) {
                                friendlyReminder.setFriendlyReminderStateOvertime(result);
                            } else {
                                LMApplication.showToast(StjcActivity.this, result);
                            }
                            break;
                    }

                    // Both pull directions come back after every response, including failures and
                    // JSON errors, so the user can retry.
                    pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);

                    // If the tab changed while the request was running, the list just filled holds
                    // the old tab's rows, so the new tab is loaded from the top.
                    if (menuView.selectedIndex != selectIndex) {
                        resetListToTop();
                    }
                }
            });
        } else {

            // Offline: the cached first page of the current tab is shown, and pageIndex and
            // pageFilters are left as they are.
            if (menuView.selectedIndex == 0) {
                try {
                    String result = DataCache.getInstance(StjcActivity.this).get("stjclist3").toString();
                    if (result.length() < 15) {
                        friendlyReminder.setFriendlyReminderStateFailure("连接超时");
                        listAdapter.notifyDataSetChanged();
                    } else {
                        friendlyReminder.hide();
                        dataArray = new JSONArray(result);
                        listAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    String result = DataCache.getInstance(StjcActivity.this).get("stjclist4").toString();
                    if (result.length() < 15) {
                        friendlyReminder.setFriendlyReminderStateFailure("连接超时");
                        listAdapter.notifyDataSetChanged();
                    } else {
                        dataArray = new JSONArray(result);
                        listAdapter.notifyDataSetChanged();
                        friendlyReminder.hide();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The reminder's click is disabled while offline, so its reload is not available until
            // an online load resets the pull mode.
            friendlyReminder.setEnabled(false);
            pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    /**
     * Fills the two tab labels with the counts from app/listcount (noCount for pending, yesCount
     * for done). Online it also stores the raw reply under stjcmenu, and offline it reads that
     * cache back.
     */
    private void loadCounts() {
        if (com.fenvirex.MyBase.NetworkUtil.isNetworkAvailable(StjcActivity.this)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("uid", LMApplication.reportTitle);
            map.put("projectId", LMApplication.appKey);
            HttpRequest.request(StjcActivity.this, "实体检测数量", "app/listcount", map, null, new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(int resultState, String result) {
                    switch (resultState) {
                        case 1:
                            try {
                                JSONObject object = new JSONObject(result);
                                menuView.setaButtonText("待完成(" + object.optString("noCount") + ")");
                                menuView.setbButtonText("已完成(" + object.optString("yesCount") + ")");
                                // Only a reply that parses as JSON is cached, so a failed parse
                                // keeps the previous cached counts.
                                DataCache.getInstance(StjcActivity.this).put("stjcmenu", result.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 2:
                            LMApplication.showToast(StjcActivity.this, result);
                            break;
                        case 3:
                            LMApplication.showToast(StjcActivity.this, result);
                            break;
                    }
                }
            });
        } else {
            // Offline there is no reminder or toast. The labels keep their earlier text when the
            // cached value cannot be parsed.
            String result = DataCache.getInstance(StjcActivity.this).get("stjcmenu");
            try {
                JSONObject object = new JSONObject(result);
                menuView.setaButtonText("待完成(" + object.optString("noCount") + ")");
                menuView.setbButtonText("已完成(" + object.optString("yesCount") + ")");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the batch dropdown. Choosing a row stores the batch name as the button text and its
     * id as the tag that loadList sends as batchId.
     */
    private void initBatchPopup() {
        View view = getLayoutInflater().inflate(R.layout.cell_listviewxx, null);
        batchAdapter = new BatchAdapter();
        batchListView = (ListView) view.findViewById(R.id.listView);
        batchListView.setAdapter(batchAdapter);

        // The background drawable and outside-touchable flag let a tap outside the dropdown
        // dismiss it.
        batchPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        batchPopup.setOutsideTouchable(true);
        batchPopup.setBackgroundDrawable(new BitmapDrawable());
        batchPopup.setFocusable(true);
        batchPopup.setTouchable(true);
        batchPopup.setContentView(view);

        batchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes batchArray directly because BatchAdapter shows batchArray in
                // order with no header rows.
                JSONObject object = batchArray.optJSONObject(position);
                batchButton.setText(object.optString("name"));
                batchButton.setTag(object.optString("id"));
                batchPopup.dismiss();
            }
        });
    }

    /**
     * Fetches the batch list once, from initSearchPopup during onCreate. Only success replaces
     * batchArray. Failure and timeout leave it as it was, empty at first.
     */
    private void loadBatches() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "0");
        map.put("projectId", LMApplication.appKey);
        HttpRequest.request(StjcActivity.this, "批次列表", "app/batchList", map, null, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(int resultState, String result) {
                switch (resultState) {
                    case 1:
                        try {
                            JSONArray array = new JSONArray(result);
                            // The array is replaced whole, and BatchAdapter reads batchArray on
                            // each call, so it sees the new rows the next time the dropdown list
                            // binds them.
                            batchArray = array;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Wires the list to ItemAdapter with both pull directions. Each pull runs RefreshTask, whose
     * completion calls loadList.
     */
    public void initViews() {
        listAdapter = new ItemAdapter();
        pullRefreshList = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        friendlyReminder = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);

        pullRefreshList.setAdapter(listAdapter);
        pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);

        pullRefreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row comes from the adapter rather than dataArray by position, since the pull
                // list view can pass positions that include its own header.
                JSONObject object = (JSONObject) parent.getAdapter().getItem(position);

                Intent intent;
                String objID = object.optString("id");
                // dtype "1" opens StjcDetailsActivity. Any other value, including a missing field
                // read as "", opens StjcDetailsDataActivity. Only the row id is passed, as the
                // "data" extra.
                if (object.optString("dtype").equals("1")) {
                    intent = new Intent(StjcActivity.this, StjcDetailsActivity.class);
                } else {
                    intent = new Intent(StjcActivity.this, StjcDetailsDataActivity.class);
                }
                intent.putExtra("data", objID);
                startActivity(intent);
            }
        });

        // Set a listener to be invoked when the list should be refreshed.
        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                new RefreshTask().execute();
            }
        });

        // Reminder states 2 and 3 reload the list from the top. Other states are ignored.
        friendlyReminder.setOnListener(new FriendlyReminderView.OnReminderListener() {
            @Override
            public void onReminderClick(int state) {
                switch (state) {
                    case 2:
                    case 3:
                        resetListToTop();
                        break;
                }
            }
        });
    }

    /**
     * Binds dataArray rows to cell_stjc. Each bind sets every field, so a recycled view never
     * keeps an earlier row's text, icon or dot state.
     */
    public class ItemAdapter extends BaseAdapter {
        class ItemViewHolder {
            private TextView codeText, nameText, userText, timeText;
            private ImageView stateImage, redpotImage;

            public ItemViewHolder(View view) {
                codeText = (TextView) view.findViewById(R.id.codeTextView);
                nameText = (TextView) view.findViewById(R.id.nameTextView);
                userText = (TextView) view.findViewById(R.id.tichurenTextView);
                timeText = (TextView) view.findViewById(R.id.timeTextView);
                stateImage = (ImageView) view.findViewById(R.id.stateImageView);
                redpotImage = (ImageView) view.findViewById(R.id.redpotImageView);
            }
        }

        @Override
        public int getCount() {
            // Read live on each call, so the count follows dataArray after it is replaced or
            // appended to, once notifyDataSetChanged runs.
            return dataArray.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the position has no JSONObject, because the exception is caught
            // and logged.
            JSONObject object = null;
            try {
                object = dataArray.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object;
        }

        /**
         * Every row reports id 0, so taps rely on position, not id.
         */
        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ItemViewHolder itemViewHolder = null;
            // New views get a holder stored in their tag, and recycled views reuse it, so
            // findViewById runs once per inflated cell.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_stjc, null, false);

                itemViewHolder = new ItemViewHolder(view);

                view.setTag(itemViewHolder);
            } else {
                itemViewHolder = (ItemViewHolder) view.getTag();
            }

            // 从缓存Item布局的tag中取出ViewHolder
            ItemViewHolder holder = (ItemViewHolder) view.getTag();

            // Missing fields come back from optString as "", so a sparse row shows blanks instead
            // of failing.
            JSONObject object = dataArray.optJSONObject(position);
            String code = object.optString("code");
            holder.codeText.setText(code);
            String name = object.optString("name2");
            holder.nameText.setText(name);
            String user = object.optString("userName");
            holder.userText.setText(user);
            String date = object.optString("date");
            holder.timeText.setText(date);
            String redSpot = object.optString("redSpot");
            // redSpot is a comma-separated list. The red dot shows when any entry equals
            // LMApplication.reportTitle, and the loop stops at the first match. Each non-matching
            // entry before a match hides the dot.
            String unreadArray[] = redSpot.split(",");
            for (int i = 0; i < unreadArray.length; i++) {
                if (unreadArray[i].equals(LMApplication.reportTitle)) {
                    holder.redpotImage.setVisibility(View.VISIBLE);
                    break;
                } else {
                    holder.redpotImage.setVisibility(View.GONE);
                }
            }

            // Emergency "0" to "3" each select an icon. Any other value clears the image.
            String emergency = object.optString("emergency");
            int emergencyType = -1;
            // The string is first mapped to a number, and the icons are then assigned from it. The
            // icons do not follow the numeric order: "1" shows jjqk3 and "3" shows jjqk0.
            switch (emergency) {
                case "0":
                    emergencyType = 0;
                    break;
                case "1":
                    emergencyType = 1;
                    break;
                case "2":
                    emergencyType = 2;
                    break;
                case "3":
                    emergencyType = 3;
                    break;
            }
            switch (emergencyType) {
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
            return view;
        }
    }

    /**
     * Binds batchArray names to cell_textxx for the batch dropdown, reusing views through the
     * holder stored in the tag.
     */
    public class BatchAdapter extends BaseAdapter {
        class BatchViewHolder {
            private TextView batchNameText;

            public BatchViewHolder(View view) {
                batchNameText = (TextView) view.findViewById(R.id.nameTextView);
            }
        }

        @Override
        public int getCount() {
            return batchArray.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject object = null;
            try {
                object = batchArray.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public long getItemId(int i) {
            // Unlike ItemAdapter, the id here is the position itself.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            BatchViewHolder itemViewHolder = null;
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_textxx, null, false);

                itemViewHolder = new BatchViewHolder(view);

                view.setTag(itemViewHolder);
            } else {
                itemViewHolder = (BatchViewHolder) view.getTag();
            }

            // 从缓存Item布局的tag中取出ViewHolder
            BatchViewHolder holder = (BatchViewHolder) view.getTag();

            JSONObject object = batchArray.optJSONObject(position);
            String name = object.optString("name");
            holder.batchNameText.setText(name);
            return view;
        }
    }

    /**
     * Takes loadList off the refresh callback. doInBackground returns null, and onPostExecute runs
     * on the main thread, where loadList may touch views.
     */
    private class RefreshTask extends AsyncTask<Void, Void, String[]> {
        /**
         * The result is always null, and onPostResult ignores it.
         */
        protected String[] prepareData(Void... params) {
            try {
                Thread.sleep(0);
            } catch (InterruptedException e) {
            }
            return null;
        }

        // 有网络时重新加载列表
        protected void onPostResult(String[] result) {
            // The network is checked again here. Without a network the pull indicator is completed
            // and loadList shows the cached rows.
            if (com.fenvirex.MyBase.NetworkUtil.isNetworkAvailable(StjcActivity.this)) {
                loadList();
            } else {
                pullRefreshList.onRefreshComplete();
                loadList();
            }
            super.onPostExecute(result);
        }

        /**
         * Runs on the background thread and only hands off to prepareData.
         */
        @Override
        protected String[] doInBackground(Void... params) {
            return prepareData(params);
        }

        @Override
        protected void onPostExecute(String[] result) {
            onPostResult(result);
        }
    }

    /**
     * Opens the area picker, the first step of adding an item.
     */
    public void addWenTiButtonClick(View view) {
        startActivity(new Intent(this, StjcSelectAreaActivity.class));
    }

    /**
     * The shared way to reload: used by onResume, a tab change, a reminder tap, the find button
     * and a tab change during a request.
     */
    public void resetListToTop() {
        // The list scrolls to the first row so the refresh indicator at the top is in view.
        pullRefreshList.getRefreshableView().setSelection(0);
        // loadList decides refresh versus load-more from the current mode, so setting
        // PULL_FROM_START first makes the load a first-page refresh. loadList sets BOTH again once
        // the response arrives.
        pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullRefreshList.setRefreshing(false);
    }

    /**
     * Builds the full-height search panel. Its widgets hold the filter values loadList reads, and
     * it also starts the batch fetch and builds the batch dropdown.
     */
    protected void initSearchPopup() {
        View view = getLayoutInflater().inflate(R.layout.activity_search, null);
        searchPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        searchPopup.setAnimationStyle(R.style.AnimationRightFade);
        ColorDrawable dw = new ColorDrawable(0xffffffff);
        searchPopup.setBackgroundDrawable(dw);
        searchPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // The opposite of the dimming done when the title bar opens the popup. It runs on every
        // dismissal, whether from the close icon, the find button or a tap outside.
        searchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // 在dismiss中恢复透明度
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        searchPopup.setFocusable(true);
        searchPopup.setTouchable(true);

        // The batch request starts before the dropdown and its adapter exist. The callback only
        // replaces batchArray.
        loadBatches();
        initBatchPopup();

        LMTitleView titleView = (LMTitleView) view.findViewById(R.id.lMTitleView);
        titleView.setLeftImageViewImage(R.mipmap.closee);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchPopup.dismiss();
            }
        });

        // A button, not a text field: its text shows the chosen batch and its tag holds the batch
        // id.
        batchButton = (Button) view.findViewById(R.id.piciEditText);
        batchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (batchPopup.isShowing()) {
                        batchPopup.dismiss();
                    } else {
                        int[] location = new int[2];
                        batchButton.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
                        Log.e("getLocationInWindow", "x" + location[0] + "y:" + location[1]);
                        int[] location1 = new int[2];
                        batchButton.getLocationOnScreen(location1);//获取在整个屏幕内的绝对坐标
                        Log.e("getLocationOnScreen", "x" + location1[0] + "y:" + location1[1]);

                        // Shown below the title-bar view that opened the search popup, with a
                        // fixed 280-pixel downward offset. The location lookups above only write
                        // to the log.
                        batchPopup.showAsDropDown(anchorView, 0, 280);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        contentEdit = (EditText) view.findViewById(R.id.jcnrEditText);
        findButton = (Button) view.findViewById(R.id.findButton);
        clearButton = (Button) view.findViewById(R.id.clearButton);
        qyGroup1 = (RadioGroup) view.findViewById(R.id.qyRadioGroup1);
        qyGroup2 = (RadioGroup) view.findViewById(R.id.qyRadioGroup2);
        dataTypeGroup = (RadioGroup) view.findViewById(R.id.dataTypeRadioGroup);
        emergGroup = (RadioGroup) view.findViewById(R.id.emergRadioGroup);
        dataRadio = (RadioButton) view.findViewById(R.id.dataRadioButton);
        undataRadio = (RadioButton) view.findViewById(R.id.undataRadioButton);
        unRadio = (RadioButton) view.findViewById(R.id.unRadioButton);
        untypeRadio = (RadioButton) view.findViewById(R.id.untypeRadioButton);
        ggyyRadio = (RadioButton) view.findViewById(R.id.ggyyRadioButton);
        hnqqRadio = (RadioButton) view.findViewById(R.id.hnqqRadioButton);
        ldyyRadio = (RadioButton) view.findViewById(R.id.ldyyRadioButton);
        yjdhRadio = (RadioButton) view.findViewById(R.id.yjdhRadioButton);
        yhdjRadio = (RadioButton) view.findViewById(R.id.yhdjRadioButton);

        // clearCheck reports id -1, which matches no case, so the clear code sets the tag itself
        // right after clearing.
        dataTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.dataRadioButton:
                        dataTypeGroup.setTag("0");
                        break;
                    case R.id.undataRadioButton:
                        dataTypeGroup.setTag("1");
                        break;
                    case R.id.unRadioButton:
                        dataTypeGroup.setTag("");
                        break;
                }
            }
        });

        // Only two emergency choices set a tag. A cleared group keeps its tag until the clear code
        // sets it to "0".
        emergGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.yjdhRadioButton:
                        emergGroup.setTag("0");
                        break;
                    case R.id.yhdjRadioButton:
                        emergGroup.setTag("1");
                        break;
                }
            }
        });

        // 两组区域按钮互斥，选中一组时清空另一组
        ggyyRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Clearing the other group fires its listeners with false. Returning early keeps
                // areaType at the value from the button just checked.
                if (!isChecked) return;
                qyGroup2.clearCheck();
                areaType = "0";
            }
        });

        hnqqRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) return;
                qyGroup2.clearCheck();
                areaType = "1";
            }
        });

        ldyyRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) return;
                qyGroup1.clearCheck();
                areaType = "2";
            }
        });

        untypeRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) return;
                qyGroup1.clearCheck();
                areaType = "";
            }
        });



        // Returns every search field to its default. The same resets run after each successful
        // list load, so filters last for one search only.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                batchButton.setText("请选择批次");
                batchButton.setTag("");
                contentEdit.setText("");
                contentEdit.setHint("请输入名称关键字");
                dataTypeGroup.clearCheck();
                dataTypeGroup.setTag("");
                qyGroup1.clearCheck();
                qyGroup2.clearCheck();
                areaType = "";
                emergGroup.clearCheck();
                emergGroup.setTag("0");
            }
        });
        // Reloads from the top with the current filters, then closes the panel. loadList reads the
        // widgets when it runs, not when this button is pressed.
        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetListToTop();
                searchPopup.dismiss();
            }
        });
    }

    /**
     * Initialisation order: the title bar and list come before the menu and the search popup.
     * Every listener reads its fields only when it fires, after all four steps have run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stjc);
        initTitleBar();
        initViews();
        initMenu();
        initSearchPopup();
    }

    @Override
    protected void onResume() {
        // Counts and the first page reload on every return to the screen, so changes made in the
        // detail or add screens show up here.
        super.onResume();
        loadCounts();
        resetListToTop();
    }
}
