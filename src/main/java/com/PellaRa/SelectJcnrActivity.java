/*
 * Lets the user tick one or more check contents from a list and hands the ticked ones back to the
 * calling screen. Every row is a JSONObject in items, and a boolean under selectedKey records
 * whether it is ticked; taps flip that flag and the adapter draws it as a check icon. Rows come
 * from the wm/checkInfoList request when a network is available, and otherwise from the CheckInfo
 * records stored for the checkInfoId extra. A load starts only from the list's refresh listener,
 * through LoadDataTask. oKSure collects the flagged rows and returns them to the caller.
 */
package com.PellaRa;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalverio.WmCheckListBeanHelper;
import com.bean.CheckInfo;
import com.jiejia.kenfairreport.R;
import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.NetworkUtil;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.fenvirex.http.HttpRequest;
import com.fenvirex.dialog.MessageDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectJcnrActivity extends Activity {
    private PullToRefreshListView listView;
    /**
     * The single data source for the adapter, the click handler and oKSure. The offline load may
     * replace it with a new array, so code should always read the field and never keep a copy.
     */
    private JSONArray items = new JSONArray();
    private CheckItemAdapter adapter;
    /**
     * The key is added to each row object, so the flag travels with the row and is still present
     * in the JSON that oKSure returns.
     */
    private String selectedKey = "isSeleKey";
    FriendlyReminderView reminderView;
    /**
     * The locally stored records for the checkInfoId extra, read once when the list is built. They
     * are used only when no network is available.
     */
    private List<CheckInfo> checkInfos;
    private void initTitleBar() {
        LMTitleView lmTitleView = (LMTitleView)findViewById(R.id.lMTitleView);
        lmTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lmTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            public void onClick(View v) {
                SelectJcnrActivity.this.finish();
            }
        });
    }
    private void initListView() {
        checkInfos = WmCheckListBeanHelper.findByValue(getIntent().getStringExtra("checkInfoId"));
        Log.e("cdb----------",checkInfos.size()+"");

        listView = (PullToRefreshListView)findViewById(R.id.pullToRefreshListView);
        adapter = new CheckItemAdapter();
        listView.setAdapter(adapter);
        // With mode DISABLED the user cannot pull to refresh. Loads happen only when code puts the
        // view into its refreshing state.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                new LoadDataTask().execute();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Subtracting one maps the list row to the items index, because the
                    // refreshable list reports one row ahead of the data: a click at position 1
                    // reads items[0].
                    JSONObject obj = items.optJSONObject(position - 1);
                    // Flips the flag with optBoolean, so a row that has no flag yet, such as one
                    // loaded offline, counts as unticked and becomes ticked.
                    obj.put(selectedKey,!obj.optBoolean(selectedKey));
                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 加载检查项
     */
    private void loadCheckInfos() {
        // Online requests send both the type and checkInfoId extras. The offline path uses only
        // the checkInfoId through checkInfos.
        if (NetworkUtil.isNetworkAvailable(this)) {
            Map<String, String> params = new HashMap<>();
            params.put("type",getIntent().getStringExtra("type"));
            params.put("checkInfoId",getIntent().getStringExtra("checkInfoId"));
            HttpRequest.request(this, " 检查项检查内容", "wm/checkInfoList", params, null, new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(int tag, String message) {
                    // Ends the refreshing state whatever the tag is, so the pull header never
                    // stays stuck after a response.
                    listView.onRefreshComplete();
                    switch (tag) {
                        case 1:
                            reminderView.hide();
                            try {
                                // On tag 1, message is parsed as a JSON array. Each element is
                                // appended to items with its flag set to false. A parse error is
                                // only printed, and any rows already appended are kept.
                                JSONArray reposts = new JSONArray(message);
                                for (int i = 0; i < reposts.length(); i ++) {
                                    items.put(reposts.getJSONObject(i));
                                    items.optJSONObject(i).put(selectedKey,false);
                                }
                                adapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            break;
                        case 2:
                            // On tag 2 or 3, a pull started from the top reports the message
                            // inside the reminder view, and any other mode shows a toast.
                            if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                reminderView.setFriendlyReminderStateFailure(message);
                            } else {
                                LMApplication.showToast(SelectJcnrActivity.this, message);
                            }
                            break;
                        case 3:
                            if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                reminderView.setFriendlyReminderStateOvertime(message);
                            } else {
                                LMApplication.showToast(SelectJcnrActivity.this, message);
                            }
                            break;
                        default:
                            break;
                    }
                    // Turns pulling off again after every response, so another load needs a new
                    // explicit refresh.
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
            }); } else {
            listView.onRefreshComplete();

            // With no stored records, nothing is changed, and the reminder view stays as it was.
            if (checkInfos.size()>0) {
                JSONArray jsonArray = new JSONArray();
                for(int i=0;i<checkInfos.size(); i++) {
                    // Copies the id, name, parentId and type of each record into a row. No flag is
                    // written here, so these rows start unticked through optBoolean's false
                    // default.
                    JSONObject object = new JSONObject();
                    try {
                        object.put("id",checkInfos.get(i).getId());
                        object.put("name",checkInfos.get(i).getName());
                        object.put("parentId",checkInfos.get(i).getParentId());
                        object.put("type",checkInfos.get(i).getType());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonArray.put(object);
                    items = jsonArray;
                }

                JSONArray jsonArray2 = new JSONArray();
                for (int i = 0; i < jsonArray2.length(); i ++) {
                    try {
                        items.put(jsonArray2.getJSONObject(i));
                        items.optJSONObject(i).put(selectedKey,false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                adapter.notifyDataSetChanged();
                reminderView.hide();
            }

        }

    }


    /**
     * reminderView is assigned here, after the list. It is read only inside load callbacks, which
     * run after onCreate has finished.
     */
    public void initReminderView() {
        reminderView = (FriendlyReminderView)findViewById(R.id.friendlyReminderView);
        reminderView.setOnListener(new FriendlyReminderView.OnReminderListener() {
            @Override
            public void onReminderClick(int tag) {
                // Tags 2 and 3 are the same values the load callback handles as failure and
                // timeout. Either one sends the list back to the top and asks for a reload.
                switch (tag) {
                    case 2:
                        resetListPosition();
                        break;
                    case 3:
                        resetListPosition();
                        break;
                }
            }
        });
    }

    /**
     * Scrolls to the first row, keeps pulling disabled, and puts the view into its refreshing
     * state without the scroll animation. The refresh listener set in initListView is what starts
     * LoadDataTask.
     */
    public void resetListPosition() {
        ListView ls = listView.getRefreshableView();
        ls.setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setRefreshing(false);
    }


    /**
     * Waits 500 ms off the UI thread, then calls loadCheckInfos from onPostExecute on the UI
     * thread, where list and view updates are allowed. An interrupt only cuts the wait short.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, String[]> {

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
            loadCheckInfos();
            super.onPostExecute(result);
        }
    }

    /**
     * Keeps only the rows whose flag is true, as the same objects. If items holds three rows and
     * the second is ticked, one object is returned.
     */
    public void oKSure(View view) {
        JSONArray jsonArray = new JSONArray();
        JSONObject obj = new JSONObject();
        for(int i=0; i<items.length(); i++) {
            obj = items.optJSONObject(i);
            if(obj.optBoolean(selectedKey)) {
                jsonArray.put(obj);
            }
        }
        // If nothing is ticked, a dialog asks the user to choose, and the activity stays open.
        if (jsonArray.length()<1) {
            MessageDialog.create(this).setMessage("请选择内容")
                    .addPositiveButton("确定", null).show();
        } else {
            Intent it =  new Intent();
            // The ticked rows go back as one JSON array string under the "jcnr" extra, with
            // RESULT_OK, and then the screen closes.
            it.putExtra("jcnr",jsonArray.toString());
            setResult(RESULT_OK,it);
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_jcfl);
        initTitleBar();
        initListView();

        initReminderView();
    }


    public class CheckItemAdapter extends BaseAdapter {
        /**
         * No method shown in this adapter reads or writes checkedStates. The tick state lives only
         * in the row objects.
         */
        HashMap<String, Boolean> checkedStates = new HashMap<String, Boolean>();

        @Override
        public int getCount() {
            // The row count follows items, so a notifyDataSetChanged call picks up appended rows
            // and a replaced array alike.
            return items.length();
        }

        @Override
        public Object getItem(int i) {
            JSONObject object = null;
            try {
                object = items.getJSONObject(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public long getItemId(int i) {
            // The id is just the adapter position. It does not come from the row's id field.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Inflates a cell only when no recycled view exists. A recycled view reuses the
            // ViewHolder kept in its tag, so findViewById runs once per cell.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_pici, null, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            JSONObject bean = items.optJSONObject(i);
            holder.nameView.setText(bean.optString("name"));
            // Both branches set an icon, because a recycled cell may still show the previous row's
            // state.
            if(bean.optBoolean(selectedKey)) {
                holder.iconView.setImageResource(R.mipmap.check_yes);
            } else {
                holder.iconView.setImageResource(R.mipmap.check_no);
            }

            return view;
        }

        class ViewHolder {
            private TextView nameView;
            private ImageView iconView;
            public ViewHolder(View view) {
                nameView = (TextView)view.findViewById(R.id.nameTextView);
                iconView = (ImageView)view.findViewById(R.id.icoImageView);
            }
        }
    }
}
