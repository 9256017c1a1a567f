/*
 * Shows a selectable list of people and returns the checked ones to the calling activity. The
 * shared JSONArray receiverArray backs the list. loadReceivers fills it from app/XZZGRList with
 * type "0" when a network is available, or otherwise from local UserinfoBean records found by
 * value "0". ReceiverAdapter renders each element's name and check icon from it, item clicks flip
 * the flag under checkedKey, and oKSure returns every flagged element. Refreshing the list starts
 * LoadTask, which then calls loadReceivers, so onCreate must first set up listView, adapter and
 * reminderView.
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

import com.bean.UserinfoBean;
import com.jalverio.UserinfoBeanHelper;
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

public class XzzgrActivity extends Activity{
	private PullToRefreshListView listView;
	private ReceiverAdapter adapter;
	/**
	 * Local records matched by findByValue("0"); read only when loadReceivers finds no network.
	 */
	private List<UserinfoBean> candidates;
	/**
	 * Rows for the adapter, the click handler and oKSure; a missing checkedKey entry counts as
	 * unselected, since optBoolean defaults to false.
	 */
	private JSONArray receiverArray = new JSONArray();
	FriendlyReminderView reminderView;
	/**
	 * Name of the selection flag kept inside each row object, so the returned objects carry it
	 * too.
	 */
	private String checkedKey="isSeleKey";
	
	/****
	 * 初始化标题栏
	 */
	private void setupTitleBar(){
		LMTitleView titleView=(LMTitleView) findViewById(R.id.lMTitleView);
		titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
		// Leaving by the back button sets no result, so the caller sees RESULT_CANCELED.
		titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initListView(){
		// Read once in onCreate; offline reloads reuse this same list.
		candidates= UserinfoBeanHelper.findByValue("0");
		listView=(PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		adapter=new ReceiverAdapter();
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Every refresh goes through a LoadTask, which calls loadReceivers after its
				// delay.
				new LoadTask().execute();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// 列表头部占一个位置，所以下标减一
					JSONObject jsonObject = receiverArray.optJSONObject(position-1);
					// The flag is inverted in place: a row without it becomes true on the first
					// click and false on the next.
					jsonObject.put(checkedKey, !jsonObject.optBoolean(checkedKey));
					// Needed so getView redraws the changed check icon.
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/***
	 * 加载接收人：有网络时请求接口，否则使用本地数据
	 */
	private void loadReceivers() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			Map<String, String> param = new HashMap<String, String>();
			// Matches the "0" given to findByValue, so both data sources use the same value.
			param.put("type", "0");
			param.put("projectId", LMApplication.appKey);
			HttpRequest.request(this, "选择整改人", "app/XZZGRList", param, null, new HttpRequest.ResponseCallback() {
				
				@Override
				public void onResponse(int code, String data) {
					// Ends the refresh animation before looking at the code.
					listView.onRefreshComplete();
					switch (code) {
					// Code 1 parses data as a JSON array of row objects; on a JSONException the
					// stack trace is printed and the adapter is not notified.
					case 1:
						reminderView.hide();
						JSONArray jsonArray;
						try {
							jsonArray = new JSONArray(data);
							for (int i = 0; i < jsonArray.length(); i++) {
								receiverArray.put(jsonArray.getJSONObject(i));
								receiverArray.optJSONObject(i).put(checkedKey, false);
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					// Codes 2 and 3 use the reminder view only in PULL_FROM_START mode; in any
					// other mode the message becomes a toast.
					case 2:
						if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
							reminderView.setFriendlyReminderStateFailure(data);
						}else {
							LMApplication.showToast(XzzgrActivity.this, data);
						}
						break;
					case 3:
						if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
							reminderView.setFriendlyReminderStateOvertime(data);
						}else {
							LMApplication.showToast(XzzgrActivity.this, data);
						}
						break;
					}
					// Pulling is disabled after every response whatever its code.
					listView.setMode(PullToRefreshBase.Mode.DISABLED);
				}
			});
		}else {
			listView.onRefreshComplete();
			// With no local candidates the list and reminder are left unchanged.
			if (candidates.size()>0) {
				JSONArray localArray = new JSONArray();
				for (int i = 0; i < candidates.size(); i++) {
					JSONObject item =new JSONObject();
					try {
						item.put("id", candidates.get(i).getId());
						item.put("name", candidates.get(i).getName());
						item.put("type", candidates.get(i).getType());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					localArray.put(item);
					// The new array replaces receiverArray, discarding earlier rows and their
					// flags.
					receiverArray = localArray;
				}
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						receiverArray.put(jsonArray.getJSONObject(i));
						receiverArray.optJSONObject(i).put(checkedKey, false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				adapter.notifyDataSetChanged();
				// The reminder is hidden only once local rows exist.
				reminderView.hide();	
			}
		}
	}
	
	/***
	 * 初始化friendlyReminderView
	 */
	public void initReminderView(){
		reminderView=(FriendlyReminderView) findViewById(R.id.friendlyReminderView);
		reminderView.setOnListener(new FriendlyReminderView.OnReminderListener() {
			
			@Override
			public void onReminderClick(int type) {
				// Only types 2 and 3 trigger resetListView; the rest fall through to no action.
				switch (type) {
				case 2:
				case 3:
					// 重置列表并重新触发刷新
					resetListView();
					break;
				default:
					break;
				}
			}
		});
	}
	
	/***
	 * 异步加载
	 */
	private class LoadTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// Waits 500 ms in the background; an interrupt just ends the wait early.
				Thread.sleep(500);
			} catch (InterruptedException ignored) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Runs on the main thread, where loadReceivers may update views.
			loadReceivers();
			super.onPostExecute(result);
		}
	}
	
	public void resetListView() {
		// Returns to the first row, turns off pulling and calls setRefreshing(false) on the list.
		listView.getRefreshableView().setSelection(0);
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setRefreshing(false);
	}
	
	public void oKSure(View v){
		JSONArray zgrArray = new JSONArray();
		JSONObject object = new JSONObject();
		for (int i = 0; i < receiverArray.length(); i++) {
			object = receiverArray.optJSONObject(i);
			// Only rows flagged true are copied into zgrArray.
			if (object.optBoolean(checkedKey)) {
				zgrArray.put(object);
			}
		}
		if (zgrArray.length()<1) {
			// An empty selection shows a dialog and keeps the activity open.
			MessageDialog.create(this).setMessage("请选择整改人").addPositiveButton("确定", null).show();
		}else {
			Intent data = new Intent();
			// Selected objects are sent back as one JSON string under "zgren".
			data.putExtra("zgren", zgrArray.toString());
			setResult(RESULT_OK, data);
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the same layout id as XzysrActivity, so the same three view ids must exist in it.
		setContentView(R.layout.activity_xzzgr);
		setupTitleBar();
		initListView();
		initReminderView();
	}
	
	/**
	 * 适配器
	 */
	public class ReceiverAdapter extends BaseAdapter{

		HashMap<String, Boolean> checkedStates = new HashMap<String, Boolean>();
		
		@Override
		public int getCount() {
			// The row count is always the current length of receiverArray.
			return receiverArray.length();
		}

		@Override
		public Object getItem(int position) {
			JSONObject obj = null;
			try {
				// Out-of-range or non-object positions yield null instead of an exception.
				obj = receiverArray.getJSONObject(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return obj;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// A fresh cell_pici row is inflated only when no view can be recycled, and a
				// ViewHolder is stored as its tag.
				convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_pici, null, false);
				holder=new ViewHolder(convertView);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder) convertView.getTag();
			}
			JSONObject object = receiverArray.optJSONObject(position);
			holder.nameView.setText(object.optString("name"));
			// Both icon states are set each time, so recycled rows show the right check.
			if (object.optBoolean(checkedKey)) {
				holder.iconView.setImageResource(R.mipmap.check_yes);
			}else {
				holder.iconView.setImageResource(R.mipmap.check_no);
			}
			return convertView;
		}

		class ViewHolder{
			private ImageView iconView;
			private TextView nameView;
			
			public ViewHolder(View view) {
				nameView=(TextView) view.findViewById(R.id.nameTextView);
				iconView=(ImageView) view.findViewById(R.id.icoImageView);
			}
		}
	}
}
