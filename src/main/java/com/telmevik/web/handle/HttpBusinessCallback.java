package com.telmevik.web.handle;

import com.telmevik.web.callback.HttpCallback;

import java.util.Map;

/**
 * Description: http请求的默认回调
 */

public class HttpBusinessCallback implements HttpCallback {
    /**
     * Nothing shown assigns handler, so every call below does nothing while it stays null.
     */
    private WebBusinessHandler businessHandler;

    @Override
    public void onFailure(Map<String, ?> responseException) {
        if (businessHandler != null) businessHandler.onFailure();
    }

    @Override
    public void onSuccess(String response) {
        // The handler is notified with the response, whether or not it is null.
        if (businessHandler != null) businessHandler.onSuccess(response);
    }

    public void dispatch(Object... obj) {
        if (businessHandler != null) businessHandler.onEvent(obj);
    }

}
