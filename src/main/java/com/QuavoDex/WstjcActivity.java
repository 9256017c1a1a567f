/*
 * An Android screen that shows issue records in two menu tabs, loaded page by page from
 * "app/JLWTZXList" into the shared dataArray that CellAdapter draws. onResume fetches the tab
 * counts and calls resetListPosition to start a refresh. The refresh listener runs RefreshTask,
 * which sleeps 200 ms off the UI thread and then calls loadList. A refresh replaces dataArray and
 * caches the raw response per tab under "wstjclist3" or "wstjclist4"; a pull from the end appends
 * the next page instead. Without network, both the list and the counts come from DataCache and
 * pulling is disabled.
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

public class WstjcActivity extends AppCompatActivity {

	private PullToRefreshListView listView;
	private CellAdapter adapter;
	FriendlyReminderView reminderView;
	LMMenuView menuView;
	/**
	 * Single list backing the adapter: a refresh replaces it, a load-more appends to it, and
	 * offline paths replace it from the cache.
	 */
	private JSONArray dataArray = new JSONArray();
	/**
	 * Pages loaded beyond the first. A refresh requests pageNo 0 and resets this to 0. A load-more
	 * requests pageIndex + 1 and increments it only on success, so after one refresh and one
	 * load-more it is 1.
	 */
	private int pageIndex = 0;

	private void initTitleBar() {
		LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
		titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
		titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WstjcActivity.this.finish();
			}
		});
	}


	private void initMenuView(){
		menuView = (LMMenuView) findViewById(R.id.lmMenuView);
		// Placeholder counts until loadMenuCounts writes the server or cached values.
		menuView.setaButtonText("待复验(0)");
		menuView.setbButtonText("已提交(0)");

		menuView.setOnListener(new LMMenuView.OnMenuSelectListener() {
			@Override
			public void onSelected(int position) {
				// Online, a tab switch only resets the list; the resulting loadList call reads
				// menuView.selectedIndex to choose the state parameter.
				if (NetworkUtil.isNetworkAvailable(WstjcActivity.this)) {
					resetListPosition();
				}else {
					// offline: show the cached list of the selected tab
					if (position == 0) {
						try {
							String json = DataCache.getInstance(WstjcActivity.this).get("wstjclist3").toString();
							// A cached string shorter than 10 characters counts as no usable
							// cache: the failure reminder is shown and dataArray keeps whatever it
							// held before.
							if (json.length() < 10) {
								reminderView.setFriendlyReminderStateFailure("连接超时");
								adapter.notifyDataSetChanged();
							} else {
								reminderView.hide();
								dataArray = new JSONArray(json);
								adapter.notifyDataSetChanged();
							}
						}catch (JSONException e){
							e.printStackTrace();
						}
					}else {
						try{
							String json = DataCache.getInstance(WstjcActivity.this).get("wstjclist4").toString();
							if (json.length() < 10) {
								reminderView.setFriendlyReminderStateFailure("连接超时");
								adapter.notifyDataSetChanged();
							} else {
								dataArray = new JSONArray(json);
								adapter.notifyDataSetChanged();
								reminderView.hide();
							}
						}catch (JSONException e){
							e.printStackTrace();
						}
					}
					// Offline, both pull directions and reminder clicks are turned off so no
					// reload is attempted.
					listView.setMode(PullToRefreshBase.Mode.DISABLED);
					reminderView.setEnabled(false);
				}
			}
		});

	}

	private void loadList(){
		// Tab at request time; the callback compares it with the current tab to detect a switch
		// made while the request was running.
		final int lastIndex = menuView.selectedIndex;
		if (NetworkUtil.isNetworkAvailable(this)){
			// Only a pull from the start (the mode resetListPosition sets) is a refresh; any other
			// mode is treated as loading the next page.
			final boolean refresh = listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START;
			int pageNo = 0;
			if (!refresh){
				pageNo = pageIndex + 1;
			}
			Map<String, String> httpParams = new HashMap<>();
			httpParams.put("pageNo", pageNo + "");
			httpParams.put("projectId", LMApplication.appKey);
			// Tab 0 asks for state "2", tab 1 for state "0", matching the counts request in
			// loadMenuCounts.
			httpParams.put("state",menuView.selectedIndex == 0 ? "2" : "0");
			HttpRequest.request(this, "实体检测问题中心列表", "app/JLWTZXList", httpParams, null, new HttpRequest.ResponseCallback() {
				@Override
				public void onResponse(int resultCode, String responseString) {
					// The pull indicator is stopped before the result is handled, whatever the
					// result code.
					listView.onRefreshComplete();
					switch (resultCode){
						case 1: // success
							reminderView.hide();
							try{
								JSONArray array = new JSONArray(responseString);
								if (refresh){
									// If the tab changed meanwhile, the list is not replaced. The
									// response is still cached under the key of the tab it was
									// requested for (lastIndex), so each cache entry matches its
									// tab.
									if (menuView.selectedIndex == lastIndex){
										pageIndex = 0;
										dataArray = array;
									}
									if (lastIndex == 0){
										DataCache.getInstance(WstjcActivity.this).put("wstjclist3", responseString.toString());
									}else {
										DataCache.getInstance(WstjcActivity.this).put("wstjclist4", responseString.toString());
									}
								}else {
									// Items are appended in server order; an empty page adds
									// nothing but still advances pageIndex.
									pageIndex++;
									for (int i=0;i<array.length();i++){
                                        dataArray.put(array.getJSONObject(i));
                                    }
								}
								adapter.notifyDataSetChanged();
							}catch (JSONException e){
								e.printStackTrace();
							}
							break;
						case 2: // failure
							// A refresh failure shows in the reminder view; a load-more failure
							// only shows a toast so the rows already loaded stay visible.
							if (refresh){
								reminderView.setFriendlyReminderStateFailure(responseString);
							}else {
								LMApplication.showToast(WstjcActivity.this, responseString);
							}
							break;
						case 3: // timeout
							if (refresh){
								reminderView.setFriendlyReminderStateOvertime(responseString);
							}else {
								LMApplication.showToast(WstjcActivity.this, responseString);
							}
							break;
					}

					// Both pull directions are re-enabled after every response, replacing the
					// PULL_FROM_START mode set by resetListPosition.
					listView.setMode(PullToRefreshBase.Mode.BOTH);

					// the tab was switched while loading: reload for the new tab
					if (menuView.selectedIndex != lastIndex){
						resetListPosition();
					}
				}
			});
		}else {
			// Offline path repeats the cache fallback of initMenuView, keyed by the current tab.
			listView.onRefreshComplete();
			if (menuView.selectedIndex == 0) {
				try {
					String json = DataCache.getInstance(this).get("wstjclist3").toString();
					if (json.length() < 10) {
						reminderView.setFriendlyReminderStateFailure("连接超时");
						adapter.notifyDataSetChanged();
					} else {
						reminderView.hide();
						dataArray = new JSONArray(json);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else {
				try{
					String json = DataCache.getInstance(this).get("wstjclist4").toString();
					if (json.length() < 10) {
						reminderView.setFriendlyReminderStateFailure("连接超时");
						adapter.notifyDataSetChanged();
					} else {
						dataArray = new JSONArray(json);
						adapter.notifyDataSetChanged();
						reminderView.hide();
					}
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
			reminderView.setEnabled(false);
			listView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	/**
	 * One request returns both tab counts: "noCount" labels tab 0 and "yesCount" labels tab 1.
	 * optString gives an empty string for a missing key, so the label would read "待复验()". On
	 * success the raw response is cached as "wstjcmenu" for offline use.
	 */
	private void loadMenuCounts(){
		if (NetworkUtil.isNetworkAvailable(this)){
			Map<String, String> httpParams = new HashMap<>();
			httpParams.put("projectId", LMApplication.appKey);
			httpParams.put("state","2");
			httpParams.put("state2", "0");
			HttpRequest.request(this, "实体检测数量问题中心", "app/JLWTZXCount", httpParams, null, new HttpRequest.ResponseCallback() {
				@Override
				public void onResponse(int resultCode, String responseString) {
					switch (resultCode){
						case 1:
							try{
								JSONObject object = new JSONObject(responseString);
								menuView.setaButtonText("待复验(" + object.optString("noCount") + ")");
								menuView.setbButtonText("已提交(" + object.optString("yesCount") + ")");
								DataCache.getInstance(WstjcActivity.this).put("wstjcmenu", responseString.toString());
							}catch (JSONException e){
								e.printStackTrace();
							}
							break;
						case 2:
							LMApplication.showToast(WstjcActivity.this, responseString);
							break;
						case 3:
							LMApplication.showToast(WstjcActivity.this, responseString);
							break;
					}
				}
			});
		}else {
			// Offline counts come from the last cached response; if it does not parse, the labels
			// keep their current text.
			String json = DataCache.getInstance(this).get("wstjcmenu");
			try{
				JSONObject object = new JSONObject(json);
				menuView.setaButtonText("待复验(" + object.optString("noCount") + ")");
				menuView.setbButtonText("已提交(" + object.optString("yesCount") + ")");
			}catch (JSONException e){
				e.printStackTrace();
			}
		}
	}

	public void initViews(){
		// The adapter is created before setAdapter so getCount has a list to read from the start.
		adapter = new CellAdapter();
		listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);

		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				JSONObject object = (JSONObject) adapterView.getAdapter().getItem(position);
                String data = object.optString("id");
                Intent intent;
                // Rows with dtype "1" open StjcDetailsActivity; any other value, including a
                // missing one, opens StjcDetailsDataActivity. Both get the row's "id" as the
                // "data" extra.
                if (object.optString("dtype").equals("1")){
                    intent = new Intent(WstjcActivity.this, StjcDetailsActivity.class);
                }else {
                    intent = new Intent(WstjcActivity.this, StjcDetailsDataActivity.class);
                }
				intent.putExtra("data", data);
				startActivity(intent);
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// A new task is created on each pull because an AsyncTask instance can be executed
				// only once.
				RefreshTask task = new RefreshTask();
				task.execute();
			}
		});
		reminderView.setOnListener(new FriendlyReminderView.OnReminderListener() {
			@Override
			public void onReminderClick(int position) {
				switch (position){
					// Positions 2 and 3 retry the load through a fresh refresh; other positions
					// are ignored.
					case 2:
					case 3:
						resetListPosition();
						break;
				}
			}
		});
	}

	/**
	 * The delay runs in doInBackground, and loadList runs in onPostExecute on the UI thread, where
	 * it may touch views.
	 */
	private class RefreshTask extends AsyncTask<Void, Void, String[]> {

		protected String[] waitBeforeLoad(Void... params) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			return null;
		}

		protected void onLoadDone(String[] result) {
			loadList();
			super.onPostExecute(result);
		}

		@Override
		protected String[] doInBackground(Void... params) {
			return waitBeforeLoad(params);
		}

		@Override
		protected void onPostExecute(String[] result) {
			onLoadDone(result);
		}

	}

	/**
	 * Scrolls to the first row and sets PULL_FROM_START before starting the refresh, so the
	 * loadList that follows sees a refresh and requests page 0.
	 */
	public void resetListPosition(){
		listView.getRefreshableView().setSelection(0);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setRefreshing(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wstjc);

		// initViews must run before initMenuView because the menu listener uses listView, adapter
		// and reminderView.
		initTitleBar();
		initViews();
		initMenuView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the screen reloads the counts and the first page of the current tab.
		loadMenuCounts();
		resetListPosition();
	}

	public class CellAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataArray.length();
		}

		@Override
		public Object getItem(int position) {
			JSONObject object = null;
			try{
				object = dataArray.getJSONObject(position);
			}catch (Exception e){
				e.printStackTrace();
			}
			return object;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handler works from the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CellHolder holder = null;

			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_stjc, null, false);
				holder = new CellHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (CellHolder)convertView.getTag();
			}
			// Each row object needs a "content" object, whose "name" is joined to "col1" with a
			// dash, e.g. "A" and "B" give "A-B".
			JSONObject object = dataArray.optJSONObject(position);
			JSONObject content = object.optJSONObject("content");
			holder.codeText.setText(object.optString("code"));
			holder.nameText.setText(object.optString("col1") + "-" + content.optString("name"));
			holder.subjectText.setText(object.optString("col2"));
			holder.timeText.setText(object.optString("createDate"));

			String state = object.optString("emergency");
			int stateValue = -1;

			// The "emergency" string becomes 0–3, and any other value becomes -1. The icons are
			// not in index order: 0 shows jjqk1, 1 shows jjqk3, 2 shows jjqk2 and 3 shows jjqk0.
			switch (state){
				case "0":
					stateValue = 0;
					break;
				case "1":
					stateValue = 1;
					break;
				case "2":
					stateValue = 2;
					break;
				case "3":
					stateValue = 3;
					break;
			}

			switch (stateValue){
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
					// Clearing the image matters because recycled row views would otherwise keep
					// the previous row's icon.
					holder.stateImage.setImageDrawable(null);
					break;
			}

			return convertView;
		}

		/**
		 * Holds the child views of one inflated row; it is stored as the row's tag so recycled
		 * rows skip the findViewById lookups.
		 */
		class CellHolder{
			private TextView codeText,nameText,subjectText,timeText;
			private ImageView stateImage ;

			public CellHolder(View itemView){
				codeText = (TextView) itemView.findViewById(R.id.codeTextView);
				nameText = (TextView) itemView.findViewById(R.id.nameTextView);
				subjectText = (TextView) itemView.findViewById(R.id.tichurenTextView);
				stateImage = (ImageView) itemView.findViewById(R.id.stateImageView);
				timeText = (TextView) itemView.findViewById(R.id.timeTextView);
			}

		}
	}
}
