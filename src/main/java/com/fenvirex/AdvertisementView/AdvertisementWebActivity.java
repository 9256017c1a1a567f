/*
 * Shows an ad page in a WebView with JavaScript enabled, loading the url that AdvertisementView
 * passes as the "url" intent extra. The title bar's left button closes the activity. The back key
 * first steps back through the WebView's history. Links followed inside the page load in the same
 * WebView.
 */
package com.fenvirex.AdvertisementView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvirex.AppResources;
import com.fenvirex.LMTitleView.LMTitleView;

/**
 * 用于显示广告的网页
 */
public class AdvertisementWebActivity extends Activity {

    LMTitleView titleView;
    private WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(AppResources.Layout.advertisement_web_activity);
        titleView = (LMTitleView) this.findViewById(AppResources.Id.lMTitleView);
        titleView.setLeftTextViewName("返回");
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        webView = (WebView) this.findViewById(AppResources.Id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        Log.e("AdvertisementWebActivity", "加载网址:" + url);
        // A missing extra leaves url null, and it is passed to loadUrl as it is.
        webView.loadUrl(url);
        // The client is set after the first load is started and handles link navigation from then
        // on.
        webView.setWebViewClient(new LoadUrlWebViewClient());
        // Turns off the overscroll effect at the page edges.
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed only while the WebView has history; otherwise default key handling
        // runs, which normally closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            //返回键退回
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class LoadUrlWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the url here and returning true keeps every followed link inside this
            // WebView instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }

}
