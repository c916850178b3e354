/*
 * Callback that receives a single JSON message string as its result.
 */
package com.calrovel.live.funaction;

public interface AdapterCallBack {
    void onResult(String JsonMsg);
}
