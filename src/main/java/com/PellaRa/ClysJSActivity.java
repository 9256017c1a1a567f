/*
 * Shows a paged list of records fetched from material/materialjslist, split across two menu tabs
 * that each send their own state value, and opens ClysDetailsActivity for a tapped row. Every
 * reload goes through scrollToTop, which sets the pull list to PULL_FROM_START and starts
 * refreshing. The refresh listener then runs LoadTask, whose post-execute step calls loadList on
 * the UI thread. loadList replaces or extends the shared dataArray that ClysJSAdapter renders, and
 * caches each fresh first page per tab, so that without a network the last cached list and menu
 * counts are shown instead.
 */
package com.PellaRa;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jiejia.kenfairreport.R;
import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.http.HttpRequest;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMMenuView.LMMenuView;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.NetworkUtil;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshBase.Mode;
import com.fenvirex.PullView.PullToRefreshListView;
import com.fenvirex.cache.DataCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClysJSActivity extends Activity {
	
	
	/**
	 * Its mode tells loadList what to fetch: PULL_FROM_START reloads the first page, any other
	 * pull fetches the next page. It is set to DISABLED while offline.
	 */
	private PullToRefreshListView listView;
	private ClysJSAdapter adapter;
	FriendlyReminderView reminderView;
	LMMenuView menuView;
	
	/**
	 * Shared by the loaders and ClysJSAdapter: a refresh or a cache read replaces it, and a page
	 * load appends to it. Each change is followed by adapter.notifyDataSetChanged so the list
	 * redraws.
	 */
	private JSONArray dataArray = new JSONArray();
	/**
	 * Highest page number merged in beyond page 0; it is reset to 0 on a refresh and incremented
	 * only after a page response parses successfully.
	 */
	private int pageIndex = 0; //列表当前页
	
	private void initTitle() {
		LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
		titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
		titleView.setLeftRelativeLayoutClick(new OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
	}
	
	/**
	 * Both labels show a zero count until loadMenuCounts fills them in. With a network, selecting
	 * a tab starts a refresh for that tab; without one, the tab's cached first page is shown and
	 * pulling is disabled, as in the offline branch of loadList.
	 */
	private void initMenu() {
		menuView = (LMMenuView) findViewById(R.id.lmMenuView);
		menuView.setaButtonText("待办(0)");
		menuView.setbButtonText("已办(0)");
		menuView.setOnListener(new LMMenuView.OnMenuSelectListener() {
			@Override
			public void onSelected(int selectedIndex) {
				if (NetworkUtil.isNetworkAvailable(ClysJSActivity.this)) {
					scrollToTop();
				}else{
					if (menuView.selectedIndex == 0) {
						try {
							// Tab 0 reads the key that loadList writes for state 3, and tab 1
							// reads the state-4 key.
							String shopString = DataCache.getInstance(ClysJSActivity.this).get("clyslistJS3");
							// a cached value this short holds no list data
							if (shopString.toString().length() < 15) {
								reminderView.setFriendlyReminderStateFailure("连接超时");
								adapter.notifyDataSetChanged();
							}else{
								reminderView.hide();
								JSONArray jsonArray = new JSONArray(shopString.toString());
								dataArray = jsonArray;
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						try {
							String shopString = DataCache.getInstance(ClysJSActivity.this).get("clyslistJS4");
							if (shopString.toString().length() < 15) {
								reminderView.setFriendlyReminderStateFailure("连接超时");
								adapter.notifyDataSetChanged();
							}else{
								reminderView.hide();
								JSONArray jsonArray = new JSONArray(shopString.toString());
								dataArray = jsonArray;
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Pulling stays off until a later online response sets the mode back to BOTH.
					listView.setMode(Mode.DISABLED);
					reminderView.setEnabled(false);
				}
			}
		});
	}
	
	private void loadList() {
		// The tab is captured before the request, so the callback caches under the tab that was
		// asked for and can detect a tab switch made while the request was pending.
		final int currentIndex = menuView.selectedIndex;
		
		if (NetworkUtil.isNetworkAvailable(this)) {
			
			// A refresh asks for page 0; any other pull asks for pageIndex + 1. Example: after a
			// refresh pageIndex is 0, so a pull from the end sends pageNo 1 and, on success,
			// pageIndex becomes 1; the next pull sends 2.
			final boolean isRefresh = listView.getCurrentMode() == Mode.PULL_FROM_START;
			int pageNoValue = 0;
			if (!isRefresh) {
				pageNoValue = pageIndex + 1;
			}
			
			Map<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("pageNo",pageNoValue+"");
			dataMap.put("projectId", LMApplication.appKey);
			// Tab 0 sends state 3 and tab 1 sends state 4; the same split picks the cache key in
			// the callback.
			dataMap.put("state", menuView.selectedIndex == 0 ? "3" : "4" );
			HttpRequest.request(this, "建设方材料验收列表", "material/materialjslist", dataMap, null, new HttpRequest.ResponseCallback() {
				public void onResponse(int code, String desc) {
					// Ends the pull spinner whatever the response code is.
					listView.onRefreshComplete();

					switch (code) {
					case 1:
						reminderView.hide();
						try {
							JSONArray jsonArray = new JSONArray(desc);
							// Only a first page is cached, so the offline view shows a tab's
							// latest page 0 and never the merged pages.
							if (isRefresh) {
								pageIndex = 0;
								dataArray = jsonArray;
								if (currentIndex == 0) {
									DataCache.getInstance(ClysJSActivity.this).put("clyslistJS3", desc.toString());
								}else{
									DataCache.getInstance(ClysJSActivity.this).put("clyslistJS4", desc.toString());
								}
							}else{
								pageIndex++;
								for (int i = 0; i < jsonArray.length(); i++) {
									dataArray.put(jsonArray.getJSONObject(i));
								}
							}
							adapter.notifyDataSetChanged();
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
						
					// Codes 2 and 3 both show desc. On a refresh it appears in the reminder view
					// as a failure or timeout state; on a page load it appears only as a toast, so
					// the rows already loaded stay visible.
					case 2:
						if (isRefresh) {
							reminderView.setFriendlyReminderStateFailure(desc);
						}else{
							LMApplication.showToast(ClysJSActivity.this, desc);
						}
						break;
						
					case 3:
						if (isRefresh) {
							reminderView.setFriendlyReminderStateOvertime(desc);
						}else{
							LMApplication.showToast(ClysJSActivity.this, desc);
						}
						break;
					}
					// Restores both pull directions, since scrollToTop narrowed the mode to
					// PULL_FROM_START.
					listView.setMode(Mode.BOTH);
					// If the user switched tabs while this request was pending, the rows just
					// shown belong to the old tab, so a refresh is started for the new one.
					if (menuView.selectedIndex != currentIndex) {
						scrollToTop();
					}
				}
			});
		}else{
			// Offline: the selected tab's cached first page replaces the list.
			if (menuView.selectedIndex == 0) {
				try {
					String shopString = DataCache.getInstance(ClysJSActivity.this).get("clyslistJS3");
					// a cached value this short holds no list data
					if (shopString.toString().length() < 15) {
						reminderView.setFriendlyReminderStateFailure("连接超时");
						adapter.notifyDataSetChanged();
					}else{
						reminderView.hide();
						JSONArray jsonArray = new JSONArray(shopString.toString());
						dataArray = jsonArray;
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				try {
					String shopString = DataCache.getInstance(ClysJSActivity.this).get("clyslistJS4");
					if (shopString.toString().length() < 15) {
						reminderView.setFriendlyReminderStateFailure("连接超时");
						adapter.notifyDataSetChanged();
					}else{
						reminderView.hide();
						JSONArray jsonArray = new JSONArray(shopString.toString());
						dataArray = jsonArray;
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			listView.setMode(Mode.DISABLED);
			reminderView.setEnabled(false);
			// Still needed offline, because the spinner started by the pull or by scrollToTop
			// would otherwise keep showing.
			listView.onRefreshComplete();
		}
	}
	

	
	
	/**
	 * Fills the tab labels with noCount and yesCount from material/JSCount and caches the raw
	 * response under clysmenuJS. Offline, the labels come from that cached response instead. A
	 * failed request leaves the labels as they were and only shows a toast.
	 */
	private void loadMenuCounts() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			
			Map<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("projectId", LMApplication.appKey);
			HttpRequest.request(this, "材料验收建设的计数", "material/JSCount", dataMap, null, new HttpRequest.ResponseCallback() {
				
				@Override
				public void onResponse(int code, String desc) {
					switch (code) {
					case 1:
						try {
							JSONObject jsonObject = new JSONObject(desc);
							menuView.setaButtonText("待办(" + jsonObject.optString("noCount") + ")");
							menuView.setbButtonText("已办(" + jsonObject.optString("yesCount") + ")");
							DataCache.getInstance(ClysJSActivity.this).put("clysmenuJS", desc.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case 2:
						 
						LMApplication.showToast(ClysJSActivity.this, desc);
						break;
						
					case 3:
						 
						LMApplication.showToast(ClysJSActivity.this, desc);
						break;
					}
				}
			});
		}else{
				String shopString = DataCache.getInstance(ClysJSActivity.this).get("clysmenuJS");
				try {
					JSONObject jsonObject = new JSONObject(shopString);
					menuView.setaButtonText("待办(" + jsonObject.optString("noCount") + ")");
					menuView.setbButtonText("已办(" + jsonObject.optString("yesCount") + ")");
				} catch (JSONException e) {
					e.printStackTrace();
				}

		}
		
	}

	
	/**
	 * Creates listView, adapter and reminderView, which scrollToTop, loadList and the menu
	 * listener all use, so it runs in onCreate before any load can start.
	 */
	public void initViews() {
		adapter = new ClysJSAdapter();

		listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		listView.setAdapter(adapter);
		listView.setMode(Mode.BOTH);
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// getItem yields the row's JSONObject. Its id and state go to ClysDetailsActivity,
				// and this screen's own way extra is passed on unchanged.
				JSONObject jsonObject = (JSONObject) adapterView.getAdapter().getItem(position);
				
				Intent intent = new Intent(ClysJSActivity.this , ClysDetailsActivity.class);
				intent.putExtra("data", jsonObject.optString("id"));
				intent.putExtra("state", jsonObject.optString("state"));
				intent.putExtra("way", getIntent().getStringExtra("way"));
				startActivity(intent);
			}
		});
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Every pull, in either direction, goes through LoadTask, so loadList runs from
				// onPostExecute on the UI thread.
				new LoadTask().execute();
			}
		});
		
		reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
		reminderView.setOnListener(new FriendlyReminderView.OnReminderListener() {
			public void onReminderClick(int actionCode) {
				// Action codes 2 and 3 retry by starting a refresh; any other code does nothing.
				switch (actionCode) {
				case 2:
				case 3:
					scrollToTop();
					break;
				}
			}
		});
		
	}
    
	/**
	 * Jumps to the first row and limits pulling to PULL_FROM_START before starting the refresh, so
	 * loadList treats it as a refresh and requests page 0.
	 */
	public void scrollToTop() {
		listView.getRefreshableView().setSelection(0);
		listView.setMode(Mode.PULL_FROM_START);
		listView.setRefreshing(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clys_js);
		
		initTitle();
		initViews();
		initMenu();
	}
	
	@Override
	protected void onResume() {
		// Runs on first display and on each return to this screen, for example back from
		// ClysDetailsActivity, so the counts and the first page are reloaded every time.
		super.onResume();
		

		loadMenuCounts();
		scrollToTop();
	}
	
	
	/**
	 * Does no background work of its own: doInBackground returns null after a zero-length sleep,
	 * and onPostExecute passes to onLoaded, which calls loadList.
	 */
	private class LoadTask extends AsyncTask<Void, Void, String[]> {

		protected String[] sleepInBackground(Void... params) {
			try {
				Thread.sleep(0);
			} catch (InterruptedException e) {
			}
			return null;
		}

		protected void onLoaded(String[] data) {
			loadList();
			super.onPostExecute(data);
		}

		@Override
		protected String[] doInBackground(Void... params) {
			return sleepInBackground(params);
		}

		@Override
		protected void onPostExecute(String[] data) {
			onLoaded(data);
		}
	};
	
	/**
	 * Reads dataArray directly, so the row count and contents follow whatever the loaders last
	 * stored there.
	 */
	public class ClysJSAdapter extends BaseAdapter {
		
		public int getCount() {
			return dataArray.length();
		}

		public Object getItem(int index) {
			JSONObject jsonObject = null;
			try {
				// If the index has no JSON object, the exception is printed and null is returned.
				jsonObject = dataArray.getJSONObject(index);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		public long getItemId(int index) {
			// Every row reports id 0; the click listener reads the record id from the item itself.
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates a row only when no recycled view is offered; the ViewHolder kept in the tag
			// spares repeated findViewById calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_wclysqk, null, false);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			JSONObject jsonObject = dataArray.optJSONObject(position);
			viewHolder.codeView.setText(jsonObject.optString("code"));
			viewHolder.nameView.setText(jsonObject.optString("name"));
			// inspectionId is a nested object; its name field is the text shown.
			viewHolder.inspectionView.setText(jsonObject.optJSONObject("inspectionId").optString("name"));
			viewHolder.timeView.setText(jsonObject.optString("createDate"));

			
			// The state field arrives as a string and is parsed to pick the label. State 4 is
			// split further on situation: "0" gives one label and any other value gives the other.
			// A state outside 0 to 4 sets no text.
			switch (Integer.parseInt(jsonObject.optString("state"))) {
			case 0:
				viewHolder.stateView.setText("待验收");
				break;
			case 1:
				viewHolder.stateView.setText("待送检");
				break;
			case 2:
				viewHolder.stateView.setText("送检中");
				break;
			case 3:
				viewHolder.stateView.setText("待复验");
				break;
			case 4:
				if (jsonObject.optString("situation").equals("0")) {
					viewHolder.stateView.setText("合格");
				}else{
					viewHolder.stateView.setText("不合格");
				}
				break;
			}
			
			return convertView;
		}
		/**
		 * Holds the five TextViews of one row layout, looked up once per inflated view.
		 */
		class ViewHolder {
			
			private TextView codeView;
			private TextView nameView;
			private TextView inspectionView;
			private TextView timeView;
			private TextView stateView;
			
			public ViewHolder(View view) {
				codeView = (TextView) view.findViewById(R.id.codeTextView);
				nameView = (TextView) view.findViewById(R.id.nameTextView);
				inspectionView = (TextView) view.findViewById(R.id.tichurenTextView);
				timeView = (TextView) view.findViewById(R.id.timeTextView);
				stateView = (TextView) view.findViewById(R.id.stateTextView);
			}
		}
		
	}
	
	
}
