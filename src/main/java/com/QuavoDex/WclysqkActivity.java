/*
 * Shows a pull-to-refresh list of material records for one of two menu tabs, loading pages from
 * the server when a network is available and falling back to cached JSON when it is not. onResume
 * fetches the tab counts and calls resetListPosition, which starts a refresh; the refresh runs
 * RefreshTask, whose onPostExecute calls loadList. loadList either replaces the shared items array
 * with page 0 or appends the next page, and caches only page 0 under a key for each tab. The
 * adapter renders items directly, and tapping a row opens ClysDetailsActivity with that record's
 * id and state.
 */
package com.QuavoDex;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.PellaRa.ClysDetailsActivity;
import com.jiejia.kenfairreport.R;
import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMMenuView.LMMenuView;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.NetworkUtil;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshBase.Mode;
import com.fenvirex.PullView.PullToRefreshBase.OnRefreshListener;
import com.fenvirex.PullView.PullToRefreshListView;
import com.fenvirex.cache.DataCache;
import com.fenvirex.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WclysqkActivity extends Activity {
	private PullToRefreshListView listView;
	private WclysqkAdapter adapter;
	/**
	 * Shared by the adapter and every loader. A refresh or a cache read replaces it, and a
	 * load-more appends to it.
	 */
	private JSONArray items = new JSONArray();
	FriendlyReminderView reminderView;
	/**
	 * Number of the last page merged into items. A refresh resets it to 0, and each parsed
	 * load-more page adds one.
	 */
	private int pageIndex = 0;
	LMMenuView menuView;
	
	private void initTitleBar(){
		LMTitleView titleView = (LMTitleView) this.findViewById(R.id.lMTitleView);
		
		titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
		titleView.setLeftRelativeLayoutClick(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WclysqkActivity.this.finish();
			}
		});
	}
	
	private void initMenuView(){
		menuView = (LMMenuView) findViewById(R.id.lmMenuView);
		// Both labels show zero until loadMenuCounts fills in the real counts.
		menuView.setaButtonText("进场(0)");
		menuView.setbButtonText("送检(0)");
		
		menuView.setOnListener(new LMMenuView.OnMenuSelectListener() {
			
			@Override
			public void onSelected(int selectedIndex) {
				// When online, switching tabs scrolls to the top and forces a refresh, so loadList
				// reads the new selectedIndex.
				if (NetworkUtil.isNetworkAvailable(WclysqkActivity.this)) {
					resetListPosition();
				} else {
					// Offline, tab 0 reads wclysqklist3 and the other tab reads wclysqklist4.
					// Cached text shorter than 15 characters is treated as no data, and the
					// failure reminder is shown instead.
					if (menuView.selectedIndex == 0) {
						try {
							String jsonString = DataCache.getInstance(WclysqkActivity.this).get("wclysqklist3").toString();
							if (jsonString.length() < 15) {
								reminderView.setFriendlyReminderStateFailure("连接超时");
								adapter.notifyDataSetChanged();
							} else {
								reminderView.hide();
								items = new JSONArray(jsonString);
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						try {
							String jsonString = DataCache.getInstance(WclysqkActivity.this).get("wclysqklist4").toString();
							if (jsonString.length() < 15) {
								reminderView.setFriendlyReminderStateFailure("连接超时");
								adapter.notifyDataSetChanged();
							} else {
								reminderView.hide();
								items = new JSONArray(jsonString);
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Pulling is switched off while offline, because a pull could only reread the
					// same cache.
					listView.setMode(Mode.DISABLED);
					reminderView.setEnabled(false);
				}
			}
		});
	}
	
	private void loadList() {
		
		// Captured before the request so the callback caches the result under the tab that asked
		// for it, even if the user switches tabs meanwhile.
		final int selectedIndex = menuView.selectedIndex;
		
		if (NetworkUtil.isNetworkAvailable(this)) {
			// PULL_FROM_START, set either by a pull from the top or by resetListPosition, means a
			// refresh of page 0. Any other mode asks for the next page; for example, pageIndex 2
			// gives pageNo 3.
			final boolean isRefresh = listView.getCurrentMode() == Mode.PULL_FROM_START;
			
			int pageNo = isRefresh ? 0 : pageIndex + 1;

			Map<String, String> data = new HashMap<String, String>();
			data.put("pageNo", "" + pageNo);
			data.put("projectId", LMApplication.appKey);
			// Tab 0 filters on state "0" and the other tab on state "2".
			data.put("state", menuView.selectedIndex == 0 ? "0" : "2");
			HttpRequest.request(WclysqkActivity.this, "材料进场列表", "material/materialList", data, null, new HttpRequest.ResponseCallback() {

				@Override
				public void onResponse(int resultCode, String message) {
					// Completed before the switch so the spinner stops for every result code,
					// including unknown ones.
					listView.onRefreshComplete();
					switch (resultCode) {
					case 1:
						reminderView.hide();
						try {
							JSONArray array = new JSONArray(message);
							if (isRefresh) {
								pageIndex = 0;
								items = array;
								// Only the first page is cached, so the offline view of each tab
								// holds at most that page.
								if (selectedIndex == 0) {
									DataCache.getInstance(WclysqkActivity.this).put("wclysqklist3", message.toString());
								} else {
									DataCache.getInstance(WclysqkActivity.this).put("wclysqklist4", message.toString());
								}
							} else {
								// The page counter advances once the response parses as an array,
								// so the next pull-up requests the following page.
								pageIndex++;
								for (int i=0; i<array.length(); i++) {
									items.put(array.getJSONObject(i));
								}
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					// For codes 2 and 3, a failed refresh shows the message in the reminder view.
					// A failed load-more shows only a toast, so the rows already loaded stay
					// visible.
					case 2:
						if (isRefresh) {
							reminderView.setFriendlyReminderStateFailure(message);
						} else {
							LMApplication.showToast(WclysqkActivity.this, message);
						}
						break;
					case 3:
						if (isRefresh) {
							reminderView.setFriendlyReminderStateOvertime(message);
						} else {
							LMApplication.showToast(WclysqkActivity.this, message);
						}
						break;

					default:
						break;
					}
					// Restores pulling in both directions after resetListPosition narrowed it to
					// PULL_FROM_START.
					listView.setMode(Mode.BOTH);

					// If the tab changed while the request was in flight, items now hold the old
					// tab's rows, so another refresh is started for the current tab.
					if (menuView.selectedIndex != selectedIndex) {
						resetListPosition();
					}
				}
			});
		} else {//无网络
			// Mirrors the menu listener's cache fallback. It also completes the refresh so the
			// spinner started by setRefreshing stops.
			if (menuView.selectedIndex == 0) {
				try {
					String jsonString = DataCache.getInstance(this).get("wclysqklist3").toString();
					if (jsonString.length() < 15) {
						reminderView.setFriendlyReminderStateFailure("连接超时");
						adapter.notifyDataSetChanged();
					} else {
						reminderView.hide();
						items = new JSONArray(jsonString);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					String jsonString = DataCache.getInstance(this).get("wclysqklist4").toString();
					if (jsonString.length() < 15) {
						reminderView.setFriendlyReminderStateFailure("连接超时");
						adapter.notifyDataSetChanged();
					} else {
						items = new JSONArray(jsonString);
						adapter.notifyDataSetChanged();
						reminderView.hide();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			listView.onRefreshComplete();
			reminderView.setEnabled(false);
			listView.setMode(Mode.DISABLED);
		}
	}
	
	/**
	 * Fills the two tab labels from the jc and sj fields and caches the raw response under
	 * wclysqkmenu for offline use. optString yields empty text for a missing field, which gives
	 * labels such as "进场()".
	 */
	private void loadMenuCounts(){
		if (NetworkUtil.isNetworkAvailable(this)) {
			Map<String, String> data = new HashMap<String, String>();
			data.put("projectId", LMApplication.appKey);
			HttpRequest.request(this, "材料验收监理方问题中心列表", "material/jlListCount", data, null, new HttpRequest.ResponseCallback() {
				
				@Override
				public void onResponse(int resultCode, String message) {
					switch (resultCode) {
					case 1:
						try {
							JSONObject object = new JSONObject(message);
							menuView.setaButtonText("进场(" + object.optString("jc") + ")");
							menuView.setbButtonText("送检(" + object.optString("sj") + ")");
							DataCache.getInstance(WclysqkActivity.this).put("wclysqkmenu", message.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case 2: {
						LMApplication.showToast(WclysqkActivity.this, message);
						break;
					}
					case 3: {
						LMApplication.showToast(WclysqkActivity.this, message);
						break;
					}

					default:
						break;
					}
				}
			});
		} else {
			// Offline, the labels come from the last cached count response. A JSONException leaves
			// the labels unchanged.
			String jsonString = DataCache.getInstance(this).get("wclysqkmenu");
			try {
				JSONObject object = new JSONObject(jsonString);
				menuView.setaButtonText("进场(" + object.optString("jc") + ")");
				menuView.setbButtonText("送检(" + object.optString("sj") + ")");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void initListViews() {
		adapter = new WclysqkAdapter();

		listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		listView.setAdapter(adapter);
		listView.setMode(Mode.BOTH);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject object = (JSONObject) parent.getAdapter().getItem(position);
				Intent intent = new Intent(WclysqkActivity.this, ClysDetailsActivity.class);
				// The record's id and state are passed as string extras; a missing field is passed
				// as an empty string.
				intent.putExtra("data", object.optString("id"));
				intent.putExtra("state", object.optString("state"));
				startActivity(intent);
			}
		});
		
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The load is deferred to RefreshTask, so loadList runs on the UI thread after
				// this callback returns.
				new RefreshTask().execute();
			}
		});
		
		reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
		reminderView.setOnListener(new FriendlyReminderView.OnReminderListener() {
			
			@Override
			public void onReminderClick(int type) {
				// Tapping the reminder in types 2 and 3 retries by forcing a refresh; other types
				// are ignored.
				switch (type) {
				case 2:
				case 3:
					resetListPosition();
					break;

				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Scrolls to the top and narrows the mode to PULL_FROM_START, so loadList treats the next load
	 * as a refresh. setRefreshing then enters the refreshing state, which triggers the refresh
	 * listener.
	 */
	public void resetListPosition() {
		listView.getRefreshableView().setSelection(0);
		listView.setMode(Mode.PULL_FROM_START);
		listView.setRefreshing(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_wclysqk);
		
		initTitleBar();
		// All views and the adapter are bound here, before onResume uses menuView and listView.
		initListViews();
		initMenuView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		loadMenuCounts();
		resetListPosition();
	}
	
	/**
	 * The background step does nothing and returns null. Its only effect is running loadList on
	 * the UI thread in onPostExecute.
	 */
	private class RefreshTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected void onPostExecute(String[] result) {
			loadList();
			super.onPostExecute(result);
		}

		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(0);
			} catch (InterruptedException e) {
			}
			String[] mStrings = null;
			return mStrings;
		}
	}
	
	/**
	 * Reads the outer items field on every call, so reassigning items and calling
	 * notifyDataSetChanged is enough to show new data.
	 */
	public class WclysqkAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return items.length();
		}

		@Override
		public Object getItem(int position) {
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
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder = null;
			// Rows are inflated only when no recycled view is supplied; a recycled view reuses the
			// ItemHolder stored in its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_wclysqk, null, false);
				holder = new ItemHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}

			JSONObject object = items.optJSONObject(position);
			holder.codeView.setText(object.optString("code"));
			holder.nameView.setText(object.optString("name"));
			holder.inspectionView.setText(object.optJSONObject("inspectionId").optString("name"));
			holder.timeView.setText(object.optString("createDate"));
			// The state field is parsed as an integer, and values 0 to 3 map to fixed labels. For
			// 4, a situation of "0" picks the first label and any other value picks the second.
			switch (Integer.parseInt(object.optString("state"))) {
			case 0:
				holder.stateView.setText("待验收");
				break;
			case 1:
				holder.stateView.setText("待送检");
				break;
			case 2:
				holder.stateView.setText("送检中");
				break;
			case 3:
				holder.stateView.setText("待复验");
				break;
			case 4:
				if (object.optString("situation").equals("0")) {
					holder.stateView.setText("合格");
				} else {
					holder.stateView.setText("不合格");
				}
				break;

			default:
				break;
			}
			
			return convertView;
		}
		
		/**
		 * Looks up the five TextViews once per inflated row, so recycled rows skip findViewById.
		 */
		class ItemHolder {
			private TextView codeView;
			private TextView nameView;
			private TextView inspectionView;
			private TextView timeView;
			private TextView stateView;

			public ItemHolder(View convertView) {
				codeView = (TextView) convertView.findViewById(R.id.codeTextView);
				nameView = (TextView) convertView.findViewById(R.id.nameTextView);
				inspectionView = (TextView) convertView.findViewById(R.id.tichurenTextView);
				timeView = (TextView) convertView.findViewById(R.id.timeTextView);
				stateView = (TextView) convertView.findViewById(R.id.stateTextView);
			}
		}
	}
}
