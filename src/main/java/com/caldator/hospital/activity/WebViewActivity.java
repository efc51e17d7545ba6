/*
 * Shows one fixed web page in a WebView with a back button and puts the page's title into the
 * header as it loads. JavaScript is enabled, the cache is bypassed on every load, and pinch zoom
 * works without on-screen zoom buttons.
 */
package com.caldator.hospital.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldator.hospital.R;
import com.mm.zdy.baselibrary.BaseActivity;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    private ImageView webViewBack;
    private TextView webViewTitle;
    private WebView webView;
    /**
     * The page loaded in onCreate; nothing in this class changes it.
     */
    private String urlString = "http://www.app-site.example/html/privacy.html";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        webViewBack = findViewById(R.id.webViewBack);
        webViewTitle = findViewById(R.id.webViewTitle);
        webView = findViewById(R.id.webView);
        webViewBack.setOnClickListener(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Replaces the header text each time the page reports a title.
                webViewTitle.setText(title);
            }
        });
        // WebView timers are shared by every WebView in the process, so they are resumed here in
        // case an earlier pauseTimers call left them stopped and script on this page would stall.
        webView.resumeTimers();
        webView.loadUrl(urlString);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.webViewBack) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed and the field cleared only once, so a repeated call finds null
        // and does nothing.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
