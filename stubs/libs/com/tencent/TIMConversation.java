/*
 * A small in-process replacement for the Tencent IM SDK (the old com.tencent.TIM* API); not a
 * network client. One user's conversation with a peer (a user, a group, or the notices), with its
 * messages in memory, oldest first.
 */
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {

    /** The user this conversation belongs to; null for one asked for while signed out. */
    final String owner;
    private final TIMConversationType type;
    private final String peer;
    final List<TIMMessage> messages = new ArrayList<>();

    TIMConversation(String owner, TIMConversationType type, String peer) {
        this.owner = owner;
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    /**
     * Messages from others that have not been marked read.
     */
    public long getUnreadMessageNum() {
        synchronized (TIMManager.LOCK) {
            long count = 0;
            for (TIMMessage message : messages) {
                if (!message.isRead()) {
                    count++;
                }
            }
            return count;
        }
    }

    /**
     * Marks every message of this conversation read.
     */
    public void setReadMessage() {
        synchronized (TIMManager.LOCK) {
            for (TIMMessage message : messages) {
                message.markRead();
            }
        }
    }

    /**
     * The newest count messages, newest first.
     */
    public List<TIMMessage> getLastMsgs(long count) {
        synchronized (TIMManager.LOCK) {
            return newestFirst(messages.size(), count);
        }
    }

    /**
     * Up to count messages older than lastMsg (or the newest ones when lastMsg is null), newest
     * first.
     */
    public void getMessage(int count, TIMMessage lastMsg, TIMValueCallBack<List<TIMMessage>> callBack) {
        List<TIMMessage> result;
        synchronized (TIMManager.LOCK) {
            int end = lastMsg == null ? messages.size() : messages.indexOf(lastMsg);
            result = newestFirst(end < 0 ? messages.size() : end, count);
        }
        TIMManager.success(callBack, result);
    }

    public void sendMessage(TIMMessage message, TIMValueCallBack<TIMMessage> callBack) {
        TIMManager.send(this, message, callBack);
    }

    private List<TIMMessage> newestFirst(int end, long count) {
        List<TIMMessage> result = new ArrayList<>();
        for (int i = end - 1; i >= 0 && result.size() < count; i--) {
            result.add(messages.get(i));
        }
        return result;
    }

    long lastTime() {
        return messages.isEmpty() ? 0 : messages.get(messages.size() - 1).timestamp();
    }
}
