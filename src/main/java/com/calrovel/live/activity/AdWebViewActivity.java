/*
 * Extends the web page screen so that any download the page starts goes to whatever app handles a
 * view intent for that URL, rather than being fetched inside the WebView.
 */
package com.calrovel.live.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.DownloadListener;

/**
 * A WebActivity for the home list's advertisement entries: what the ad page offers for download
 * (usually an app) is handed to the system, which downloads and installs it.
 */
public class AdWebViewActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // webView is null only when the layout lacks the view; then no listener is set.
        if (webView == null) {
            return;
        }
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {
                    // Only the URL is used; if no app can open it, the exception is printed and
                    // the download is dropped.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
