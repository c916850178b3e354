/*
 * A small in-process replacement for the Tencent IM SDK (the old com.tencent.TIM* API); not a
 * network client. A message: its elements, and once sent, its sender, id, time and conversation.
 * Each receiver gets its own copy, with its own read mark, in its own conversation.
 */
package com.tencent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class TIMMessage {

    private static final AtomicLong lastId = new AtomicLong();

    private final List<TIMElem> elements;
    private String sender;
    private String msgId = "";
    private long timestamp;
    private TIMConversation conversation;
    private boolean self;
    private boolean read;

    public TIMMessage() {
        elements = new ArrayList<>();
    }

    private TIMMessage(TIMMessage sent) {
        // The receiver's copy shares the sender's element list, so an element added to one copy
        // shows in every copy. In the SDK, each received message is built on its own.
        elements = sent.elements;
        sender = sent.sender;
        msgId = sent.msgId;
        timestamp = sent.timestamp;
    }

    public void addElement(TIMElem elem) {
        elements.add(elem);
    }

    public TIMElem getElement(int i) {
        return elements.get(i);
    }

    public int getElementCount() {
        return elements.size();
    }

    public String getMsgId() {
        return msgId;
    }

    public String getSender() {
        return sender;
    }

    public TIMUserProfile getSenderProfile() {
        return TIMManager.profileOf(sender);
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    /**
     * The sender's own messages count as read.
     */
    public boolean isRead() {
        return self || read;
    }

    /**
     * Seconds since 1970.
     */
    public long timestamp() {
        return timestamp;
    }

    /**
     * Deletes this message from its conversation.
     */
    public boolean remove() {
        synchronized (TIMManager.LOCK) {
            return conversation != null && conversation.messages.remove(this);
        }
    }

    /**
     * Stamps this message as sent by sender into conversation.
     */
    void sent(String sender, TIMConversation conversation) {
        this.sender = sender;
        this.conversation = conversation;
        msgId = String.valueOf(lastId.incrementAndGet());
        timestamp = System.currentTimeMillis() / 1000;
        self = true;
    }

    /**
     * The receiver's copy of this sent message, kept in the receiver's conversation.
     */
    TIMMessage copyFor(TIMConversation conversation) {
        TIMMessage copy = new TIMMessage(this);
        copy.conversation = conversation;
        return copy;
    }

    void markRead() {
        read = true;
    }
}
