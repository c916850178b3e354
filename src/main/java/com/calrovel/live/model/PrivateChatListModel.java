/*
 * A conversation or message held in public mutable fields, ordered by time so that
 * Collections.sort puts the newest first.
 */
package com.calrovel.live.model;

import java.io.Serializable;

/**
 * A private chat conversation (or one of its messages): the peer's id, name and picture, the last
 * message text, its time, whether it was read and the unread count. Passed to the chat screen as
 * an Intent extra. Sorting puts the newest message first.
 */
public class PrivateChatListModel implements Serializable, Comparable<PrivateChatListModel> {

    public String peer;
    public String userName;
    public String faceUrl;
    public String message;
    public long time;
    public boolean isRead;
    public long unreadMessageNum;

    @Override
    public int compareTo(PrivateChatListModel other) {
        // Arguments are reversed: this.time 100 against other.time 200 gives a positive result,
        // placing this after other, so larger times come first.
        return Long.compare(other.time, time);
    }
}
