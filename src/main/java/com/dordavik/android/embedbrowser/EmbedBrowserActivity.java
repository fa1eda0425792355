package com.dordavik.android.embedbrowser;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows the ad's landing page, the URL it is started with, in a WebView. */
public class EmbedBrowserActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // getDataString is null when the activity is started without a data URI.
        webView.loadUrl(getIntent().getDataString());
    }
}
