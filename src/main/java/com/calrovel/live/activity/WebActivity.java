/*
 * Reads the page description from the intent, sets up the WebView, its progress bar and its title,
 * and loads the URL as extended by buildUrl. The page talks back through AppInterface, whose calls
 * move to the main thread before they set a result or close the screen. Back walks the page
 * history first, and onDestroy tears down the WebView before the base class cleans up.
 */
package com.calrovel.live.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.application.App;
import com.calrovel.live.model.WebTransportModel;

/**
 * Shows a web page (recharge, nobility purchase, banners, rules…) described by the
 * WebTransportModel under "msgBanner". The page learns who is asking from the query parameters uid
 * and token, plus agentId and vipLevel when the caller set them. A page opened for a result ends
 * through appInterface.onResult(integral), which returns result code 2 with the "integral" extra;
 * appInterface.close() just closes it.
 */
public class WebActivity extends BaseActivity {

    /**
     * Protected so subclasses can add listeners after this onCreate; it is looked up before the
     * model check, so it is set even when the screen closes early.
     */
    protected WebView webView;
    private TextView titleText;
    private ProgressBar progressBar;
    private WebTransportModel model;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        webView = (WebView) findViewById(R.id.web_view);
        titleText = (TextView) findViewById(R.id.web_title);
        progressBar = (ProgressBar) findViewById(R.id.web_progress);
        findViewById(R.id.web_back).setOnClickListener(this);

        model = (WebTransportModel) getIntent().getSerializableExtra("msgBanner");
        if (model == null || model.url == null || model.url.isEmpty()) {
            // finish() does not end onCreate, so the return is what stops setup for a page with
            // nothing to load.
            finish();
            return;
        }
        if (model.title != null) {
            titleText.setText(model.title);
        }

        // JavaScript must be enabled for the page to reach appInterface; wide viewport plus
        // overview mode fits the page to the screen width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.addJavascriptInterface(new AppInterface(), "appInterface");
        // A plain WebViewClient keeps link clicks inside this WebView instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides once loading reaches 100 and shows again when a new load reports
                // less.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The caller's title wins; the page's own title only fills an empty one.
                if (model.title == null || model.title.isEmpty()) {
                    titleText.setText(title);
                }
            }
        });
        webView.loadUrl(buildUrl());
    }

    private String buildUrl() {
        // Keeps the caller's URL and its existing query and appends each parameter encoded: a URL
        // ending in ?a=1 becomes ?a=1&uid=…&token=…, followed by agentId and vipLevel when they
        // are set.
        Uri.Builder builder = Uri.parse(model.url).buildUpon();
        // Without a signed-in user, neither uid nor token is added.
        if (App.currentUser != null) {
            builder.appendQueryParameter("uid", App.currentUser.uid);
            builder.appendQueryParameter("token", App.currentUser.token);
        }
        if (model.agentId != null) {
            builder.appendQueryParameter("agentId", model.agentId);
        }
        if (model.vipLevel != null) {
            builder.appendQueryParameter("vipLevel", model.vipLevel);
        }
        return builder.build().toString();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.web_back) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps back through the page's own history before it closes the page.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // destroy is called before super.onDestroy, and the null field keeps onKeyDown away from
        // the destroyed view.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    private class AppInterface {
        @JavascriptInterface
        public void onResult(final String integral) {
            // JavascriptInterface methods run on a WebView background thread, so setting the
            // result and finishing are posted to the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent data = new Intent();
                    data.putExtra("integral", integral);
                    // setResult must come before finish for the caller to receive code 2 with
                    // integral.
                    setResult(2, data);
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void close() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }
}
