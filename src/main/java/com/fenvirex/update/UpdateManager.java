/*
 * Checks a server for a newer build and, if one is found, downloads the APK and starts its
 * installation. checkUpdate fetches JSON through HttpRequest and stores the version fields, and
 * hasNewVersion compares the remote code with the installed one. showUpdateDialog offers the
 * update, then showDownloadDialog opens a progress dialog and starts a worker thread. The worker
 * reports through handler, which updates the bar and calls installApk when the download finishes.
 * Fields such as savePath, versionName and the progress views are shared across these steps, so
 * they must run in this order.
 */
package com.fenvirex.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.AppResources;
import com.fenvirex.http.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {

	/**
	 * Message codes that the download thread sends to handler.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int SD_ERROR = 3;
	private static final int DOWNLOAD_ERROR = 4;
	private String versionCode;
	private String versionName;
	private String versionDesc;
	private String downloadUrl;
	private String savePath;

	private Boolean forceUpdate;

	/**
	 * Percentage written by the download thread and read by handler when a DOWNLOAD message
	 * arrives.
	 */
	private int progress;
	private boolean cancelled = false;
	private Context context;
	private Dialog progressDialog;
	private ProgressBar progressBar;
	private TextView progressText;
	boolean showChecking = false;

	public UpdateManager(Context context, Boolean showChecking) {
		this.context = context;
		this.showChecking = showChecking;
	}

	public void checkUpdate(String url) {
		HttpRequest.request(context, "检测版本更新", url, null, showChecking ? "正在检测更新" : null,new HttpRequest.ResponseCallback() {
			
			@Override
			public void onResponse(int tag, String response) {
				switch (tag) {
				// Tag 1 is handled as a successful response; other tags are ignored. A missing key
				// makes getString throw JSONException, which is logged, and no dialog is shown.
				case 1:
					try {
						JSONObject jsonObject = new JSONObject(response);
						versionCode = jsonObject.getString("version_code");
						versionName = jsonObject.getString("version_name");
						versionDesc = jsonObject.getString("version_desc");
						downloadUrl = jsonObject.getString("version_path");
						String mustUpdate = jsonObject.getString("version_must");
						// Only the exact string "1" makes the update mandatory, which leaves out
						// the ignore button.
						forceUpdate = mustUpdate.equals("1") ? true : false;
						if (hasNewVersion()) {
							showUpdateDialog();
						} else {
							if (showChecking) {
								Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
				}
			}
		});
	}

	protected boolean hasNewVersion() {

		// parseInt throws NumberFormatException if version_code is not numeric. For example,
		// remote 12 against installed 11 gives true, and 11 against 11 gives false.
		int _versionCode = Integer.parseInt(versionCode);
		int localVersionCode = getLocalVersionCode();
		return _versionCode > localVersionCode ? true : false;
	}

	protected int getLocalVersionCode() {
		PackageManager pm = context.getPackageManager();
		// Falls back to 1 if the package lookup fails, so any remote code above 1 then counts as
		// newer.
		int code = 1;
		try {
			code = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return code;
	}

	protected String getLocalPackageName() {
		PackageManager pm = context.getPackageManager();
		String name = "example";
		try {
			PackageInfo packInfo = pm.getPackageInfo(context.getPackageName(), 0);
			name = packInfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return name;
	}

	/**
	 * Bound to the thread that creates this manager, this handler applies the worker's messages to
	 * the progress views and dialogs.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				progressBar.setProgress(progress);
				progressText.setText(progress + "%");
				break;
			case DOWNLOAD_FINISH:
				
				progressDialog.dismiss();
				installApk();
				break;
			case SD_ERROR:
				progressDialog.dismiss();
				Toast.makeText(context, "SD卡无法正常挂载", 0).show();
				break;
			case DOWNLOAD_ERROR:
				progressDialog.dismiss();
				Toast.makeText(context, "下载失败", 0).show();
			default:
				break;
			}
		};
	};

	/********** 升级对话框 *************/
	protected void showUpdateDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setCancelable(false);
		dialog.setTitle("检测到新版本");
		dialog.setMessage(versionName + "\n" + versionDesc);
		dialog.setPositiveButton("更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		if (!forceUpdate) {
			dialog.setNegativeButton("忽略", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		dialog.create().show();
	}

	/************** 显示下载进度对话框 ****************/
	protected void showDownloadDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setCancelable(false);
		dialog.setTitle("正在下载最新安装包");

		View view = LayoutInflater.from(context).inflate(AppResources.Layout.update_manager, null);
		progressBar = (ProgressBar) view.findViewById(AppResources.Id.progressBar);
		progressText = (TextView) view.findViewById(AppResources.Id.textView);
		dialog.setView(view);
		progressDialog = dialog.create();
		progressDialog.show();
		// The progress views are assigned before downloadApk starts, because handler writes to
		// them on the first DOWNLOAD message.
		downloadApk();
	}

	/************** 下载APK **************/
	private void downloadApk() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The download goes to a folder named after the package at the external
					// storage root; mkdir creates only that one level.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						String sdcard = Environment.getExternalStorageDirectory() + "/";
						savePath = sdcard + getLocalPackageName();
						File dir = new File(savePath);
						if (!dir.exists()) {
							dir.mkdir();
						}
						URL url = new URL(downloadUrl);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.connect();
						InputStream in = conn.getInputStream();
						int length = conn.getContentLength();
						File apkFile = getApkFile();
						FileOutputStream fos = new FileOutputStream(apkFile);
						int count = 0;
						byte[] data = new byte[1024];
						// Reads 1024-byte chunks. At end of stream read returns -1, and Math.max
						// keeps count from dropping. Progress is count divided by Content-Length,
						// so 51200 of 102400 bytes gives 50.
						while (!cancelled) {
							int readLength = in.read(data);
							count += Math.max(readLength, 0);
							progress = (int) (((float) count / length) * 100);
							handler.sendEmptyMessage(DOWNLOAD);
							// The final progress message is queued before DOWNLOAD_FINISH, so the
							// bar shows the last value before the dialog closes.
							if (readLength < 0) {
								handler.sendEmptyMessage(DOWNLOAD_FINISH);
								break;
							}
							fos.write(data, 0, readLength);
						}
						fos.close();
						in.close(); 
					} else {
						handler.sendEmptyMessage(SD_ERROR);
					}
				} catch (Exception e) {
					// Any failure, such as a malformed URL or an I/O error, dismisses the dialog
					// through DOWNLOAD_ERROR.
					e.printStackTrace();
					handler.sendEmptyMessage(DOWNLOAD_ERROR);
				}
			}
		}).start();
		
	}

	/********** 安装APK *******************/
	protected void installApk() {
		File apkFile;
		try {
			apkFile = getApkFile();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// Returns quietly if the file is missing. Otherwise it asks the system to open the file
		// URI with the APK MIME type.
		if (!apkFile.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * Builds savePath/versionName.apk and throws IOException if the canonical path falls outside
	 * savePath, as a versionName containing ../ would. For example, "2.0" gives savePath/2.0.apk.
	 */
	private File getApkFile() throws IOException {
		File dir = new File(savePath);
		File apkFile = new File(dir, versionName + ".apk");
		String dirPath = dir.getCanonicalPath() + File.separator;
		if (!apkFile.getCanonicalPath().startsWith(dirPath)) {
			throw new IOException("Invalid version name: " + versionName);
		}
		return apkFile;
	}

}
