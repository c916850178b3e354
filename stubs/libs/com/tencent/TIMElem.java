/*
 * A small in-process replacement for the Tencent IM SDK (the old com.tencent.TIM* API); not a
 * network client. One part of a message.
 */
package com.tencent;

public abstract class TIMElem {

    public abstract TIMElemType getType();
}
