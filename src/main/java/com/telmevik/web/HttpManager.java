package com.telmevik.web;

import android.util.Log;

import com.telmevik.web.callback.HttpCallback;
import com.telmevik.web.handle.HttpBusinessCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 抽象的http库封装
 */
public abstract class HttpManager {
    protected boolean logEnabled = true;
    protected final String logTag = HttpManager.class.getName() + "x.j";

    /**
     * 发出请求api始终以json格式交互
     *
     * @param api  请求地址
     * @param args 请求参数
     * @return 请求的字符串字面数值
     */
    public String send(String api, Map<String, String> args, String authCode, String lid, HttpBusinessCallback callback) {
        return null;
    }

    /**
     * 普通http请求
     *
     * @param method   提交方式  get或者post
     * @param cgi      请求地址
     * @param args     请求参数
     * @param callback 回调
     */
    public abstract void request(int method, String cgi, Map<String, String> args, HttpCallback callback);

    /**
     * 带授权的http请求
     *
     * @param method   提交方式  get或者post
     * @param cgi      请求地址
     * @param args     请求参数
     * @param callback 回调
     */
    public abstract void requestBusiness(int method, String cgi, Map<String, String> args, String authrizeCode, String lid, HttpBusinessCallback callback);

    /**
     * 带授权的文件上传
     *
     * @param cgi           请求地址
     * @param fileProperty  文件字段名
     * @param fileValuePath 文件路径
     * @param args          请求参数
     * @param callback      回调
     */
    public abstract void upload(String cgi, String fileProperty, String fileValuePath, Map<String, String> args, String authrizeCode, String lid,
                                HttpBusinessCallback callback);

    public abstract void sendMessage(String content);

    /**
     * Only method 0 appends a query string; any other method returns cgi unchanged. Example:
     * method 0, cgi "/a", args {x=1, y=2} gives "/a?x=1&y=2", in the map's iteration order. The
     * result is logged at error level whenever logging is on.
     */
    protected String buildRequestUrl(int method, String cgi, Map<String, String> args) {
        String url = cgi;
        if (method == 0 && args != null) {
            url = url + "?" + encodeParams(args);
        }
        logError(logTag, url);
        return url;
    }

    /**
     * Keys and values are URL-encoded as UTF-8 before joining. A null or empty map yields "",
     * so the caller still appends a bare "?".
     */
    private String encodeParams(Map<String, String> args) {
        String encodeStr = "";
        if (args != null && !args.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : args.entrySet()) {
                sb.append(urlEncode(entry.getKey()));
                sb.append('=');
                sb.append(urlEncode(entry.getValue()));
                sb.append('&');
            }
            encodeStr = sb.toString();
            logError(logTag, encodeStr);
            // The map is non-empty here, so at least one '&' exists. This drops the trailing one
            // added by the loop.
            encodeStr = encodeStr.substring(0, encodeStr.length() - 1);
        }
        return encodeStr;
    }

    private static String urlEncode(String s) {
        try {
            return URLEncoder.encode(String.valueOf(s), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(s);
        }
    }

    protected void logError(String logTag, String msg) {
        if (logEnabled) Log.e(logTag, msg);
    }

    protected void logDebug(String logTag, String cgi, String msg) {
        // The tag is the log tag with the request address appended.
        if (logEnabled) Log.d(logTag + cgi, msg);
    }
}
