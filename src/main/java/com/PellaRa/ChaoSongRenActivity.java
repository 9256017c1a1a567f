/*
 * Lets the user pick recipients from three groups in an expandable list and returns the picks to
 * the caller as a JSON string. The shared `groups` array holds one inner JSON array per group. It
 * is filled either from the server response or, when no network is available, from local user
 * records, and every entry gets a boolean flag under `selectedKey` that starts false. Tapping a
 * child flips that flag in place and redraws. The adapter reads `groups` on every call, so
 * replacing the array and then calling notifyDataSetChanged is how new data reaches the list.
 * Within this class, loadRecipients runs from the reminder view's retry click.
 */
package com.PellaRa;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalverio.UserinfoBeanHelper;
import com.bean.UserinfoBean;
import com.jiejia.kenfairreport.R;
import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.NetworkUtil;
import com.fenvirex.dialog.MessageDialog;
import com.fenvirex.http.HttpRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChaoSongRenActivity extends AppCompatActivity {

    /**
     * Status view for the network load. The response callback sets it to failure for state 2 and
     * timeout for state 3, and hides it on success or after an offline load.
     */
    FriendlyReminderView reminderView;

    private ExpandableListView listView;

    private RecipientAdapter adapter;

    /**
     * Filled in initListView from local records with value "0" and read only by the offline branch
     * of loadRecipients; the other two lists below work the same way.
     */
    private List<UserinfoBean> groupZeroList;

    private List<UserinfoBean> groupOneList;

    private List<UserinfoBean> groupTwoList;

    /**
     * Starts empty, so the adapter reports zero groups and okButtonClick returns nothing until a
     * load finishes. Each element is a JSONArray of recipient JSONObjects, and positions 0 to 2
     * match the titles in getGroupView.
     */
    private JSONArray groups = new JSONArray();

    /**
     * Key added to each recipient object to track its selection. Selected objects are passed whole
     * into the result, so this flag travels in the returned JSON too.
     */
    private String selectedKey = "isSeleKey";

    /**
     * The back button finishes without calling setResult, so the caller receives RESULT_CANCELED
     * and no extra.
     */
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

    /**
     * Loads the three local lists before the adapter is attached. The offline branch of
     * loadRecipients reads them, so this must run first.
     */
    private void initListView() {
        groupTwoList = UserinfoBeanHelper.findByValue("2");
        groupZeroList = UserinfoBeanHelper.findByValue("0");
        groupOneList = UserinfoBeanHelper.findByValue("1");

        listView = (ExpandableListView) findViewById(R.id.expandablelistview);
        adapter = new RecipientAdapter();
        listView.setAdapter(adapter);
        // Passing null removes the default expand arrow from group rows.
        listView.setGroupIndicator(null);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                try {
                    // The group and child positions index straight into `groups`. The toggle
                    // changes the same object the adapter reads, so a redraw is all that is
                    // needed.
                    JSONArray childarray = groups.optJSONArray(groupPosition);
                    JSONObject object = childarray.optJSONObject(childPosition);
                    // optBoolean gives false when the key is absent, so the first tap on any entry
                    // selects it.
                    object.put(selectedKey, !object.optBoolean(selectedKey));
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Returning true marks the click as handled.
                return true;
            }
        });

    }

    /**
     * Chooses the source by network state: the server list when online, the locally stored lists
     * otherwise. Either way the result replaces `groups` and clears every selection flag.
     */
    private void loadRecipients() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            Map<String, String> body = new HashMap<>();
            body.put("projectId", LMApplication.appKey + "");
            HttpRequest.request(this, "抄送人列表", "app/cuserList", body, null, new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(int state, String json) {
                    // State 1 is success, 2 failure and 3 timeout. Any other state is ignored and
                    // leaves the list unchanged.
                    switch (state) {
                        case 2:
                            reminderView.setFriendlyReminderStateFailure(json);
                            break;
                        case 3:
                            reminderView.setFriendlyReminderStateOvertime(json);
                            break;
                        case 1:
                            reminderView.hide();
                            try {
                                JSONObject responseObject = new JSONObject(json);
                                // A fresh array replaces the old one, so selections made before a
                                // reload are dropped.
                                groups = new JSONArray();
                                // The key order fixes the group positions: JL becomes 0, SG
                                // becomes 1 and JS becomes 2, which is the order getGroupView
                                // titles them.
                                groups.put(responseObject.optJSONArray("JL"));
                                groups.put(responseObject.optJSONArray("SG"));
                                groups.put(responseObject.optJSONArray("JS"));

                                // Writes the flag as false on every entry so each recipient starts
                                // unselected.
                                for (int i = 0; i < groups.length(); i++) {
                                    JSONArray childarray = groups.optJSONArray(i);
                                    for (int j = 0; j < childarray.length(); j++) {
                                        JSONObject object = childarray.optJSONObject(j);
                                        object.put(selectedKey, false);
                                    }
                                }
                                adapter.notifyDataSetChanged();

                                for (int i = 0; i < groups.length(); i++) {
                                    listView.expandGroup(0);
                                }

                                // keep only one group expanded at a time
                                listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                                    @Override
                                    public void onGroupExpand(int groupPosition) {
                                        // Registered after the initial expansion and again on each
                                        // successful load, replacing the previous listener. For
                                        // example, with three groups, expanding group 2 collapses
                                        // groups 0 and 1.
                                        for (int i = 0; i < adapter.getGroupCount(); i++) {
                                            if (groupPosition  != i) {
                                                if (adapter.getGroupCount() > 1) {
                                                    listView.collapseGroup(i);
                                                }
                                            }
                                        }
                                    }
                                });

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A parse error is logged and also shown through the reminder's
                                // failure state.
                                reminderView.setFriendlyReminderStateFailure("数据解析失败");
                            }

                            break;
                    }
                }
            });
        }else {
            // The offline list reads local user records with values "2", "0" and "1" in that
            // order. A group with no records is added empty, so positions stay fixed and there are
            // always three groups.
            JSONArray jsonArray =new JSONArray();

            if (groupTwoList.size() > 0) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < groupTwoList.size(); i++) {

                    // Each record becomes an object with id, name and type. If a put fails, the
                    // error is logged and the partly filled object is still added.
                    JSONObject object = new JSONObject();
                    try {
                        object.put("id", groupTwoList.get(i).getId());
                        object.put("name", groupTwoList.get(i).getName());
                        object.put("type", groupTwoList.get(i).getType());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(object);

                }
                jsonArray.put(array);
            } else {
                jsonArray.put(new JSONArray());
            }
            if (groupZeroList.size() > 0) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < groupZeroList.size(); i++) {

                    JSONObject object = new JSONObject();
                    try {
                        object.put("id", groupZeroList.get(i).getId());
                        object.put("name", groupZeroList.get(i).getName());
                        object.put("type", groupZeroList.get(i).getType());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(object);

                }
                jsonArray.put(array);
            } else {
                jsonArray.put(new JSONArray());
            }
            if (groupOneList.size() > 0) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < groupOneList.size(); i++) {

                    JSONObject object = new JSONObject();
                    try {
                        object.put("id", groupOneList.get(i).getId());
                        object.put("name", groupOneList.get(i).getName());
                        object.put("type", groupOneList.get(i).getType());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(object);

                }
                jsonArray.put(array);
            } else {
                jsonArray.put(new JSONArray());
            }

            // Replaces the shared array, just as the online branch does, so the adapter picks up
            // the local data on the next redraw.
            groups = jsonArray;

            // Same flag initialisation as the online branch, so every entry starts unselected.
            for (int i = 0; i < groups.length(); i++) {
                JSONArray childarray = groups.optJSONArray(i);
                for (int j = 0; j < childarray.length(); j++) {
                    JSONObject object = childarray.optJSONObject(j);
                    try {
                        object.put(selectedKey, false);
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            adapter.notifyDataSetChanged();
            reminderView.hide();
        }
    }

    /**
     * Wires the reminder's click to a retry. States 2 and 3 call loadRecipients again, and any
     * other state does nothing.
     */
    public void initReminderView() {
        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        reminderView.setOnListener(new FriendlyReminderView.OnReminderListener() {
            @Override
            public void onReminderClick(int state) {
                switch (state) {
                    case 2:
                    case 3:
                        loadRecipients();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Walks groups in order and collects the flagged objects. For example, one pick in group 0 and
     * two in group 2 give a three-element array with the group 0 pick first. If nothing is picked,
     * a dialog is shown and the activity stays open.
     */
    public void okButtonClick(View view) {

        JSONArray array = new JSONArray();
        for (int i = 0; i< groups.length(); i++) {
            JSONArray childarray = groups.optJSONArray(i);
            for(int j = 0; j < childarray.length(); j++) {
                JSONObject object =childarray.optJSONObject(j);
                if (object.optBoolean(selectedKey)) {
                    array.put(object);
                }
            }
        }

        if (array.length() < 1) {
            MessageDialog.create(this)
                    .setMessage("请选择抄送人")
                    .addPositiveButton("确定", null)
                    .show();
        }else {
            Intent intent = new Intent();
            // The extra holds the JSON text of the selected objects, including their selection
            // flag.
            intent.putExtra("chaosongren", array.toString());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chao_song_ren);
        initTitleView();
        initListView();
        initReminderView();
    }

    /**
     * Holds no data of its own. Every method reads the activity's current `groups`, so replacing
     * that array and notifying is enough to refresh.
     */
    private class RecipientAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            JSONArray childArray = groups.optJSONArray(groupPosition);
            return childArray.optJSONObject(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder viewHolder;
            // Inflates a row only when there is no recycled view, and keeps the holder in the
            // view's tag to avoid repeated findViewById calls.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.cell_childitem, null, false);

                viewHolder = new ChildViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ChildViewHolder) convertView.getTag();
            }

            JSONArray childArray = groups.optJSONArray(groupPosition);
            JSONObject object = childArray.optJSONObject(childPosition);

            viewHolder.nameView.setText(object.optString("name"));
            // The check icon mirrors the selection flag, so toggling in the click listener and
            // redrawing updates it.
            if (object.optBoolean(selectedKey)) {
                viewHolder.checkView.setImageResource(R.mipmap.check_yes);
            } else {
                viewHolder.checkView.setImageResource(R.mipmap.check_no);
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The child count is the length of the inner array at that position.
            return groups.optJSONArray(groupPosition).length();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.optJSONArray(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.length();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder groupViewHolder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.cell_parentitem, null, false);

                groupViewHolder = new GroupViewHolder(convertView);
                convertView.setTag(groupViewHolder);
            } else {
                groupViewHolder = (GroupViewHolder) convertView.getTag();
            }

            // Titles are fixed by position, not by content. Positions beyond 2 get a fallback
            // title.
            switch (groupPosition) {
                case 0:
                    groupViewHolder.titleView.setText("请选择监理");
                    break;
                case 1:
                    groupViewHolder.titleView.setText("请选择施工");
                    break;
                case 2:
                    groupViewHolder.titleView.setText("请选择建设");
                    break;
                default:
                    groupViewHolder.titleView.setText("未设置名称");
                    break;
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable for the OnChildClickListener to fire.
            return true;
        }


        /**
         * Caches the name text and check icon of one recycled child row.
         */
        class ChildViewHolder {

            private TextView nameView;
            private ImageView checkView;

            public ChildViewHolder(View itemView) {
                nameView = (TextView) itemView.findViewById(R.id.nameTextView);
                checkView = (ImageView) itemView.findViewById(R.id.icoImageview);
            }
        }

        /**
         * Caches the title text of one group row; the group layout reuses the nameTextView id.
         */
        class GroupViewHolder {
            private TextView titleView;

            public GroupViewHolder(View view) {
                titleView = (TextView) view.findViewById(R.id.nameTextView);
            }
        }
    }

}
