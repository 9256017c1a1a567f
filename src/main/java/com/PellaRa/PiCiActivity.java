/*
 * Lets the user pick one batch from a list and hands its id and name back to the calling activity.
 * Rows live in batchData as JSON objects. Each row carries a boolean under selectedKey, which item
 * taps rewrite and the adapter draws as a check icon. A refresh runs BatchLoadTask, which waits
 * half a second off the UI thread and then calls loadBatches. With a network, loadBatches fills
 * batchData from the batchList request; without one, it uses the Batch records found for the
 * intent's type extra. oKSure reads the selected row back out and finishes with it.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.Batch;
import com.jalverio.BatchListHelper;
import com.jiejia.kenfairreport.R;
import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.fenvirex.dialog.MessageDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PiCiActivity extends Activity {

    /**
     * Status overlay above the list. A successful load hides it, and a failed pull-from-start load
     * shows a message on it. Only initReminderView assigns it, and onCreate runs that after
     * initListView.
     */
    FriendlyReminderView reminderView;

    private PullToRefreshListView listView;
    private BatchAdapter adapter;
    private List<Batch> batches;

    /**
     * Shared by the adapter, the click handler, loadBatches and oKSure. Each row object also holds
     * the selection flag named by selectedKey.
     */
    private JSONArray batchData = new JSONArray();
    /**
     * JSON key of the selection flag. The flag is written into the row objects themselves, so an
     * online load overwrites any server field with this name with false.
     */
    private String selectedKey = "isSeleKey";

    private void initTitleView() {
        LMTitleView lMTitleView = (LMTitleView) this.findViewById(R.id.lMTitleView);
        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PiCiActivity.this.finish();
            }
        });
    }

    private void initListView() {
        listView = (PullToRefreshListView) this.findViewById(R.id.pullToRefreshListView);
        adapter = new BatchAdapter();
        listView.setAdapter(adapter);
        // The list starts with pulling disabled, and each online response in loadBatches sets it
        // back to DISABLED.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Starts the half-second delay task, whose completion calls loadBatches on the
                    // UI thread.
                    new BatchLoadTask().execute();
                }
            });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Every row is cleared first, so at most one row stays selected. Because the
                    // tapped row was just cleared, the toggle below always sets it to true.
                    for (int i = 0; i < batchData.length(); i++) {
                        batchData.optJSONObject(i).put(selectedKey, false);
                    }

                    // List positions run one ahead of batchData here: tapping the row at position
                    // 1 marks batchData index 0.
                    JSONObject batch = batchData.optJSONObject(position - 1);
                    batch.put(selectedKey, batch.optBoolean(selectedKey) ? false : true);
                    // Redraws the rows so the check icons match the new flags.
                    adapter.notifyDataSetChanged();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Local Batch records for the intent's type extra, kept for the offline branch of
        // loadBatches.
        batches = BatchListHelper.findByType(getIntent().getStringExtra("type"));
    }

    private void loadBatches() {
        if(com.fenvirex.MyBase.NetworkUtil.isNetworkAvailable(this)) {
            Map<String, String> params = new HashMap<>();
            // The request sends the same type extra plus the current project id held in
            // LMApplication.appKey.
            params.put("type", getIntent().getStringExtra("type"));
            params.put("projectId", LMApplication.appKey);
            com.fenvirex.http.HttpRequest.request(this, "批次列表", "app/batchList", params, null, new com.fenvirex.http.HttpRequest.ResponseCallback()
            {
                @Override
                public void onResponse(int requestCode, String responseString)
                {
                    // The refresh indicator is ended before any result is handled, whatever the
                    // outcome.
                    listView.onRefreshComplete();
                    switch (requestCode) {
                        case 1:
                            reminderView.hide();
                            try {
                                // A success body must be a JSON array of batch objects. Each one
                                // is appended to batchData with a false selection flag, and a body
                                // that does not parse as an array is only logged.
                                JSONArray array = new JSONArray(responseString);
                                for(int i = 0; i < array.length(); i++) {
                                    batchData.put(array.getJSONObject(i));
                                    batchData.optJSONObject(i).put(selectedKey, false);
                                }
                                adapter.notifyDataSetChanged();
                            } catch(JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 2:
                            // A failure message goes to the reminder overlay only when the list is
                            // in pull-from-start mode; otherwise it is shown as a toast.
                            if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
                                reminderView.setFriendlyReminderStateFailure(responseString);
                            else
                                LMApplication.showToast(PiCiActivity.this, responseString);
                            break;
                        // Same routing as the previous case, but using the overlay's overtime
                        // state.
                        case 3:
                            if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
                                reminderView.setFriendlyReminderStateOvertime(responseString);
                            else
                                LMApplication.showToast(PiCiActivity.this, responseString);
                            break;
                    }
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
            });
        }
        else {
            listView.onRefreshComplete();
            // Offline: fall back to the locally stored batches
            if(batches.size() > 0) {
                JSONArray array = new JSONArray();
                for(int i = 0; i < batches.size(); i++) {
                    JSONObject batchJSONObject = new JSONObject();
                    try {
                        // Each stored Batch becomes a row with id, name and type, the same id and
                        // name fields that getView and oKSure read.
                        batchJSONObject.put("id", batches.get(i).getBatchId());
                        batchJSONObject.put("name", batches.get(i).getBatchName());
                        batchJSONObject.put("type", batches.get(i).getType());
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(batchJSONObject);
                    // batchData is replaced, not appended to, so earlier rows are dropped. These
                    // rows carry no selection flag, and optBoolean reads a missing flag as false.
                    batchData = array;
                }

                JSONArray array1 = new JSONArray();
                for(int i = 0; i < array1.length(); i++) {
                    try {
                        batchData.put(array1.getJSONObject(i));
                        batchData.optJSONObject(i).put(selectedKey, false);
                    }
                    catch(JSONException e) {
                        e.printStackTrace();
                    }
                }
                adapter.notifyDataSetChanged();
                reminderView.hide();
            }
        }
    }

    /**
     * Only overlay states 2 and 3 lead to resetList; any other state does nothing.
     */
    public void initReminderView() {
        reminderView = (FriendlyReminderView)findViewById(R.id.friendlyReminderView);
        reminderView.setOnListener(new FriendlyReminderView.OnReminderListener() {
            public void onReminderClick(int state) {
                switch(state)
                {
                    case 2:
                    case 3:
                        resetList();
                        break;
                }
            }
        });
    }

    /**
     * Scrolls back to the first row, keeps pulling disabled and puts the list into its refreshing
     * state.
     */
    public void resetList() {
        ListView s = listView.getRefreshableView();
        s.setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setRefreshing(false);
    }

    /**
     * Scans every row and keeps the last one whose flag is true; the click handler allows only
     * one. With no selection, the empty JSONObject yields an empty id and a dialog asks the user
     * to choose. Otherwise id and name are returned with result code -1, which is
     * Activity.RESULT_OK, and the screen closes.
     */
    public void oKSure(View v) {
        JSONObject batchJSONObject = new JSONObject();
        for(int i = 0; i < batchData.length(); i++) {
            JSONObject batch = batchData.optJSONObject(i);
            if(batch.optBoolean(selectedKey)) batchJSONObject = batch;
        }
        if(batchJSONObject.optString("id").equals("") || batchJSONObject.optString("id") == null) {
            MessageDialog.create(this).setMessage("请选择批次").addPositiveButton("确定", null).show();
        }
        else {
            Intent intent = new Intent();
            intent.putExtra("id", batchJSONObject.optString("id"));
            intent.putExtra("name", batchJSONObject.optString("name"));
            PiCiActivity.this.setResult(-1, intent);
            PiCiActivity.this.finish();
        }
    }

    public class BatchAdapter extends BaseAdapter {

        HashMap<String,Boolean> selectedMap = new HashMap<String,Boolean>();

        /**
         * Caches the name text and check icon of one cell_pici row, so a recycled row skips
         * findViewById.
         */
        class PiCiViewHolder {
            private TextView nameView;
            private ImageView checkView;

            public PiCiViewHolder(View view) {
                nameView = (TextView) view.findViewById(R.id.nameTextView);
                checkView = (ImageView) view.findViewById(R.id.icoImageView);
            }
        }

        @Override
        public int getCount() {
            // The count is read straight from batchData, so notifyDataSetChanged is enough after
            // rows are added or the array is replaced.
            return batchData.length();
        }

        @Override
        public Object getItem(int pos) {
            // For a position outside batchData, the error is logged and null is returned.
            JSONObject temp = null;
            try {
                temp = batchData.getJSONObject(pos);
            } catch(Exception e) {
                e.printStackTrace();
            }
            return temp;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PiCiViewHolder chapterViewHolder;
            // A new cell is inflated only when there is no recycled view; otherwise the holder
            // stored in its tag is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_pici, null, false);
                chapterViewHolder = new PiCiViewHolder(convertView);
                convertView.setTag(chapterViewHolder);
            }
            else {
                chapterViewHolder = (PiCiViewHolder) convertView.getTag();
            }
            JSONObject batchJSONObject = batchData.optJSONObject(position);
            chapterViewHolder.nameView.setText(batchJSONObject.optString("name"));
            // A true flag shows check_yes and anything else shows check_no. Both branches set the
            // image, so a recycled view never keeps another row's icon.
            if(batchJSONObject.optBoolean(selectedKey)) {
                chapterViewHolder.checkView.setImageResource(R.mipmap.check_yes);
            }
            else
                chapterViewHolder.checkView.setImageResource(R.mipmap.check_no);
            return convertView;
        }
    }

    // Waits briefly in the background, then reloads the batches on the UI thread
    private class BatchLoadTask extends AsyncTask<Void, Void, String[]> {

        /**
         * Sleeps 500 ms on the background thread, and an interrupt just ends the wait early. The
         * null result is passed along but never read.
         */
        protected String[] doDelay(Void... params) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException ignored) {
                ;
            }

            return null;
        }

        /**
         * Reached from onPostExecute, so loadBatches and its view updates run on the UI thread.
         */
        protected void handleResult(String[] result) {
            PiCiActivity.this.loadBatches();
            super.onPostExecute(result);
        }

        @Override
        protected String[] doInBackground(Void... params) {
            return this.doDelay(params);
        }

        @Override
        protected void onPostExecute(String[] result) {
            this.handleResult(result);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps run in this order because initListView creates the list that resetList uses
        // from the reminder callback. No load starts here; rows appear only after a refresh fires.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pi_ci);
        initTitleView();
        initListView();
        initReminderView();
    }

}
