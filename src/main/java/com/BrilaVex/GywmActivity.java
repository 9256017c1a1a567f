/*
 * Shows an about page in a WebView whose address comes from the server. initWebView sends the
 * request, configures the WebView and keeps link navigation inside it. The callback loads the
 * returned text as a URL on code 1 and otherwise shows the server message in a dialog. The back
 * key walks the WebView history before closing the screen, while the title bar's back area closes
 * it directly.
 */
package com.BrilaVex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jiejia.kenfairreport.R;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.dialog.MessageDialog;
import com.fenvirex.http.HttpRequest;

public class GywmActivity extends AppCompatActivity{
    WebView webView;
    private void initTitleView(){
        LMTitleView lmTitleView=(LMTitleView)findViewById(R.id.lMTitleView);
        lmTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lmTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GywmActivity.this.finish();
            }
        });
    }
    private void initWebView(){
        webView=(WebView)findViewById(R.id.web_gywm);
        // The response body itself is the page address on code 1. No parameters are sent, and
        // every other code is treated as an error message.
        HttpRequest.request(this, "关于我们", "app/aboutMe", null, "正在加载网页",
                new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResponse(int code, String response) {
                        switch(code) {
                            case 1:
                                webView.loadUrl(response.toString());
                                break;
                            default:
                                MessageDialog.create(GywmActivity.this).setMessage(response).addPositiveButton("确定", null).show();
                                break;
                        }
                    }
                });
        WebSettings ws=webView.getSettings();
        //开启JavaScript支持
        ws.setJavaScriptEnabled(true);
        //开启Dom存储
        ws.setDomStorageEnabled(true);
        //优先使用缓存
        ws.setCacheMode(ws.LOAD_CACHE_ELSE_NETWORK);
        //开启文件权限
        ws.setAllowFileAccess(true);
        //设置WebView的js可以打开新的窗口
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        //自动加载图片
        ws.setLoadsImagesAutomatically(true);
        //设置编码形式
        ws.setDefaultTextEncodingName("utf-8");

        // A wide viewport with overview mode lays pages out at their declared width and zooms out
        // to fit the screen. Zoom support lets the user scale afterwards.
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setSupportZoom(true);
        // Loading the url in the same view and returning true keeps link clicks inside this
        // WebView instead of passing them to another app.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);   //加载新的url
                return true;        //返回true，代表事件已处理，事件流到此终止
            }
        });
    }
    @Override
    public void onBackPressed(){
        if (webView.canGoBack()) webView.goBack();
        else finish();
    }
    private void setupExtras(){

    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gywm);
        initTitleView();
        initWebView();
        setupExtras();
    }
}
