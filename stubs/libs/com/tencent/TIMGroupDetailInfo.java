/*
 * A small in-process replacement for the Tencent IM SDK (the old com.tencent.TIM* API); not a
 * network client. What is known about an IM group: its id and its notification text.
 */
package com.tencent;

public class TIMGroupDetailInfo {

    private final String groupId;
    private final String groupNotification;

    TIMGroupDetailInfo(String groupId, String groupNotification) {
        this.groupId = groupId;
        this.groupNotification = groupNotification;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupNotification() {
        return groupNotification;
    }
}
