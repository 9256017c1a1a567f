/*
 * Shows archive records for one project, split into categories chosen from a spinner, with
 * pull-down reloading page 0 and pull-up appending the next page. loadCategories fetches the
 * category rows and, on success, builds the spinner through initSpinner. Choosing a category sets
 * currentType, empties archives and calls resetListPosition, which puts the list into a start
 * refresh. Every refresh runs through ArchiveRefreshTask, which waits half a second and then calls
 * loadArchives for whatever currentType is at that moment. Both adapters read the shared
 * categories and archives fields directly, so each replacement or append is followed by
 * notifyDataSetChanged.
 */
package com.PellaRa;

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
import android.widget.Spinner;
import android.widget.TextView;

import com.jiejia.kenfairreport.R;
import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.fenvirex.http.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inner adapters and the refresh task read and write this activity's fields directly, so all
 * of that state lives here rather than in the adapters.
 */
public class GdxxActivity extends AppCompatActivity {

    // 指定下拉列表
    private Spinner categorySpinner;
    // 下拉列表适配器
    private CategoryAdapter categoryAdapter;
    // 指定资料列表
    private PullToRefreshListView listView;
    // 列表适配器
    private ArchiveAdapter archiveAdapter;
    // 指定资料类型数组
    private ArrayList<String> typeNames = new ArrayList<>();
    // 指定资料类型
    String currentType = "0";

    /**
     * The reminder view shows the failure or timeout state for category loads and for first-page
     * archive loads, and hides once an archive response for the current type succeeds.
     */
    FriendlyReminderView reminderView;
    // 指定资料类别数据
    private JSONArray categories = new JSONArray();
    // 指定资料数据
    private JSONArray archives = new JSONArray();
    // 指定页码
    private int pageIndex = 0;
    // 指定资料类别数据是否加载完成
    boolean categoriesLoaded = false;

    /**
     * 加载资料列表
     *
     * @param type 资料类型
     */
    private void loadArchives(final String type) {
        // The refresh flag is taken from the list's mode when the request is sent, not when the
        // reply arrives. PULL_FROM_START, the mode a pull-down or resetListPosition gives, means
        // reload from page 0. Any other mode means a next-page load.
        final boolean refresh;
        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            refresh = true;
        } else {
            refresh = false;
        }

        // Example: after two appended pages pageIndex is 2, so a pull-up asks for pageNo 3, while
        // a refresh always asks for 0. pageIndex itself moves only when a successful reply
        // arrives.
        int pageNo = refresh ? 0 : pageIndex + 1;
        Map<String, String> map = new HashMap<>();
        map.put("pageNo", "" + pageNo);
        map.put("type", type);
        map.put("projectId", LMApplication.appKey);
        // Code 1 carries a JSON array of rows, and codes 2 and 3 carry message text. Any other
        // code only ends the refresh and restores the mode.
        HttpRequest.request(this, "归档列表", "file/list", map, null, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(int responseCode, String responseString) {
                // The refresh indicator stops first, so it stops even when the reply is dropped or
                // fails to parse.
                listView.onRefreshComplete();
                switch (responseCode) {
                    case 1:
                        // A response for a type that is no longer selected is dropped.
                        if (!type.equals(currentType)) {
                            break;
                        }
                        reminderView.hide();
                        try {
                            JSONArray array = new JSONArray(responseString);
                            // A refresh replaces archives with the new page and resets pageIndex
                            // to 0. A next-page load appends each row and advances pageIndex by
                            // one, even when the page is empty.
                            if (refresh) {
                                pageIndex = 0;
                                archives = array;
                                archiveAdapter.notifyDataSetChanged();
                            } else {
                                pageIndex++;
                                for (int i = 0; i < array.length(); i++) {
                                    archives.put(array.getJSONObject(i));
                                }
                                archiveAdapter.notifyDataSetChanged();
                            }

                        } catch (JSONException e) {
                            // A body that is not a JSON array leaves archives and pageIndex as
                            // they were.
                            e.printStackTrace();
                        }
                        break;
                    // On failure, a first-page load puts the message in the reminder view. A
                    // next-page load keeps the rows already shown and uses a toast instead.
                    case 2:
                        if (refresh) {
                            reminderView.setFriendlyReminderStateFailure(responseString);
                        } else {
                            LMApplication.showToast(GdxxActivity.this, responseString);
                        }
                        break;
                    case 3:
                        if (refresh) {
                            reminderView.setFriendlyReminderStateOvertime(responseString);
                        } else {
                            LMApplication.showToast(GdxxActivity.this, responseString);
                        }
                        break;
                }
                // Both pull directions come back after every reply, since resetListPosition
                // narrows the mode to PULL_FROM_START.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        // The title bar's left button only closes this activity.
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
     * 初始化资料列表
     */
    private void initListView() {
        listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        archiveAdapter = new ArchiveAdapter();
        listView.setAdapter(archiveAdapter);
        // BOTH lets the user pull down to reload page 0 and pull up to fetch the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Each pull goes through ArchiveRefreshTask, so loadArchives runs about 500 ms
                // later on the main thread with the currentType of that moment.
                new ArchiveRefreshTask().execute();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is one ahead of the index in archives, so tapping position 1
                // opens archives[0].
                JSONObject object = archives.optJSONObject(position - 1);
                // The detail screen depends on currentType, which has to be a decimal string for
                // parseInt. Type 0 is split further by the row's dtype, and types outside 0 to 4
                // open nothing. Every screen gets the row id as the "data" extra.
                switch (Integer.parseInt(currentType)) {
                    case 0:
                        if (object.optString("dtype").equals("0")) {
                            startActivity(new Intent(GdxxActivity.this, StjcDetailsDataActivity
                                    .class)
                                    .putExtra("data", object.optString("id")));
                        } else {
                            startActivity(new Intent(GdxxActivity.this, StjcDetailsActivity
                                    .class)
                                    .putExtra("data", object.optString("id")));
                        }
                        break;
                    case 1:
                        startActivity(new Intent(GdxxActivity.this, WtlbDetailsActivity.class)
                                .putExtra("data", object.optString("id")));
                        break;
                    case 2:
                        startActivity(new Intent(GdxxActivity.this, ClysDetailsActivity.class)
                                .putExtra("data", object.optString("id")));
                        break;
                    case 3:
                        startActivity(new Intent(GdxxActivity.this, SbysDetailsActivity.class)
                                .putExtra("data", object.optString("id")));
                        break;
                    case 4:
                        startActivity(new Intent(GdxxActivity.this, WmaqsgDetailsActivity.class)
                                .putExtra("data", object.optString("id")));
                        break;
                }

            }
        });
    }

    /**
     * 初始化友好提醒视图
     */
    private void initReminderView() {
        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        reminderView.setOnListener(new FriendlyReminderView.OnReminderListener() {
            @Override
            public void onReminderClick(int state) {
                switch (state) {
                    // Reminder states 2 and 3 load the categories if they have not loaded yet,
                    // and reload the list from the top when a type is set.
                    case 2:
                    case 3:
                        if (!categoriesLoaded) {
                            loadCategories();
                        }
                        // currentType starts as "0" and changes only in onItemSelected, where a
                        // category without a type gives an empty string. Only in that case is the
                        // reload skipped.
                        if (!currentType.equals("")) {
                            resetListPosition();
                        }
                        break;
                }
            }
        });
    }

    /**
     * This runs after each successful category load and builds a fresh adapter over the new
     * categories array.
     */
    private void initSpinner() {
        categorySpinner = (Spinner) findViewById(R.id.listSpinner);
        categoryAdapter = new CategoryAdapter();
        categorySpinner.setAdapter(categoryAdapter);
        categorySpinner.setSelection(0, true); // 设置默认选择项，此处为默认选择第0个值
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Clears the previous rows first so they do not stay visible while the new type
                // loads. The type sent is that of the chosen category.
                archives = new JSONArray();
                // The chosen category's type goes with every archive request until another
                // category is chosen. Example: picking position 2 sends categories[2].type.
                currentType = categories.optJSONObject(position).optString("type");
                listView.setEnabled(true);
                listView.setVisibility(View.VISIBLE);
                // 按当前类型从第一页加载数据
                resetListPosition();
                // Both adapters redraw here, so the spinner updates and the list shows empty until
                // the first page for the new type arrives.
                categoryAdapter.notifyDataSetChanged();
                archiveAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * 加载资料信息头部
     */
    private void loadCategories() {
        // file/count returns the category rows. Each row gives name and count for the spinner and
        // type for the archive requests.
        Map<String, String> map = new HashMap<>();
        map.put("projectId", LMApplication.appKey);
        HttpRequest.request(this, "归档信息头部", "file/count", map, null, new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(int responseCode, String responseString) {
                switch (responseCode) {
                    case 1:
                        try {
                            JSONArray array = new JSONArray(responseString);
                            categories = array;
                            // categoriesLoaded is set only after the body parses and the spinner
                            // is built. A parse failure leaves it false, so the next reminder
                            // retry asks for the categories again.
                            initSpinner();
                            categoriesLoaded = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            reminderView.setFriendlyReminderStateFailure("数据解析失败");
                        }

                        break;
                    case 2:
                        // Category failures always go to the reminder view and never to a toast,
                        // since there are no rows to keep yet.
                        reminderView.setFriendlyReminderStateFailure(responseString);
                        break;
                    case 3:
                        reminderView.setFriendlyReminderStateOvertime(responseString);
                        break;
                }
            }
        });
    }

    /**
     * The list scrolls to the top and pulling is limited to the start, so loadArchives treats the
     * coming request as a refresh. The list is then put into its refreshing state.
     */
    public void resetListPosition() {
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdxx);

        initTitleBar();
        initListView();
        // The reminder reports its starting state when its listener is set, which loads the
        // categories after initListView has run.
        initReminderView();
    }

    /**
     * The adapter counts and binds straight from the archives field. A replaced or extended array
     * shows only after notifyDataSetChanged.
     */
    public class ArchiveAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return archives.length();
        }

        @Override
        public Object getItem(int position) {
            // A position with no JSON object there gives null instead of an exception.
            JSONObject object = null;
            try {
                object = archives.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so ids shift whenever the rows are reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            // A row is inflated only when there is no recycled view to reuse. The holder kept as
            // the view's tag saves the findViewById lookups on reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_gdxxlist,
                        null, false);
                holder = new ItemViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            JSONObject object = archives.optJSONObject(position);

            // A key missing from the row shows as empty text, because optString returns "" for it.
            holder.codeText.setText(object.optString("code"));
            holder.nameText.setText(object.optString("content"));
            holder.timeText.setText(object.optString("time"));
            holder.inspectionText.setText(object.optString("inspection"));
            return convertView;
        }

        /**
         * Keeps the row's views, found once when the row is inflated.
         */
        class ItemViewHolder {
            private TextView codeText;
            private TextView nameText;
            private TextView timeText;
            private TextView inspectionText;
            private ImageView stateImage;

            public ItemViewHolder(View convertView) {
                codeText = (TextView) convertView.findViewById(R.id.codeTextView);
                nameText = (TextView) convertView.findViewById(R.id.nameTextView);
                timeText = (TextView) convertView.findViewById(R.id.timeTextView);
                inspectionText = (TextView) convertView.findViewById(R.id.tichurenTextView);
                stateImage = (ImageView) findViewById(R.id.stateImageView);
            }
        }
    }


    /**
     * Backs the spinner from categories, and each row shows a category name and its record count.
     */
    public class CategoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return categories.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject object = null;
            try {
                object = categories.getJSONObject(position);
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
            CategoryViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_gdxx,
                        null, false);
                holder = new CategoryViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CategoryViewHolder) convertView.getTag();
            }

            JSONObject object = categories.optJSONObject(position);

            holder.nameText.setText(object.optString("name"));
            // Example: a count of 12 is shown as (共12条数据).
            holder.countText.setText("(共" + object.optString("count") + "条数据)");
            return convertView;
        }

        class CategoryViewHolder {
            private TextView countText;
            private TextView nameText;

            public CategoryViewHolder(View convertView) {
                countText = (TextView) convertView.findViewById(R.id.countTextView);
                nameText = (TextView) convertView.findViewById(R.id.nameTextView);
            }
        }
    }

    /**
     * doInBackground sleeps 500 ms off the main thread. onPostExecute then calls loadArchives on
     * the main thread. The result array is always null.
     */
    private class ArchiveRefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected void onPostExecute(String[] result) {
            handleResult(result);
        }

        protected String[] fetchData(Void... params) {
            try {
                // An interrupted sleep is ignored and the load still runs.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            return null;
        }

        protected void handleResult(String[] result) {
            super.onPostExecute(result);
            loadArchives(currentType);
        }

        @Override
        protected String[] doInBackground(Void... params) {
            return fetchData(params);
        }
    }

}
