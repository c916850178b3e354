/*
 * A small in-process replacement for the Tencent IM SDK (the old com.tencent.TIM* API); not a
 * network client. Kind of a conversation: one to one, an IM group, or the site-wide notices.
 */
package com.tencent;

public enum TIMConversationType {
    C2C,
    Group,
    /** Notices sent to every signed-in user; the receivers keep them under the peer "". */
    System
}
