/*
 * Callback that delivers group information to its caller as a string.
 */
package com.calrovel.live.funaction;

public interface GetGropInfoCallback {
    void onGroupInfo(String str);
}
