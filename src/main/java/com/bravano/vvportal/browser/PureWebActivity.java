/*
 * Shows one URL, passed as the url extra by start, in a full-screen WebView with JavaScript
 * enabled.
 */
package com.bravano.vvportal.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 只显示一个网页的界面
 */
public class PureWebActivity extends Activity {

    public static void start(Context context, String url, String tag) {
        Intent intent = new Intent(context, PureWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("tag", tag);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // A WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
