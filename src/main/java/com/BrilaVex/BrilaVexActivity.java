/*
 * Shows the signed-in user's profile summary and a menu, and downloads an offline data package
 * into the local database. LMApplication.selectedIndex (0, 1 or 2) picks the job-type label, which
 * optional rows appear, and the placeholder avatar. A download starts in onCtaClick, which creates
 * and shows progressDialog before downloadOfflinePackage sends the request. The callback wipes
 * seven local tables, refills them through the save helpers, stores two raw JSON arrays in
 * DataCache, and dismisses the dialog in its success, parse-error and server-message branches.
 * onResume reloads name, number and photo from DataCache each time the screen comes back.
 */
package com.BrilaVex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalverio.BatchListHelper;
import com.jalverio.BuildInfoGGHelper;
import com.jalverio.BuildInfoTNGGHelper;
import com.jalverio.BuildInfoTNHelper;
import com.jalverio.ProjectBeanHelper;
import com.jalverio.UserinfoBeanHelper;
import com.jalverio.WmCheckListBeanHelper;
import com.bean.BuildInfoGGBean;
import com.bean.BuildInfoTNBean;
import com.bean.BuildInfoTNGG;
import com.bean.Batch;
import com.bean.CheckInfo;
import com.bean.ProjectBean;
import com.bean.UserinfoBean;
import com.jiejia.kenfairreport.R;
import com.fenvirex.CircleImageView.CircleImageView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.MyBase.MessageDialog;
import com.fenvirex.cache.CacheCleanUtil;
import com.fenvirex.cache.CacheSizeUtil;
import com.fenvirex.http.HttpRequest;
import com.fenvirex.image.ImageLoader;
import com.fenvirex.cache.DataCache;
import com.fenvirex.progress.ProgressTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrilaVexActivity extends Activity  
{

	private ImageView userImageView;
	private TextView userNameTextView;
	private TextView userJobIdTextView;
	private TextView userJobTypeTextView;
	private TextView cacheSizeTextView;
	private TextView tzggTextView;
	private LinearLayout tzggLinearLayout;
	private LinearLayout xzjcxLinearLayout;
	private LinearLayout cleanLinearLayout;

	/**
	 * Created only when the download row is tapped, and dismissed by the download callback, so
	 * downloadOfflinePackage has to be reached through onCtaClick.
	 */
	ProgressTask progressDialog = null;
	/**
	 * Every known role shows the download row, and only index 2 also shows the notice row. Any
	 * other index leaves the label and both rows as the layout defines them.
	 */
	private void initViews()
	{
		userImageView = (CircleImageView) findViewById(R.id.userImageview);
		userImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				BrilaVexActivity.this.startActivity(new Intent(BrilaVexActivity.this,UserInfoActivity.class));
			}
		});
		userNameTextView = (TextView) findViewById(R.id.userName);
		userJobIdTextView = (TextView) findViewById(R.id.userJobId);
		userJobTypeTextView = (TextView) findViewById(R.id.userJobType);
		cacheSizeTextView = (TextView) findViewById(R.id.cleanTextView);
		tzggTextView = (TextView)findViewById(R.id.noticeTextView);
		tzggLinearLayout=(LinearLayout)findViewById(R.id.tzggLinearLayout);
		xzjcxLinearLayout=(LinearLayout)findViewById(R.id.xzjcxLinearLayout);
		cleanLinearLayout = (LinearLayout) findViewById(R.id.cleanLinearLayout);

		switch (LMApplication.selectedIndex)
		{
			case 0:
				userJobTypeTextView.setText("施工");
				xzjcxLinearLayout.setVisibility(View.VISIBLE);
				break;
			case 1:
				userJobTypeTextView.setText("建设");
				xzjcxLinearLayout.setVisibility(View.VISIBLE);
				break;
			case 2:
				userJobTypeTextView.setText("监理");
				xzjcxLinearLayout.setVisibility(View.VISIBLE);
				tzggLinearLayout.setVisibility(View.VISIBLE);
				break;
		}
		//设置缓存大小
		try
		{
			// Measured once here. If measuring throws, the exception is printed and the text keeps
			// its layout value.
			String size = CacheSizeUtil.getCacheSize(BrilaVexActivity.this);
			cacheSizeTextView.setText(size);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}


	}

		/**
		 * optString returns an empty string for a missing key, so absent fields are stored as
		 * empty instead of failing the insert.
		 */
		private void saveWmCheckList(JSONObject jsonObject)
	{
		JSONArray data = jsonObject.optJSONArray("wmCheckList");
		for(int i=0;i<data.length();i++){
			CheckInfo checkInfo = new CheckInfo();
			JSONObject json_data=data.optJSONObject(i);
			checkInfo.setId(json_data.optString("id"));
			checkInfo.setName(json_data.optString("name"));
			checkInfo.setParentId(json_data.optString("parentId"));
			checkInfo.setType(json_data.optString("type"));
			WmCheckListBeanHelper.insert(checkInfo);
		}
	}

	/**
	 * The request carries only clientId, taken from LMApplication.reportTitle. The reply is
	 * handled on the callback, not in this method.
	 */
	private void downloadOfflinePackage()
	{
		Map<String,String> mapparams=new HashMap<>();
		mapparams.put("clientId",LMApplication.reportTitle);

		HttpRequest.request(this, "离线包下载", "other/downLoad", mapparams, null,
				new HttpRequest.ResponseCallback() {
					@Override
					public void onResponse(int code, String response) {
						switch(code){
							case 1:
							try {
								// Parsing happens before any table is cleared, so malformed JSON
								// leaves existing data untouched. Once clearing starts, a later
								// failure leaves the tables empty or partly refilled.
								JSONObject jsonObject=new JSONObject(response);
								/**
								 *清空本地数据库表
								 */
							WmCheckListBeanHelper.deleteAll();
								BatchListHelper.deleteAll();
							UserinfoBeanHelper.deleteAll();
							ProjectBeanHelper.deleteAll();
								BuildInfoTNHelper.deleteAll();
								BuildInfoGGHelper.deleteAll();
								BuildInfoTNGGHelper.deleteAll();

								/**
								 * 解析json数据存入本地
								 */
								//基础信息
								JSONArray baseCheckInfo = jsonObject.optJSONArray("baseCheckInfo");
								// The response must contain baseCheckInfo, since optJSONArray
								// yields null for a missing key and toString() is called on the
								// result. It is kept as raw JSON text in DataCache rather than in
								// a table.
								DataCache.getInstance(BrilaVexActivity.this).put("baseCheckInfo",baseCheckInfo.toString());
								//解析wmCheckList
								saveWmCheckList(jsonObject);
								//解析批次列表
								saveBatchList(jsonObject);
								//客户列表Userinfo
								saveClientList(jsonObject);
								//工程列表
								saveProjectList(jsonObject);
								//解析baseBuildInfoTN
								saveBuildInfoTnList(jsonObject);
								//解析baseBuildInfoTNGG
								saveBuildInfoTnggList(jsonObject);
								//解析baseBuildInfoGG
								saveBuildInfoGgList(jsonObject);
								//保存wmCheckJD
								JSONArray wmCheckJd = jsonObject.optJSONArray("wmCheckJD");
								DataCache.getInstance(BrilaVexActivity.this).put("wmCheckJD",wmCheckJd.toString());
								// The dialog closes and success is reported only after every table
								// and both cache entries are written.
								progressDialog.dismiss();
								LMApplication.showToast(BrilaVexActivity.this,"下载成功");

							}  catch (JSONException e) {
								e.printStackTrace();
								progressDialog.dismiss();
								LMApplication.showToast(BrilaVexActivity.this,"数据解析错误");
							}
							break;
							// Codes 2 and 3 are handled identically: the dialog closes and the
							// server's text is shown as a toast.
							case 2:
								progressDialog.dismiss();
								LMApplication.showToast(BrilaVexActivity.this,response);
								break;
							case 3:
								progressDialog.dismiss();
								LMApplication.showToast(BrilaVexActivity.this,response);
								break;
						}
					}
				});
	}

	/**
	 * The JSON id and name are stored as batchId and batchName, and type is copied unchanged.
	 */
	private void saveBatchList(JSONObject jsonObject)
	{
		JSONArray batchList = jsonObject.optJSONArray("batchList");
		for (int i = 0; i < batchList.length(); i++) {
			Batch batch = new Batch();
			JSONObject object = batchList.optJSONObject(i);
			batch.setBatchId(object.optString("id"));
			batch.setBatchName(object.optString("name"));
			batch.setType(object.optString("type"));
			/**
			 * 把json 数据存入本地数据库中
			 */
			BatchListHelper.insert(batch);

		}
	}

	/**
	 * Each clientList entry becomes a UserinfoBean with six string fields, missing ones stored as
	 * empty strings.
	 */
	private void saveClientList(JSONObject jsonObject)
	{
		JSONArray clientList = jsonObject.optJSONArray("clientList");
		for (int i = 0; i < clientList.length(); i++) {
			UserinfoBean userinfoBean = new UserinfoBean();
			JSONObject object = clientList.optJSONObject(i);
			userinfoBean.setId(object.optString("id"));
			userinfoBean.setType(object.optString("type"));
			userinfoBean.setName(object.optString("name"));
			userinfoBean.setNo(object.optString("no"));
			userinfoBean.setTel(object.optString("tel"));
			userinfoBean.setPhoto(object.optString("photo"));
			/**
			 * 把json 数据存入本地数据库中
			 */

			UserinfoBeanHelper.insert(userinfoBean);

		}
	}

	/**
	 * Reads the "project" array and keeps only id and name for each entry.
	 */
	private void saveProjectList(JSONObject jsonObject)
	{
		JSONArray clientList = jsonObject.optJSONArray("project");
		for (int i = 0; i < clientList.length(); i++) {
			ProjectBean projectBean = new ProjectBean();
			JSONObject object = clientList.optJSONObject(i);
			projectBean.setId(object.optString("id"));
			projectBean.setName(object.optString("name"));
			/**
			 * 把json 数据存入本地数据库中
			 */

			ProjectBeanHelper.insert(projectBean);

		}
	}

	/**
	 * All three build-info savers read only the first object of bbiList, so with bbiList [{A},{B}]
	 * only A's entries are stored. baseBuildInfos is kept as JSON text by concatenating with "",
	 * so a missing array is stored as the string "null".
	 */
	private void saveBuildInfoTnList(JSONObject jsonObject)
	{
		JSONObject bbiList = jsonObject.optJSONArray("bbiList").optJSONObject(0);
		JSONArray baseBuildInfoTN = bbiList.optJSONArray("baseBuildInfoTN");
		for (int i = 0; i < baseBuildInfoTN.length(); i++) {
			BuildInfoTNBean buildInfoTNBean = new BuildInfoTNBean();
			JSONObject object = baseBuildInfoTN.optJSONObject(i);
			buildInfoTNBean.setId(object.optString("id"));
			buildInfoTNBean.setName(object.optString("name"));
			buildInfoTNBean.setBlueprint(object.optString("blueprint"));
			buildInfoTNBean.setBaseBuildInfos(object.optJSONArray("baseBuildInfos")+"");
			buildInfoTNBean.setType(object.optString("type"));
			/**
			 * 把json 数据存入本地数据库中
			 */

			BuildInfoTNHelper.insert(buildInfoTNBean);

		}
	}

	/**
	 * Same shape as saveBuildInfoTnList, reading baseBuildInfoTNGG from the first bbiList object
	 * and also keeping baseBuildInfos as JSON text.
	 */
	private void saveBuildInfoTnggList(JSONObject jsonObject)
	{
		JSONObject bbiList = jsonObject.optJSONArray("bbiList").optJSONObject(0);
		JSONArray baseBuildTNGG = bbiList.optJSONArray("baseBuildInfoTNGG");
		for (int i = 0; i < baseBuildTNGG.length(); i++) {
			BuildInfoTNGG buildInfoTNGGBean = new BuildInfoTNGG();
			JSONObject object = baseBuildTNGG.optJSONObject(i);
			buildInfoTNGGBean.setId(object.optString("id"));
			buildInfoTNGGBean.setName(object.optString("name"));
			buildInfoTNGGBean.setBlueprint(object.optString("blueprint"));
			buildInfoTNGGBean.setBaseBuildInfos(object.optJSONArray("baseBuildInfos")+"");
			buildInfoTNGGBean.setType(object.optString("type"));
			/**
			 * 把json 数据存入本地数据库中
			 */

			BuildInfoTNGGHelper.insert(buildInfoTNGGBean);

		}
	}

	/**
	 * Reads baseBuildInfoGG from the first bbiList object. Unlike the TN and TNGG savers, it
	 * stores no baseBuildInfos.
	 */
	private void saveBuildInfoGgList(JSONObject jsonObject)
	{
		JSONObject bbiList = jsonObject.optJSONArray("bbiList").optJSONObject(0);
		JSONArray buildInfoGG = bbiList.optJSONArray("baseBuildInfoGG");
		for (int i = 0; i < buildInfoGG.length(); i++) {
			BuildInfoGGBean buildInfoGGBean = new BuildInfoGGBean();
			JSONObject object = buildInfoGG.optJSONObject(i);
			buildInfoGGBean.setId(object.optString("id"));
			buildInfoGGBean.setName(object.optString("name"));
			buildInfoGGBean.setBlueprint(object.optString("blueprint"));
			/**
			 * 把json 数据存入本地数据库中
			 */
			buildInfoGGBean.setType(object.optString("type"));
			BuildInfoGGHelper.insert(buildInfoGGBean);

		}
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_brilavex_activity);
		initViews();
	}
	
	/**
	 * Shared click handler for the menu rows, dispatched on view id; ids not listed here do
	 * nothing.
	 */
	public void onCtaClick(View view){
		switch(view.getId()){
		case R.id.tzggLinearLayout:
			Intent intent=new Intent(this,TzggAvtivity.class);
			startActivity(intent);
			break;

		case R.id.xzjcxLinearLayout:
			// Each tap creates a new dialog and replaces the reference that the pending callback
			// will dismiss.
			progressDialog = new ProgressTask(this);
			progressDialog.show();
			downloadOfflinePackage();
			break;

		case R.id.lxzbLinearLayout:
			// Confirming fires ACTION_CALL, which dials directly and needs the CALL_PHONE
			// permission. The negative button with a null listener only closes the dialog.
			MessageDialog.create(BrilaVexActivity.this).setMessage("4000000000").addPositiveButton("确认",new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:4000000000"));
					startActivity(intent);
				}
			}).addNegativeButton("取消",(DialogInterface.OnClickListener) null).show();
			break;
		case R.id.gywmLinearLayout:
			Intent gywmIntent=new Intent(this,GywmActivity.class);
			startActivity(gywmIntent);
			break;
		case R.id.cleanLinearLayout:
			MessageDialog.create(BrilaVexActivity.this).setMessage("清除缓存").addPositiveButton("确认", new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					CacheCleanUtil.clearCache(BrilaVexActivity.this);
					// The label is set to "0K" directly rather than measured again after clearing.
					cacheSizeTextView.setText("0K");
				}
			}).addNegativeButton("取消",(DialogInterface.OnClickListener) null).show();
			break;
		}
	}
	@Override
	protected void onResume(){
		super.onResume();
		String userPhotoUrl = DataCache.getInstance(this).get("photo");
		String userName = DataCache.getInstance(this).get("name");
		String userJobId = DataCache.getInstance(this).get("no");
		switch (LMApplication.selectedIndex){
			case 0:
				ImageLoader.getInstance(BrilaVexActivity.this).displayImage(userImageView, userPhotoUrl, R.mipmap.shigong);
				break;
			case 1:
				ImageLoader.getInstance(BrilaVexActivity.this).displayImage(userImageView, userPhotoUrl, R.mipmap.jianshe);
				break;
			case 2:
				ImageLoader.getInstance(BrilaVexActivity.this).displayImage(userImageView, userPhotoUrl, R.mipmap.jianli);
				break;

		}
		userNameTextView.setText(userName);
		userJobIdTextView.setText(userJobId);
	}
}
