/*
 * A small in-process replacement for the Tencent IM SDK (the old com.tencent.TIM* API); not a
 * network client. The outcome of adding one friend; anyone may message anyone here, so it only
 * names the user.
 */
package com.tencent;

public class TIMFriendResult {

    private final String identifier;

    public TIMFriendResult(String identifier) {
        this.identifier = identifier;
    }
}
