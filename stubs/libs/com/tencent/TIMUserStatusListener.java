/*
 * A small in-process replacement for the Tencent IM SDK (the old com.tencent.TIM* API); not a
 * network client. Told when the same identifier signs in on another TIMManager, which signs this
 * one out.
 */
package com.tencent;

public interface TIMUserStatusListener {

    void onForceOffline();
}
