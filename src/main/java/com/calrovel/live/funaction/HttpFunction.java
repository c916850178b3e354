/*
 * Thin wrapper that forwards get, business, upload and send calls to one OkHttpManager built with
 * the app's user agent, and checks response codes against successCode.
 */
package com.calrovel.live.funaction;

import com.calrovel.live.application.AppConfig;
import com.telmevik.web.HttpManager;
import com.telmevik.web.handle.HttpBusinessCallback;
import com.telmevik.web.okhttp3.OkHttpManager;

import java.util.Map;

public class HttpFunction {
    public static int successCode = 200;
    private HttpManager httpManager = new OkHttpManager(AppConfig.userAgent);

    public void cancelRequest(String tag) {
        this.httpManager.sendMessage(tag);
    }

    public void get(String url, Map<String, String> map, HttpBusinessCallback callback) {
        // get and requestWithMode pass 0 as the first argument while uploadWithMode passes 1, so
        // that argument is what separates them in the manager.
        this.httpManager.request(0, url, map, callback);
    }

    public void requestWithMode(String url, Map<String, String> map, String tag, String mode, HttpBusinessCallback callback) {
        this.httpManager.requestBusiness(0, url, map, tag, mode, callback);
    }

    public void uploadWithMode(String url, Map<String, String> map, String tag, String mode, HttpBusinessCallback callback) {
        this.httpManager.requestBusiness(1, url, map, tag, mode, callback);
    }

    public void post(String url, Map<String, String> map, String tag, String mode, HttpBusinessCallback callback) {
        this.httpManager.send(url, map, tag, mode, callback);
    }

    protected void request(String method, String tag, String mode, Map<String, String> map, String paramKey, String paramValue, HttpBusinessCallback callback) {
        this.httpManager.upload(method, paramKey, paramValue, map, tag, mode, callback);
    }

    public static boolean isSuccessCode(String code) {
        // Compares the text form of successCode, so "200" matches but "0200", " 200" or null do
        // not; since successCode is a public static field, changing it changes this check for
        // every caller.
        return (successCode+"").equals(code);
    }
}
