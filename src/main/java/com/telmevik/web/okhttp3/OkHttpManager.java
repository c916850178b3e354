/*
 * Sends HTTP requests for HttpManager through OkHttp: query-string GETs and form POSTs in request
 * and requestBusiness, a JSON POST in send, a multipart upload, and a markdown message in
 * sendMessage. Two lazily built clients with 60-second connect and read timeouts are kept:
 * defaultClient, and authClient, whose interceptor adds AUTHORIZECODE, LID and User-Agent headers;
 * getClient picks between them by testing two strings with isChinese. Every call is enqueued
 * asynchronously, so callbacks run on an OkHttp dispatcher thread rather than on the caller's
 * thread. In all but sendMessage, a successful body goes to onSuccess, and an IOException goes to
 * onFailure as a map holding the Call and the exception.
 */
package com.telmevik.web.okhttp3;

import android.util.Log;

import com.telmevik.web.HttpManager;
import com.telmevik.web.callback.HttpCallback;
import com.telmevik.web.handle.HttpBusinessCallback;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpManager extends HttpManager {
    /**
     * Media type of the JSON bodies posted by send and sendMessage.
     */
    private static final MediaType jsonType = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType markdownType = MediaType.parse("text/x-markdown; charset=utf-8");
    /**
     * Media type given to the uploaded file part in upload, whatever the file's real format is.
     */
    private static final MediaType imageType = MediaType.parse("image/jpeg; charset=utf-8");
    /**
     * Built on first use by getDefaultClient and shared by request and by getClient whenever no
     * headers are to be added.
     */
    OkHttpClient defaultClient;
    /**
     * Built by getClient on the first call that needs headers; later calls reuse the same
     * instance.
     */
    OkHttpClient authClient;
    /**
     * Endpoint that sendMessage posts to.
     */
    private String webhookUrl = "https://oapi.dingtalk.com/robot/send?access_token=YOUR_ACCESS_TOKEN";
    /**
     * Set as the User-Agent header by the interceptor in getClient.
     */
    private String userAgent;

    public OkHttpManager(String userAgent) {
        this.userAgent = userAgent;
    }


    private void prepare() {

    }

    @Override
    public void request(int method, final String cgi, Map<String, String> args, final HttpCallback callback) {
        // Returns without any callback when cgi is null or empty or args is null, so the caller
        // gets neither onSuccess nor onFailure.
        if (cgi == null || cgi.equals("") || args == null)
            return;
        prepare();
        OkHttpClient client = getDefaultClient();
        Request request;
        // Method 0 sends a GET with args in the query string; any other value sends a POST with
        // args as a form body.
        if (method == 0) {
            String url = buildRequestUrl(0, cgi, args);
            request = new Request.Builder()
                    .url(url)
                    .build();
        } else {
            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : args.entrySet()) {
                formBodyBuilder.add(entry.getKey(), entry.getValue());
            }
            FormBody formBody = formBodyBuilder.build();
            // Passed 0 only so that the args are logged in query form; the returned URL is
            // discarded and the POST goes to the bare cgi.
            buildRequestUrl(0, cgi, args);
            request = new Request.Builder()
                    .url(cgi)
                    .post(formBody)
                    .build();
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // An I/O failure reaches the callback as a map with the Call under "key_call" and
                // the IOException under "key_exception".
                Map<String, Object> exceptionArgs = new HashMap<>();
                exceptionArgs.put("key_call", call);
                exceptionArgs.put("key_exception", e);
                if (callback != null) callback.onFailure(exceptionArgs);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only 2xx responses reach the callback; any other status calls neither method.
                // The body is read fully into a string, and it can be read only once.
                if (response.isSuccessful()) {
                    String rsp = response.body().string();
                    logDebug(logTag, cgi, rsp);
                    if (callback != null) callback.onSuccess(rsp);
                }
            }
        });
    }

    @Override
    public void requestBusiness(int method, final String cgi, Map<String, String> args, final String authCode, final String lid, final HttpBusinessCallback callback) {
        if (cgi == null || cgi.equals("") || args == null)
            return;
        prepare();
        // Chooses between the plain client and the header-adding client; see getClient.
        OkHttpClient client = getClient(lid, authCode);
        Request request;
        if (method == 0) {
            String url = buildRequestUrl(0, cgi, args);
            request = new Request.Builder()
                    .url(url)
                    .build();
        } else {
            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : args.entrySet()) {
                formBodyBuilder.add(entry.getKey(), entry.getValue());
            }
            FormBody formBody = formBodyBuilder.build();
            buildRequestUrl(0, cgi, args);
            request = new Request.Builder()
                    .url(cgi)
                    .post(formBody)
                    .build();
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Map<String, Object> exceptionArgs = new HashMap<>();
                exceptionArgs.put("key_call", call);
                exceptionArgs.put("key_exception", e);
                // The failure is also logged at debug level before the callback runs.
                Log.d("x.j:", e.toString());
                Log.d("x.j:", call.toString());
                if (callback != null) callback.onFailure(exceptionArgs);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx response is only logged with its status code and cgi; the callback is
                // not notified.
                if (response.isSuccessful()) {
                    String rsp = response.body().string();
                    if (callback != null) callback.onSuccess(rsp);
                    logDebug(logTag, cgi, rsp);
                } else {
                    Log.d("x.j:", response.code() + "-->" + cgi);
                }
            }
        });
    }

    /**
     * 发出请求api始终以json格式交互
     *
     * @param api  请求地址
     * @param args 请求参数
     * @return 请求的字符串字面数值
     */
    @Override
    public String send(final String api, Map<String, String> args, String authCode, String langCode, final HttpBusinessCallback callback) {
        prepare();
        OkHttpClient client = getClient(langCode, authCode);
        // encodeJson returns JSONObject.toString(), so content is never null and the request below
        // is always built; an empty map yields "{}".
        String content = encodeJson(args);
        RequestBody body;
        Request request = null;
        if (content != null) {
            body = RequestBody.create(jsonType, content);
            request = new Request.Builder()
                    .url(api)
                    .post(body)
                    .build();
            // Called only to log the args as a query string; the URL itself is unused.
            buildRequestUrl(0, api, args);
        }

        // Exceptions thrown while enqueuing are printed, not rethrown, and the JSON body is still
        // returned.
        try {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Map<String, Object> exceptionArgs = new HashMap<>();
                    exceptionArgs.put("key_call", call);
                    exceptionArgs.put("key_exception", e);
                    if (callback != null) callback.onFailure(exceptionArgs);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String rsp = response.body().string();
                        if (callback != null) callback.onSuccess(rsp);
                        logDebug(logTag, api, rsp);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the JSON body that was sent, not the server's reply; the reply arrives later
        // through callback.
        return content;
    }

    @Override
    public void sendMessage(String content) {
        prepare();
        // A new client is built on each call, and neither cached client is used.
        OkHttpClient client = createJsonClient();
        // A HashMap gives no fixed key order in the resulting JSON.
        Map<String, String> args = new HashMap<>();
        args.put("msgtype", "markdown");
        // The markdown value is itself JSON text stored as a plain string, so encodeJson escapes
        // it as a string value rather than nesting an object. For example, content hi yields
        // "markdown":" {\"title\":...,\"text\":\"hi\"}".
        args.put("markdown", " {\"title\":\"皇冠直播\",\"text\":" + "\"" + content + "\"}");
        String encodeStr = encodeJson(args);
        RequestBody requestBody = null;
        if (encodeStr != null) {
            requestBody = RequestBody.create(jsonType, encodeStr);
            Request request = new Request.Builder()
                    .url(webhookUrl)
                    .post(requestBody)
                    .build();
            client.newCall(request)
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Map<String, Object> exceptionArgs = new HashMap<>();
                            exceptionArgs.put("key_call", call);
                            exceptionArgs.put("key_exception", e);
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            // A successful reply is written to the error log; failures and other
                            // status codes are not reported anywhere.
                            if (response.isSuccessful()) {
                                try {
                                    String rsp = response.body().string();
                                    logError("x.j", rsp);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Sets a JSON Content-Type header on every request through an interceptor, with 60-second
     * connect and read timeouts.
     */
    private static OkHttpClient createJsonClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(60, TimeUnit.SECONDS)//设置读取超时时间
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain
                                .request()
                                .newBuilder()
                                .addHeader("Content-Type", "application/json; charset=utf-8")
                                .build();
                        return chain.proceed(request);
                    }
                })
                .build();
    }

    /**
     * Copies args into a JSONObject and skips any entry whose key or value is null. On the first
     * JSONException it stops and returns the entries added so far. An empty map gives "{}".
     */
    private String encodeJson(Map<String, String> args) {
        String encodeStr;
        JSONObject object = new JSONObject();
        boolean florExp = false;
        for (Map.Entry<String, String> entry : args.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (key == null || value == null) {
                continue;
            }
            try {
                object.put(key, value);
            } catch (JSONException e) {
                florExp = true;
                e.printStackTrace();
            }
            if (florExp) break;
        }
        encodeStr = object.toString();
        return encodeStr;
    }

    @Override
    public void upload(final String cgi, String fileProperty, String fileValuePath, Map<String, String> args, String authCode, String lid, final HttpBusinessCallback callback) {
        File img;
        // A null or empty path leaves img null, so no file part is sent.
        if (fileValuePath != null && !fileValuePath.isEmpty()) {
            img = new File(fileValuePath);
        } else {
            img = null;
        }
        // Multipart form body in which each arg becomes a text part, in map iteration order.
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
        multipartBodyBuilder.setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : args.entrySet()) {
            multipartBodyBuilder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        // Called only for logging; the result is unused.
        buildRequestUrl(0, cgi, args);
        // The file part is added only when the file exists and fileProperty is non-empty. It goes
        // after all text fields, under the file's own name, with the JPEG media type.
        if (img != null && img.exists() && fileProperty != null && !"".equals(fileProperty)) {
            multipartBodyBuilder.addFormDataPart(fileProperty, img.getName(), RequestBody.create(imageType, img));
        }
        MultipartBody multipartBody = multipartBodyBuilder.build();
        final Request request = new Request.Builder()
                .url(cgi)
                .post(multipartBody)
                .build();
        // The client is chosen only after the body is built; see getClient for the headers it may
        // add.
        OkHttpClient client = getClient(lid, authCode);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Map<String, Object> exceptionArgs = new HashMap<>();
                exceptionArgs.put("key_call", call);
                exceptionArgs.put("key_exception", e);
                if (callback != null) callback.onFailure(exceptionArgs);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Non-2xx responses call neither callback method.
                if (response.isSuccessful()) {
                    String rsp = response.body().string();
                    if (callback != null) callback.onSuccess(rsp);
                }
            }
        });
    }

    /**
     * Built on first use with 60-second connect and read timeouts, then reused by all later calls.
     */
    private OkHttpClient getDefaultClient() {
        if (defaultClient == null) {
            defaultClient = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)//设置连接超时时间
                    .readTimeout(60, TimeUnit.SECONDS)//设置读取超时时间
                    .build();
        }
        return defaultClient;
    }

    /**
     * Returns the plain default client when both strings pass isChinese, for example two empty
     * strings. Otherwise it returns authClient, building it on first use with an interceptor that
     * adds AUTHORIZECODE and LID headers from this call's arguments and replaces User-Agent with
     * userAgent.
     */
    private OkHttpClient getClient(final String authCode, final String lid) {
        if (isChinese(authCode) && isChinese(lid)) {
            return getDefaultClient();
        } else {
            if (authClient == null) {
                authClient = new OkHttpClient.Builder()
                        .connectTimeout(60, TimeUnit.SECONDS)//设置连接超时时间
                        .readTimeout(60, TimeUnit.SECONDS)//设置读取超时时间
                        .addInterceptor(new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                Request request = chain
                                        .request()
                                        .newBuilder()
                                        .addHeader("AUTHORIZECODE", authCode)
                                        .addHeader("LID", lid)
                                        .header("User-Agent", OkHttpManager.this.userAgent)
                                        .build();
                                return chain.proceed(request);
                            }
                        })
                        .build();
            }
            return authClient;
        }


    }

    /**
     * Returns true only when every char lies between U+4E00 inclusive and U+9FA5 exclusive. An
     * empty string returns true because the loop never runs. For example, "中文" gives true, while
     * "a中" returns false at index 0.
     */
    public static boolean isChinese(String str) {
        for (int i = 0; i < str.length(); i++) {
            char charLocal = str.charAt(i);
            if (charLocal < '\u4E00' || charLocal >= '\u9FA5') {
                return false;
            }
        }
        return true;
    }

}
