/*
 * A small in-process replacement for the Tencent IM SDK (the old com.tencent.TIM* API); not a
 * network client. Receives the messages that arrive for the signed-in user.
 */
package com.tencent;

import java.util.List;

public interface TIMMessageListener {

    /**
     * Returning true stops the message from reaching the listeners added after this one.
     */
    boolean onNewMessages(List<TIMMessage> messages);
}
