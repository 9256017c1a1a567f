/*
 * Receives JPush broadcasts and acts on the intent action. Registration, custom-message,
 * notification-received, rich-push and connection-change broadcasts are only logged; custom
 * messages also go to handleCustomMessage, which has an empty body. Opening a notification drives
 * navigation: the last 17 characters of the alert become a code. If the app is in the foreground
 * and LMApplication.isDebug is set, the code is sent to other/jumpDetails and the reply picks a
 * details screen; otherwise LoginActivity starts with the code. isAppForeground makes that check,
 * and bundleToString formats the extras for the log.
 */
package com.fenvirex.MyReceiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.PellaRa.ClysDetailsActivity;
import com.PellaRa.SbysDetailsActivity;
import com.PellaRa.StjcDetailsActivity;
import com.PellaRa.StjcDetailsDataActivity;
import com.PellaRa.WmaqsgDetailsActivity;
import com.PellaRa.WtlbDetailsActivity;
import com.BrilaVex.LoginActivity;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.http.HttpRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {

    /**
     * Log tag for most of this receiver's messages; a few lines use their own tags instead.
     */
    private static final String TAG = "JIGUANG-Example";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Any exception in any branch, such as a null bundle, ends handling with an error log and
        // no retry.
        try {
            final Bundle bundle = intent.getExtras();
            // The extras are dumped for every broadcast before any action is checked, so this also
            // runs for actions that are not handled.
            Log.e(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));
            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                Log.e(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
                handleCustomMessage(context,bundle);

            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                Log.e(TAG, "[MyReceiver] 接收到推送下来的通知");
                // getInt returns 0 when the ID extra is missing.
                int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                Log.e(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                Log.e(TAG, "[MyReceiver] 用户点击打开了通知");
                Log.e("tag-----------",bundle.getString(JPushInterface.EXTRA_ALERT));
                // A missing alert makes this throw, ending handling through the outer catch.
                String testcode=bundle.getString(JPushInterface.EXTRA_ALERT).toString();
                // 通知内容的最后17位为跳转编码
                final String  code=testcode.substring(Math.max(0,testcode.length()-17),testcode.length());
              Log.e("tagg-------------",code);
                // Details are fetched directly only when the app process is in the foreground and
                // LMApplication.isDebug (signed in: LoginActivity sets it) is true. Otherwise the code
                // goes to LoginActivity.
                if(isAppForeground(context)&&LMApplication.isDebug){
                    Map <String,String> param= new HashMap<>();
                    param.put("code",code);
                    // The reply arrives in this callback after onReceive has returned; it uses the
                    // context and bundle captured as finals. Codes 2 and 3 show the message as a
                    // toast, and any other code is ignored.
                    HttpRequest.request(context, "推送跳转","other/jumpDetails", param, null, new HttpRequest.ResponseCallback() {
                        @Override
                        public void onResponse(int successCode, String message) {
                            switch(successCode){
                                case 1:
                                    try {
                                        // For code 1, message must be a JSON object: its "type"
                                        // picks the screen and the first element of its "result"
                                        // array supplies the id.
                                        JSONObject jsonObject =new JSONObject(message);
                                        Log.e("tag-----1------",""+isAppForeground(context));
                                        String type=jsonObject.optString("type");
                                        JSONArray arr=jsonObject.optJSONArray("result");
                                        // A missing "result" array makes the previous line's value
                                        // null, and an empty one makes item null; either way a
                                        // later call throws into the catch.
                                        JSONObject item = arr.optJSONObject(0);
                                        String id = item.optString("id");
                                        // Mapping: STJC opens StjcDetailsActivity when dtype is
                                        // "1" and StjcDetailsDataActivity otherwise; WMAQ, CLJC,
                                        // SBYS and GCJD each open one screen; any other type opens
                                        // nothing.
                                        if(jsonObject.optString("type").equals("STJC")) {
                                            if(item.optString("dtype").equals("1")){
                                                Intent intent3 = new Intent(context, StjcDetailsActivity.class);
                                                intent3.putExtras(bundle);
                                                intent3.putExtra("data", id);
                                                // Each target screen gets the original push extras
                                                // plus the id under "data". NEW_TASK is needed to
                                                // start an activity from a receiver's context, and
                                                // CLEAR_TOP clears the activities above an existing
                                                // instance of the target.
                                                intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                context.startActivity(intent3);

                                            }else{
                                                Intent intent3 = new Intent(context, StjcDetailsDataActivity.class);
                                                intent3.putExtras(bundle);
                                                intent3.putExtra("data", id);
                                                intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                context.startActivity(intent3);
                                            }
                                        }else if(jsonObject.optString("type").equals("WMAQ")){
                                            Intent intent3 = new Intent(context, WmaqsgDetailsActivity.class);
                                            intent3.putExtras(bundle);
                                            intent3.putExtra("data", id);
                                            intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            context.startActivity(intent3);
                                        }else if(jsonObject.optString("type").equals("CLJC")){
                                            Intent intent3 = new Intent(context, ClysDetailsActivity.class);
                                            intent3.putExtras(bundle);
                                            intent3.putExtra("data", id);
                                            intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            context.startActivity(intent3);
                                        }else if(jsonObject.optString("type").equals("SBYS")){
                                            Intent intent3 = new Intent(context, SbysDetailsActivity.class);
                                            intent3.putExtras(bundle);
                                            intent3.putExtra("data", id);
                                            intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            context.startActivity(intent3);
                                        }else if(jsonObject.optString("type").equals("GCJD")){
                                            Intent intent3 = new Intent(context, WtlbDetailsActivity.class);
                                            intent3.putExtras(bundle);
                                            intent3.putExtra("data", id);
                                            intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            context.startActivity(intent3);
                                        }
                                    }catch(Exception e){ // an empty result opens nothing
                                        e.printStackTrace();
                                    }
                                    break;
                                case 2:
                                case 3:
                                    LMApplication.showToast(context, message);
                                    break;

                            }
                        }
                    });
                }else{
                    Log.e("tag-----2------",""+isAppForeground(context));
                    Intent intent2 = new Intent(context, LoginActivity.class);
                    // The extras "sour" = "1" and "code" carry the jump code to LoginActivity,
                    // started with the same flags as the details screens.
                    intent2.putExtra("sour","1");
                    intent2.putExtra("code",code);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    context.startActivity(intent2);
                }

            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
                Log.e(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

            } else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                // Defaults to false when the extra is absent.
                boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
                Log.e(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to "+connected);
            } else {
                Log.e(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e){
            Log.e(TAG, "[MyReceiver] onReceive failed for " + intent.getAction(), e);
        }

    }

    /**
     * 判断app是否在前台
     * @param context
     * @return
     */
    public static boolean isAppForeground(Context context) {
        // Scans the running processes for one whose name equals the package name and whose
        // importance is FOREGROUND. A null context or no match gives false. Only a process named
        // exactly after the package counts.
        if (null != context) {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = am
                    .getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.processName.equals(context.getPackageName())
                        && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    //处理自定义消息
    private void handleCustomMessage(Context context, Bundle bundle) {

    }

    //print all bundle
    private static String bundleToString(Bundle bundle) {
        // Each key is read with the getter for its known type: the notification ID as an int, the
        // connection flag as a boolean, the extras JSON expanded one field per line, and every
        // other key as a string.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                // An empty or absent extras JSON is logged at info level and skipped.
                if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                    Log.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it =  json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        // For extras {"a":"1","b":"2"} this appends two lines, each naming the
                        // outer key, with values [a - 1] and [b - 2].
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // Malformed extras JSON is logged; lines already appended stay, and the loop
                    // goes on with the next key.
                    Log.e(TAG, "Get message extra JSON error!");
                }

            } else {
                // getString yields null for a value that is not a string, which is then printed as
                // "null".
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
}
