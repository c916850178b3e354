/*
 * Receives the outcome of an asynchronous HTTP request: either the body text or a failure map.
 */
package com.telmevik.web.callback;

import java.util.Map;

public interface HttpCallback {
    void onSuccess(String response);

    void onFailure(Map<String, ?> responseException);
}
