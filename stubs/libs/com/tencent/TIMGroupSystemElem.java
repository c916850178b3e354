/*
 * A small in-process replacement for the Tencent IM SDK (the old com.tencent.TIM* API); not a
 * network client. The notice the members of a group get when its owner deletes it (the only group
 * system event here).
 */
package com.tencent;

public class TIMGroupSystemElem extends TIMElem {

    private final String groupId;

    TIMGroupSystemElem(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.GroupSystem;
    }

    public String getGroupId() {
        return groupId;
    }
}
