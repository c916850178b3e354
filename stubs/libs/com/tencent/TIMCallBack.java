/*
 * A small in-process replacement for the Tencent IM SDK (the old com.tencent.TIM* API); not a
 * network client. Result of an IM call that returns no value.
 */
package com.tencent;

public interface TIMCallBack {

    void onError(int code, String desc);

    void onSuccess();
}
