/*
 * Shows a paged list of equipment records in two tabs of an LMMenuView, with row counts in the tab
 * labels. Pulling the list, switching tabs or tapping the reminder view goes through resetList or
 * a pull gesture to RefreshTask, which calls loadList. loadList posts to "equipment/list" and
 * replaces or extends the shared records array, which ItemAdapter renders. Each successful
 * first-page response and count response is stored in DataCache, and those cached strings are read
 * back whenever NetworkUtil reports no network. onResume reloads the counts and restarts the list
 * each time the screen returns, and tapping a row opens SbysDetailsActivity.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.PellaRa.SbysAddTActivity;
import com.PellaRa.SbysDetailsActivity;
import com.jiejia.kenfairreport.R;
import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMMenuView.LMMenuView;
import com.fenvirex.LMMenuView.LMMenuView.OnMenuSelectListener;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.NetworkUtil;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshBase.Mode;
import com.fenvirex.PullView.PullToRefreshBase.OnRefreshListener;
import com.fenvirex.PullView.PullToRefreshListView;
import com.fenvirex.cache.DataCache;
import com.fenvirex.http.HttpRequest;
import com.fenvirex.http.HttpRequest.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**设备验收
 */
public class WsbysqkActivity extends Activity {

	/**
	 * Made visible in onResume only when LMApplication.selectedIndex is 0; otherwise it keeps the
	 * visibility set by the layout.
	 */
	Button addButton;
	LMMenuView menuView;
	private PullToRefreshListView listView;
	private ItemAdapter adapter;
	/**
	 * Rows backing ItemAdapter. A refresh or a cache read replaces the array and a next-page load
	 * appends to it. It starts empty, so the list shows no rows before the first response.
	 */
	private JSONArray records = new JSONArray();
	/**
	 * Number of the last page merged into records. A load-more requests pageIndex + 1 and a
	 * refresh requests page 0. For example, after a refresh a pull from the end sends pageNo "1",
	 * and on success pageIndex becomes 1.
	 */
	private int pageIndex = 0;
	FriendlyReminderView reminderView;

	private void initTitleView() {
		LMTitleView titleView = ((LMTitleView) findViewById(R.id.lMTitleView));
		titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
		titleView.setLeftRelativeLayoutClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Sets placeholder labels with a count of 0, which loadMenuCounts replaces later. The label
	 * pair depends on LMApplication.selectedIndex, and index 0 gets the same pair as the final
	 * else branch.
	 */
	private void initMenu() {

		menuView = (LMMenuView) findViewById(R.id.lmMenuView);
		if (LMApplication.selectedIndex == 0) {
			menuView.setaButtonText("待验收(0)");
			menuView.setbButtonText("已完成(0)");
		} else if (LMApplication.selectedIndex == 1) {
			menuView.setaButtonText("待办(" + 0 + ")");
			menuView.setbButtonText("已办(" + 0 + ")");
		} else {
			menuView.setaButtonText("待验收(" + 0 + ")");
			menuView.setbButtonText("已完成(" + 0 + ")");
		}
		// With network, selecting a tab restarts the list from page 0 through resetList. Without
		// network, it shows that tab's cached first page instead.
		menuView.setOnListener(new OnMenuSelectListener() {
			@Override
			public void onSelected(int index) {
				if(NetworkUtil.isNetworkAvailable(WsbysqkActivity.this)){
					resetList();
				}else{
					// 无网络时显示缓存的列表
					if(menuView.selectedIndex == 0){
						try {
							String st = DataCache.getInstance(WsbysqkActivity.this).get(
									"wsbysqklist3").toString();

							// A cached string under 15 characters counts as no usable list, so the
							// failure reminder is shown and records is left unchanged.
							if (st.length() < 15) {
								reminderView.setFriendlyReminderStateFailure("连接超时");
								adapter.notifyDataSetChanged();
							} else {
								reminderView.hide();
								records = new JSONArray(st);
								adapter.notifyDataSetChanged();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						try {
							String st = DataCache.getInstance(WsbysqkActivity.this).get(
									"wsbysqklist4").toString();

							if (st.length() < 15) {
								reminderView.setFriendlyReminderStateFailure("连接超时");
								adapter.notifyDataSetChanged();
							} else {
								reminderView.hide();
								records = new JSONArray(st);
								adapter.notifyDataSetChanged();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Offline, both the pull gesture and the reminder are switched off until
					// resetList or a later response sets a mode again.
					listView.setMode(Mode.DISABLED);
					reminderView.setEnabled(false);
				}
			}
		});
	}

	private void loadList() {
		// Captures the tab at send time so the callback can cache under the right key and detect a
		// tab switch made during the request.
		final int tabIndex = menuView.selectedIndex;
		if (NetworkUtil.isNetworkAvailable(this)) {
			// While a refresh runs, the current mode is the direction in use, so a pull from the
			// top or a resetList call means page 0 and anything else means the next page.
			final boolean isRefresh = listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START;
			int targetPageIndex = isRefresh ? 0 : (pageIndex + 1);
			Map<String, String> params = new HashMap<String, String>();
			params.put("pageNo", "" + targetPageIndex);
			params.put("projectId", LMApplication.appKey);
			// The first tab asks for state "0" and the other tab for state "4", the same codes
			// that getView turns into status labels.
			params.put("state", menuView.selectedIndex == 0 ? "0" : "4");
			HttpRequest.request(this, "设备验收列表", "equipment/list", params, null,
					new HttpRequest.ResponseCallback() {
						@Override
						public void onResponse(int resultType, String result) {
							// Stops the refresh indicator before handling the result, so it ends
							// for success, failure and timeout alike.
							listView.onRefreshComplete();
							switch (resultType) {
							case 1:// 成功
								reminderView.hide();
								try {
									JSONArray array = new JSONArray(result);
									// A refresh replaces all rows and caches the raw response
									// under the tab's key, while a load-more only appends, so the
									// cache holds page 0 alone.
									if (isRefresh) {
										pageIndex = 0;
										records = array;
										if (tabIndex == 0) {
											DataCache.getInstance(
													WsbysqkActivity.this)
													.put("wsbysqklist3",
															result.toString());
										} else {
											DataCache.getInstance(
													WsbysqkActivity.this)
													.put("wsbysqklist4",
															result.toString());
										}
									} else {
										// pageIndex advances only after the page parses, so a
										// failed page is requested again on the next pull.
										pageIndex++;
										for (int i = 0; i < array.length(); i++) {
											records.put(array.getJSONObject(i));
										}
									}
									adapter.notifyDataSetChanged();
								} catch (JSONException e) {
									e.printStackTrace();
								}
								break;
							case 2:// 失败
								// On failure or timeout that tab's cached list is kept.
								if (isRefresh) {
									reminderView
											.setFriendlyReminderStateFailure(result);
								} else {
									LMApplication.showToast(WsbysqkActivity.this,
											result);
								}
								break;
							case 3:// 超时
								if (isRefresh) {
									reminderView.setFriendlyReminderStateOvertime(result);
								} else {
									LMApplication.showToast(WsbysqkActivity.this,
											result);
								}
								break;
							}
							// 请求期间切换了菜单时重新加载
							listView.setMode(PullToRefreshBase.Mode.BOTH);
							// tabIndex holds the tab that was selected when the request was sent. If the
							// user switched tabs while it ran, the list now shows the old tab's
							// rows, so it is reloaded from the start for the new tab.
							if(menuView.selectedIndex != tabIndex){
								resetList();
							}
						}
					});
		} else {
			// 无网络时显示缓存的列表
			if(menuView.selectedIndex == 0){
				// Same cache fallback as the tab listener: tab 0 reads "wsbysqklist3" and the
				// other tab reads "wsbysqklist4".
				try {
					String st = DataCache.getInstance(WsbysqkActivity.this).get(
							"wsbysqklist3").toString();

					if (st.length() < 15) {
						reminderView.setFriendlyReminderStateFailure("连接超时");
						adapter.notifyDataSetChanged();
					} else {
						reminderView.hide();
						records = new JSONArray(st);
						adapter.notifyDataSetChanged();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				try {
					String st = DataCache.getInstance(WsbysqkActivity.this).get(
							"wsbysqklist4").toString();

					if (st.length() < 15) {
						reminderView.setFriendlyReminderStateFailure("连接超时");
						adapter.notifyDataSetChanged();
					} else {
						records = new JSONArray(st);
						adapter.notifyDataSetChanged();
						reminderView.hide();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			reminderView.setEnabled(false);
			// The refresh was started by a pull or by setRefreshing, so it must be completed here
			// or the indicator would keep spinning.
			listView.onRefreshComplete();
			listView.setMode(Mode.DISABLED);
		}
	}

	/**
	 * The background step does nothing and returns null. onPostExecute then runs on the main
	 * thread and calls loadList, so the request starts after the refresh callback has returned,
	 * not inside it.
	 */
	private class RefreshTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(0);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {

			finishLoad(result);
			super.onPostExecute(result);
		}

		protected void finishLoad(String[] result) {

			loadList();
		}

	}

	/**
	 * 加载个列表title数据
	 */
	private void loadMenuCounts() {
		// Requests the two tab counts, read from the "dys" and "ywc" fields with optString, so a
		// missing field gives an empty count such as "待验收()". The labels and the cache key,
		// wsbysqkmenu0, 1 or 2, are chosen by LMApplication.selectedIndex.
		if (NetworkUtil.isNetworkAvailable(this)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("projectId", LMApplication.appKey);
			HttpRequest.request(this, "设备验收监理方问题中心列表计数",
					"equipment/jlListCount", params, null,
					new ResponseCallback() {
						@Override
						public void onResponse(int resultType, String result) {
							switch (resultType) {
							case 1:// 成功
								try {
									JSONObject jsonObj = new JSONObject(result);
									if (LMApplication.selectedIndex == 0) {
										menuView.setaButtonText("待验收("
												+ jsonObj.optString("dys") + ")");
										menuView.setbButtonText("已完成("
												+ jsonObj.optString("ywc") + ")");
										DataCache.getInstance(
												WsbysqkActivity.this).put("wsbysqkmenu0",
												result.toString());
									} else if (LMApplication.selectedIndex == 1) {
										menuView.setaButtonText("待办("
												+ jsonObj.optString("dys") + ")");
										menuView.setbButtonText("已办("
												+ jsonObj.optString("ywc") + ")");
										DataCache.getInstance(
												WsbysqkActivity.this).put("wsbysqkmenu1",
												result.toString());
									} else {
										menuView.setaButtonText("待验收("
												+ jsonObj.optString("dys") + ")");
										menuView.setbButtonText("已完成("
												+ jsonObj.optString("ywc") + ")");
										DataCache.getInstance(
												WsbysqkActivity.this).put("wsbysqkmenu2",
												result.toString());
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								break;
							case 2:// 失败
								// On failure or timeout only a toast is shown, and the labels keep
								// their previous text.
								LMApplication.showToast(WsbysqkActivity.this,
										result);
								break;
							case 3:// 超时
								LMApplication.showToast(WsbysqkActivity.this,
										result);
								break;
							}
						}
					});
		} else {
			// 无网络时显示缓存的计数
			try {
				// Offline, the labels are filled from the response cached for the current
				// selectedIndex.
				if (LMApplication.selectedIndex == 0) {
					String st = DataCache.getInstance(this).get("wsbysqkmenu0");
					JSONObject jsonObj = new JSONObject(st);
					menuView.setaButtonText("待验收(" + jsonObj.optString("dys")
							+ ")");
					menuView.setbButtonText("已完成(" + jsonObj.optString("ywc")
							+ ")");
				} else if (LMApplication.selectedIndex == 1) {
					String st = DataCache.getInstance(this).get("wsbysqkmenu1");
					JSONObject jsonObj = new JSONObject(st);
					menuView.setaButtonText("待办(" + jsonObj.optString("dys")
							+ ")");
					menuView.setbButtonText("已办(" + jsonObj.optString("ywc")
							+ ")");
				} else {
					String st = DataCache.getInstance(this).get("wsbysqkmenu2");
					JSONObject jsonObj = new JSONObject(st);
					menuView.setaButtonText("待验收(" + jsonObj.optString("dys")
							+ ")");
					menuView.setbButtonText("已完成(" + jsonObj.optString("ywc")
							+ ")");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初识化界面控件
	 */
	public void initViews() {
		addButton = (Button) findViewById(R.id.addWenTiButton);
		// 配置列表
		adapter = new ItemAdapter();
		listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItem returns the JSONObject at that position in records. Its "id" and "state"
				// are passed on, along with the "way" extra this activity was started with.
				JSONObject js = (JSONObject) parent.getAdapter().getItem(
						position);
				Intent intent = new Intent(WsbysqkActivity.this,
						SbysDetailsActivity.class);
				intent.putExtra("data", js.optString("id"));
				intent.putExtra("state", js.optString("state"));
				intent.putExtra("way", WsbysqkActivity.this.getIntent()
						.getStringExtra("way"));
				startActivity(intent);
			}
		});
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A new task is created for each pull because an AsyncTask instance can be
				// executed only once.
				new RefreshTask().execute();
			}
		});
		reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
		reminderView
				.setOnListener(new FriendlyReminderView.OnReminderListener() {
					@Override
					public void onReminderClick(int tag) {
						// Both reminder tags retry the same way, by restarting the list from the
						// top.
						switch (tag) {
						case 2:
							resetList();
							break;
						case 3:
							resetList();
							break;
						}
					}
				});
	}

	public void addWenTiButtonClick(View v) {
		startActivity(new Intent(WsbysqkActivity.this, SbysAddTActivity.class));
	}

	public void resetList() {
		// Scrolls to the top and sets the mode to PULL_FROM_START so that loadList treats the load
		// as a refresh. setRefreshing(false) then shows the refreshing state without the scroll
		// animation and calls the OnRefreshListener, which runs RefreshTask.
		ListView lv = listView.getRefreshableView();
		lv.setSelection(0);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setRefreshing(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wsbysqk);

		// Nothing is loaded here; onResume loads the counts and the list, so they load on first
		// display and again on every return.
		initTitleView();
		initViews();
		initMenu();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The add button is shown only for selectedIndex 0 and is never hidden here, so it stays
		// visible once shown.
		if (LMApplication.selectedIndex == 0) {
			addButton.setVisibility(View.VISIBLE);
		}
		loadMenuCounts();
		resetList();
	}

	public class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count is read from records each time, so swapping the array and calling
			// notifyDataSetChanged is enough to update the list.
			return records.length();
		}

		@Override
		public Object getItem(int position) {
			JSONObject js = null;
			try {
				// Returns null when the position holds no JSONObject, and the exception is only
				// printed.
				js = records.getJSONObject(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return js;
		}

		@Override
		public long getItemId(int position) {
			// Every row has id 0, so row clicks use the position, not the id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(parent
						.getContext());
				convertView = inflater.inflate(R.layout.cell_wclysqk, null,
						false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Recycled rows keep their old text until each field is set below.
			JSONObject js = records.optJSONObject(position);
			holder.codeView.setText(js.optString("code"));
			holder.nameView.setText(js.optString("name"));
			// The inspector's name comes from a nested "inspectionId" object, and the cell is
			// blank when that object is absent.
			JSONObject editor = js.optJSONObject("inspectionId");
			holder.inspectorView.setText(editor != null ? editor.optString("name") : "");
			holder.timeView.setText(js.optString("createDate"));
			// "state" must be a numeric string. Codes 0 to 3 map to fixed labels. Code 4 reads
			// "situation", where "0" shows 合格 and any other value shows 不合格. Any other code leaves
			// the recycled label unchanged.
			int state = Integer.parseInt(js.optString("state"));
			switch (state) {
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
				String sb = js.optString("situation");
				if(sb.equals("0")){
					holder.stateView.setText("合格");
				}else{
					holder.stateView.setText("不合格");
				}
				break;
			}

			return convertView;
		}

		/**
		 * Holds the five cell TextViews looked up once per inflated row, so getView can reuse them
		 * through the view tag.
		 */
		class ViewHolder {

			private TextView codeView;
			private TextView nameView;
			private TextView inspectorView;
			private TextView stateView;
			private TextView timeView;

			public ViewHolder(View convertView) {
				codeView = (TextView) convertView
						.findViewById(R.id.codeTextView);
				nameView = (TextView) convertView
						.findViewById(R.id.nameTextView);
				inspectorView = (TextView) convertView
						.findViewById(R.id.tichurenTextView);
				timeView = (TextView) convertView
						.findViewById(R.id.timeTextView);
				stateView = (TextView) convertView
						.findViewById(R.id.stateTextView);
			}
		}
	}

}
