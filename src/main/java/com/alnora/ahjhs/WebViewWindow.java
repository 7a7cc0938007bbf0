/*
 * Hosts a single WebView, built in code as the whole content view, and loads the page named in the
 * Intent with JavaScript on. Back walks the page history before it closes the screen, and the
 * WebView is destroyed with the activity.
 */
package com.alnora.ahjhs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows one web page. Extras: "title" (String, window title) and "url" (String, page to load).
 * Opened for the non-audio complex items of a spot (NewModuleCityActivity and the map's bottom
 * sheet).
 */
public class WebViewWindow extends AppCompatActivity {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URL = "url";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        String url = getIntent().getStringExtra(EXTRA_URL);
        // Without a title the activity keeps its default label.
        if (title != null) {
            setTitle(title);
        }

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this window, not in another browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        // A missing or empty url leaves a blank page.
        if (url != null && url.length() > 0) {
            webView.loadUrl(url);
        }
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
            webView.destroy();
            // Cleared so the null check in the back handler covers calls after destruction.
            webView = null;
        }
        super.onDestroy();
    }
}
