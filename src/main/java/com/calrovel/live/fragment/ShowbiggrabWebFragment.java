/*
 * Runs one web animation per showBiggrab call. The view starts hidden; showBiggrab shows it and
 * loads the gift page. Three paths then lead to the single finished() step: the page's bridge
 * call, a main-frame load error, or a missing view. All three reach finished() on the main thread,
 * where it hides and blanks the view and then notifies the CallBack. The WebView exists only
 * between onCreateView and onDestroyView and is null outside that span.
 */
package com.calrovel.live.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calrovel.live.R;
import com.calrovel.live.application.AppConfig;

/**
 * Transparent web layer over the room that plays a big gift's H5 animation, for gifts that have no
 * SVGA file. The page calls appInterface.onFinished() when it is done; the layer then hides and
 * tells its CallBack.
 */
public class ShowbiggrabWebFragment extends Fragment {

    /**
     * Null before onCreateView and after onDestroyView; showBiggrab, finished and the bridge each
     * check it before use.
     */
    private WebView webView;
    /**
     * Optional listener; finished() skips it when null, so a play that ends before setCallBack
     * reports nothing.
     */
    private CallBack callBack;

    /**
     * A concrete class with an empty onFinished, so a caller subclasses it and overrides only that
     * method.
     */
    public static class CallBack {
        public void onFinished() {
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_showbiggrab_web, container, false);
        webView = (WebView) rootView.findViewById(R.id.biggrab_web);
        // JavaScript must be on for the page to run the animation and reach appInterface.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // 0 is fully transparent ARGB, so the room stays visible around and behind the animation.
        webView.setBackgroundColor(0);
        // Page scripts see an AppInterface instance as window.appInterface, and only its
        // @JavascriptInterface method is callable.
        webView.addJavascriptInterface(new AppInterface(), "appInterface");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // A page that cannot load would hold the gift queue; it counts as finished.
                if (request.isForMainFrame()) {
                    finished();
                }
            }
        });
        // GONE until showBiggrab, so the idle layer neither draws nor takes touches.
        webView.setVisibility(View.GONE);
        return rootView;
    }

    /**
     * Plays the animation of gift giftId.
     */
    public void showBiggrab(String giftId) {
        if (webView == null) {
            // Without a view nothing can play; the caller sets the callback right after this
            // call, so finishing is posted.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    finished();
                }
            });
            return;
        }
        // Shown before loading so the page's first frames are visible. Example: giftId "12" loads
        // AppConfig.baseUrl + "/webview/biggrab?id=12".
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(AppConfig.baseUrl + "/webview/biggrab?id=" + giftId);
    }

    /**
     * Single end point of a play. It hides the view and replaces the page with about:blank, so
     * page scripts stop and the next load starts from an empty page. Only then does it notify the
     * callback.
     */
    private void finished() {
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.loadUrl("about:blank");
        }
        if (callBack != null) {
            callBack.onFinished();
        }
    }

    /**
     * The bridge method is called on a WebView background thread, not the main thread, so it only
     * queues the real work.
     */
    private class AppInterface {
        @JavascriptInterface
        public void onFinished() {
            if (webView != null) {
                // post runs finished() on the main thread, where view calls are allowed.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        finished();
                    }
                });
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // destroy releases the WebView. Nulling the field makes later showBiggrab calls take the
        // posted path and bridge calls return without work.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
