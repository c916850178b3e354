/*
 * Base handler whose hooks are all empty, so subclasses override only the ones they need.
 */
package com.telmevik.web.handle;

public abstract class WebBusinessHandler {

    public void onSuccess(String response) {

    }

    public void onFailure() {

    }

    /**
     * 事件分发
     */
    public void onEvent(Object... obj) {

    }
}
