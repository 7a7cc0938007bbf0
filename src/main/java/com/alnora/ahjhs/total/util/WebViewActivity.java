/*
 * Opens the page from the "url" extra in a full-screen WebView built in code, with JavaScript on.
 * A plain WebViewClient keeps followed links inside this view.
 */
package com.alnora.ahjhs.total.util;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alnora.ahjhs.total.MyActivity;

/**
 * Shows the web page given by the "url" extra (for example a banner link). Links open inside the
 * page; the back key goes back through the page history first. Without a url the screen closes.
 */
public class WebViewActivity extends MyActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent() == null ? null : getIntent().getStringExtra("url");
        // Leaving here means webView stays null, which is why onBackPressed and onDestroy test it.
        if (url == null || url.isEmpty()) {
            finish();
            return;
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // destroy releases the WebView. Clearing the field keeps a later back press from
            // touching the destroyed view.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
