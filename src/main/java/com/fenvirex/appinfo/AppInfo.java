/*
 * Holds process-wide configuration strings in a lazily created singleton. Callers fetch it with
 * getInstance, call init once with a Context to fill the public fields, and then read those fields
 * directly. init also logs a fixed developer label, the app's version name and code, and both
 * URLs.
 */
package com.fenvirex.appinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

public class AppInfo {
	
	private static AppInfo instance = null;
	public String apiUrl = null;
	public String imageUrl = null;
	public String appKey = null;
	public String appSecret = null;
	public String appTag = null;
	
	public static AppInfo getInstance() {
		if (null == instance) {
			instance = new AppInfo();
		}
		return instance;
	}
	
	public void init(Context context, String apiUrl, String imageUrl, String appKey, String appSecret, String appTag) {
		this.apiUrl = apiUrl;
		this.imageUrl = imageUrl;
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.appTag = appTag;
		
		Log.e("开发公司", "Example Software Co.");
		try {
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			Log.e("软件版本", packInfo.versionName);
			Log.e("编译版本", packInfo.versionCode + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("接口地址", apiUrl);
		Log.e("图片地址", imageUrl);
	}
}
