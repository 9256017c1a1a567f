/*
 * Sends form-encoded POST requests to the configured API base address and turns each reply into
 * one callback with a result code: 1 when the reply's STATUS is 1, 2 for another STATUS or a body
 * that is not a JSON object with both keys, and 3 for any transport or HTTP failure. uploadImage
 * feeds sendPostRequest: it compresses a Bitmap to JPEG, Base64-encodes it into a single parameter
 * and shows a repeating toast. sendPostRequest builds the full URL, logs the request, can show a
 * blocking spinner that each response handler dismisses, and hands the RESULT text to the
 * callback. Every log line goes out at error level through logError, whatever the outcome.
 */
package com.fenvirex.MyBase;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.fenvirex.appinfo.AppInfo;
import com.fenvirex.http.HttpRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送HTTP请求辅助器
 * 这里存放一些比较特殊的方法
 */
public class HttpRequestHelper {
    /**
     * Read from the AppInfo singleton on every call, so a changed apiUrl applies to the next
     * request without restarting anything.
     */
    public static String getServerUrl(){
        return AppInfo.getInstance().apiUrl;
    }

    /**
     * 上传图片
     * @param context 上下文
     * @param title 请求标题
     * @param url 请求URL
     * @param bitmap 需要上传的图片
     * @param dialog 提示框
     * @param callback 回调函数
     */
    public static void uploadImage(
            final Context context,
            final String title,
            final String url,
            final Bitmap bitmap,
            final String dialog,
            final HttpRequest.ResponseCallback callback) {
        // 上传前提示
        final Toast toast = Toast.makeText(context, "正在上传图片", Toast.LENGTH_LONG);
        // The toast starts at once and is cancelled after the 200 passed here, used as
        // milliseconds (see showToastRepeatedly), without regard to when the upload finishes.
        showToastRepeatedly(toast, 200);

        // 压缩图片
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 70 out of 100 trades image quality for a smaller request body.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
        bitmap.getByteCount();
        byte[] data = out.toByteArray();
        // The bytes become Base64 text so the image can travel as an ordinary form field; the
        // DEFAULT flag wraps the output with line breaks.
        String photo = Base64.encodeToString(data, Base64.DEFAULT);
        // 设置需要上传的图片
        Map<String, String> params = new HashMap<>();
        // The image is the only field sent, under the key "photo".
        params.put("photo", photo);
        // 开始上传
        sendPostRequest(context, title, url, params, dialog, callback);
    }

    /**
     * 使用POST 发起请求
     * @param context 上下文
     * @param title 请求标题
     * @param url 请求地址(域名后的字符串)
     * @param params 需要上传的参数(KEY-VALUE)
     * @param dialog 对话框提示字符串
     * @param callback 回调函数
     */
    public static void sendPostRequest(
            final Context context,
            final String title,
            String url,
            Map<String, String> params,
            final String dialog,
            final HttpRequest.ResponseCallback callback) {
        // 服务器地址
        url = getServerUrl() + url + ".json";
        // 请求参数
        RequestParams ps = new RequestParams();
        // 请求url
        if (params != null) {
            // A null map and an empty map both log just the bare URL; only a non-empty map adds
            // the query-style echo.
            if (params.size() == 0) {
                logError(title, "请求地址", url);
            } else {
                // str is only a readable echo for the log, while the real values go into ps for
                // the client to encode. For {a=1, b=2}, str becomes "&a=1&b=2" and substring(1)
                // drops the leading "&", logging url?a=1&b=2 (HashMap order is not fixed).
                String str = "";
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String k = entry.getKey();
                    String v = entry.getValue();
                    ps.add(k, v);
                    str += "&" + k + "=" + v;
                }
                logError(title, "请求地址", url + "?" + str.substring(1, str.length()));
            }
        } else {
            logError(title, "请求地址", url);
        }
        // 加载提示框
        final ProgressDialog progressDialog = new ProgressDialog(context);
        // With a null message no spinner is shown, but the handlers still call dismiss on this
        // dialog object.
        if (dialog != null) {
            Window window = progressDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = 0.7f;// 透明度
            lp.dimAmount = 0.8f;// 黑暗度
            window.setAttributes(lp);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置ProgressDialog 为转圈样式
            progressDialog.setCancelable(false);// 设置ProgressDialog 是否可以按退回按键取消
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(dialog);// 设置ProgressDialog 提示信息
            progressDialog.show();// 让ProgressDialog显示
        }
        // 执行请求
        AsyncHttpClient client = new AsyncHttpClient();
        // Ten seconds; a timeout lands in an onFailure overload and so yields code 3.
        client.setTimeout(10000);// 超时时间
        // The call returns at once; the handlers below run later and use the final progressDialog,
        // title and callback captured from this call.
        client.post(url, ps, new JsonHttpResponseHandler() {
            // 超时处理函数
            public void handleFailure(ProgressDialog progressDialog, String title, HttpRequest.ResponseCallback callback, int statusCode) {
                progressDialog.dismiss();
                // All three onFailure overloads route here, so every failure, whatever the status
                // code, is reported with the timeout message and code 3.
                String message = title + ":网络连接超时" + "\t状态码:" + statusCode;
                HttpRequestHelper.logError(title, "请求超时", message);
                callback.onResponse(3, message);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                this.handleFailure(progressDialog, title, callback, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                this.handleFailure(progressDialog, title, callback, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                this.handleFailure(progressDialog, title, callback, statusCode);
            }

            // A JSON array or plain-string body is not the expected object, so both of these
            // overloads report code 2 with the parse-error message.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                progressDialog.dismiss();
                logError(title, "请求异常", "数据解析错误");
                callback.onResponse(2, "数据解析错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                progressDialog.dismiss();
                logError(title, "请求异常", "数据解析错误");
                callback.onResponse(2, "数据解析错误");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                progressDialog.dismiss();

                String result, status;
                try {
                    // Prefixing "" turns any JSON value into text; a missing key makes get throw,
                    // which becomes code 2.
                    result = "" + response.get("RESULT");
                    status = "" + response.get("STATUS");
                } catch (JSONException e) {
                    // 参数解析错误
                    logError(title, "请求异常", "数据解析错误");
                    callback.onResponse(2, "数据解析错误");
                    return;
                }

                // Example: {"STATUS":1,"RESULT":"ok"} gives onResponse(1, "ok"), while
                // {"STATUS":0,"RESULT":"bad"} gives onResponse(2, "bad").
                if (Integer.parseInt(status) == 1) {
                    // 请求成功
                    logError(title, "请求成功", result);
                    callback.onResponse(1, result);
                } else {
                    // 请求失败
                    logError(title, "请求失败", result);
                    callback.onResponse(2, result);
                }
            }
        });
    }

    /**
     * 重复显示消息
     * @param toast 提示对象
     * @param second 要显示的时间
     */
    public static void showToastRepeatedly(final Toast toast,final int second) {
        // A toast stays up only briefly, so timer shows it again every 3500 ms starting at time
        // zero. tExit cancels the toast and both timers after the given value, which schedule
        // takes as milliseconds: 200 ends the loop after 200 ms, before the first repeat.
        final Timer timer = new Timer();//计时器
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                toast.show();
            }
        };
        timer.schedule(tt, 0, 3500);
        final Timer tExit = new Timer();
        tExit.schedule(new TimerTask() {
            @Override
            public void run() {toast.cancel();timer.cancel();tExit.cancel();}
        }, second);
    }

    /**
     * 输出错误日志
     * @param title 日志标题
     * @param action 行为
     * @param message 输出消息
     */
    private static void logError(String title, String action, String message) {
        // The tag has the form "[title]action", so the log lines of one request can be filtered by
        // its title.
        Log.e("[" + title + "]" + action, message);
    }
}
