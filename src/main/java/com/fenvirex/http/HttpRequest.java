package com.fenvirex.http;

import android.content.Context;

import com.fenvirex.MyBase.HttpRequestHelper;

import java.util.Map;

/**
 * 网络请求入口: 参数以 POST 发往 apiUrl + path + ".json" (图片上传见 HttpRequestHelper.uploadImage).
 * 回调码: 1 成功(RESULT 原文), 2 服务器拒绝或数据解析错误(提示文字), 3 网络失败.
 */
public class HttpRequest {

    public interface ResponseCallback {
        void onResponse(int code, String result);
    }

    public static void request(Context context, String title, String path, Map<String, String> params,
                               String dialog, ResponseCallback callback) {
        HttpRequestHelper.sendPostRequest(context, title, path, params, dialog, callback);
    }
}
