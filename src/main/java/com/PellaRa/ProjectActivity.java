/*
 * Lists the projects open to the current client and switches the app to the one the user taps. The
 * list pages through the projectList request. A pull from the start reloads page 0 and replaces
 * projectData, while a pull from the end asks for the page after pageIndex and appends it. Tapping
 * a row stores the project's id and name in LMApplication and DataCache and logs in to that
 * project with the cached user number, name and password. On success it records the returned user
 * id and type and opens TabMainActivity. Both the title back button and the back key also open
 * TabMainActivity.
 */
package com.PellaRa;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jiejia.kenfairreport.R;
import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.fenvirex.TabMainActivity.TabMainActivity;
import com.fenvirex.dialog.MessageDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectActivity extends AppCompatActivity {

    /**
     * Status overlay for list loads. A successful page hides it, and a failed pull-from-start load
     * shows a message on it.
     */
    FriendlyReminderView reminderView;

    /**
     * Last page loaded. A start refresh resets it to 0, and each end refresh whose body parses
     * raises it by one.
     */
    private int pageIndex = 0;
    private PullToRefreshListView listView;
    private ProjectAdapter adapter;

    private JSONArray projectData = new JSONArray();
    /**
     * True while a project login request is waiting for its response. During that time the title
     * back button does nothing.
     */
    public boolean itemPicked = false;

    private void initTitleView() {
        LMTitleView lMTitleView = (LMTitleView) this.findViewById(R.id.lMTitleView);
        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back key path in dispatchKeyEvent does not check this flag.
                if(!itemPicked) {
                    // Every launch of TabMainActivity here passes the soue extra as "0".
                    Intent intent = new Intent(ProjectActivity.this, TabMainActivity.class).putExtra("soue", "0");
                    startActivity(intent);
                    ProjectActivity.this.finish();
                }
            }
        });
    }

    private void initListView() {
        adapter = new ProjectAdapter();
        listView = (PullToRefreshListView) this.findViewById(R.id.pullToRefreshListView);
        listView.setAdapter(adapter);
        // BOTH lets the user pull from either end; loadProjects reads back which end was pulled
        // through getCurrentMode.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                itemPicked = true;
                JSONObject jobj = (JSONObject) parent.getAdapter().getItem(position);
                // The chosen project becomes global state. appKey is the projectId that other
                // requests send, such as the batch list, and both values are also cached under
                // PROJECT_ID and PROJECT_NAME.
                LMApplication.appKey = jobj.optString("id");
                LMApplication.channelName = jobj.optString("name");
                com.fenvirex.cache.DataCache.getInstance(ProjectActivity.this).put("PROJECT_ID", LMApplication.appKey);
                com.fenvirex.cache.DataCache.getInstance(ProjectActivity.this).put("PROJECT_NAME", LMApplication.channelName);

                Map<String, String> params = new HashMap<>();
                // Login credentials come from the DataCache keys no, name and password.
                params.put("no", com.fenvirex.cache.DataCache.getInstance(ProjectActivity.this).get("no"));
                params.put("name", com.fenvirex.cache.DataCache.getInstance(ProjectActivity.this).get("name"));
                params.put("password", com.fenvirex.cache.DataCache.getInstance(ProjectActivity.this).get("password"));
                params.put("projectId", LMApplication.appKey);

                // The fourth argument is a progress message here; the list requests pass null
                // instead.
                com.fenvirex.http.HttpRequest.request(ProjectActivity.this, "用户项目登录", "app/loginByProject", params, "项目变更中", new com.fenvirex.http.HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(int requestCode, String responseString) {
                        // Cleared on every outcome, so the title back button works again.
                        itemPicked = false;
                        switch (requestCode) {
                            case 1:
                                try {
                                    JSONObject responseJsonObject = new JSONObject(responseString);
                                    responseJsonObject.optJSONObject("dutiesId");

                                    LMApplication.reportTitle = responseJsonObject.optString("id");
                                    // type must be a decimal integer string. A type of "2" sets
                                    // selectedIndex to 2 and is cached as text under UTYPE.
                                    LMApplication.selectedIndex = Integer.parseInt(responseJsonObject.optString("type"));
                                    com.fenvirex.cache.DataCache.getInstance(ProjectActivity.this).put("UID", responseJsonObject.optString("id"));
                                    com.fenvirex.cache.DataCache.getInstance(ProjectActivity.this).put("UTYPE", responseJsonObject.optString("type"));

                                } catch(JSONException e) {
                                    e.printStackTrace();
                                }
                                // The launch comes after the catch, so TabMainActivity opens even
                                // when the body did not parse.
                                Intent i = new Intent(ProjectActivity.this, TabMainActivity.class).putExtra("soue", "0");
                                startActivity(i);
                                ProjectActivity.this.finish();
                                break;
                            // This case and the next both show the server message in a dialog and
                            // keep this screen open for another pick.
                            case 2:
                                MessageDialog.create(ProjectActivity.this)
                                        .setMessage(responseString)
                                        .addPositiveButton("确定", null)
                                        .show();
                                break;
                            case 3:
                                MessageDialog.create(ProjectActivity.this)
                                        .setMessage(responseString)
                                        .addPositiveButton("确定", null)
                                        .show();
                                break;
                        }
                    }
                });

            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    new ProjectLoadTask().execute();
                }
            });
    }

    private void loadProjects() {
        int page;
        // The mode at call time picks the page. Pull from start asks for page 0, and anything else
        // asks for pageIndex + 1, so with pageIndex 2 the request is for page 3.
        if(listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            page = 0;
        }
        else {
            page = pageIndex + 1;
        }
        Map params = new HashMap<>();
        params.put("page", "" + page);
        // clientId is LMApplication.reportTitle, which a successful project login sets to the
        // returned user id.
        params.put("clientId", LMApplication.reportTitle);
        com.fenvirex.http.HttpRequest.request(this, "项目列表", "app/projectList", params, null, new com.fenvirex.http.HttpRequest.ResponseCallback() {

            public void onResponse(int requestCode, String responseString)
            {
                listView.onRefreshComplete();
                switch (requestCode) {
                    case 1:
                        reminderView.hide();
                        try {
                            JSONArray responseJsonObject = new JSONArray(responseString);

                            // The mode is read again when the response arrives, to choose between
                            // replacing and appending.
                            if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                pageIndex = 0;
                                projectData = responseJsonObject;
                            } else {
                                // pageIndex advances only once the body parses as an array. A
                                // failed end refresh therefore asks for the same page next time.
                                pageIndex++;
                                for (int i = 0; i < responseJsonObject.length(); i++) {
                                    projectData.put(responseJsonObject.getJSONObject(i));
                                }
                            }
                            adapter.notifyDataSetChanged();

                        } catch(JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case 2:

                        // A failure message goes to the overlay only on a pull-from-start load;
                        // other loads show it as a toast.
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateFailure(responseString);
                        }else{
                            LMApplication.showToast(ProjectActivity.this, responseString);
                        }
                        break;

                    case 3:

                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateOvertime(responseString);
                        }else{
                            LMApplication.showToast(ProjectActivity.this, responseString);
                        }
                        break;
                }

                // The mode goes back to BOTH after every response, undoing the PULL_FROM_START
                // that resetList sets.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    public void initReminderView() {
        reminderView = (FriendlyReminderView)findViewById(R.id.friendlyReminderView);
        reminderView.setOnListener(new FriendlyReminderView.OnReminderListener() {

            public void onReminderClick(int state) {
                switch(state) {
                    case 2:
                    case 3:
                        resetList();
                        break;
                }
            }
        });
    }

    /**
     * Scrolls to the top and switches to pull-from-start before putting the list into its
     * refreshing state. Any load that runs in this mode asks for page 0 and replaces projectData.
     */
    public void resetList() {
        ListView s = listView.getRefreshableView();
        s.setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    public class ProjectAdapter extends BaseAdapter {

        /**
         * Caches the name view of one cell_xiangmu row, so a recycled row skips findViewById.
         */
        class ProjectViewHolder {
            private TextView nameView;

            public ProjectViewHolder(View view) {
                nameView = (TextView) view.findViewById(R.id.nameTextView);
            }
        }

        @Override
        public int getCount() {
            // The count follows projectData, including when a start refresh replaces it with a new
            // array.
            return projectData.length();
        }

        @Override
        public Object getItem(int pos) {
            // For a position outside projectData, the error is logged and null is returned.
            JSONObject temp = null;
            try {
                temp = projectData.getJSONObject(pos);
            } catch(Exception e) {
                e.printStackTrace();
            }
            return temp;
        }

        @Override
        public long getItemId(int pos) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProjectViewHolder chapterViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_xiangmu, null, false);
                chapterViewHolder = new ProjectViewHolder(convertView);
                convertView.setTag(chapterViewHolder);
            }
            else {
                chapterViewHolder = (ProjectViewHolder) convertView.getTag();
            }
            // Only the name field of each project is shown.
            JSONObject projectJSONObject = projectData.optJSONObject(position);
            chapterViewHolder.nameView.setText(projectJSONObject.optString("name"));
            return convertView;
        }
    }

    // Waits briefly in the background, then reloads the projects on the UI thread
    private class ProjectLoadTask extends AsyncTask<Void, Void, String[]> {

        /**
         * Sleeps 500 ms on the background thread, and an interrupt just ends the wait early. The
         * null result is never read.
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
         * Reached from onPostExecute, so loadProjects and its view updates run on the UI thread.
         */
        protected void handleResult(String[] result) {
            ProjectActivity.this.loadProjects();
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

    /**
     * The back key's down event always leaves for TabMainActivity and consumes the event, even
     * while a login is pending. All other key events go through normal dispatch.
     */
    public boolean dispatchKeyEvent(KeyEvent event){
        boolean ReBoolean;
        if(event.getKeyCode()==KeyEvent.KEYCODE_BACK && event.getAction()== KeyEvent.ACTION_DOWN){
            Intent intent = new Intent(this, TabMainActivity.class).putExtra("soue", "0");
            startActivity(intent);
            finish();
            ReBoolean=true;
        }else{
            ReBoolean= super.dispatchKeyEvent(event);
        }
        return ReBoolean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No request is made here; the list fills only once a refresh fires.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project);
        initTitleView();
        initListView();
        initReminderView();
    }

}
