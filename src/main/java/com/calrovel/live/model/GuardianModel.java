/*
 * Read-only guardian ranking row holding identity, display fields, an int level and the amount as
 * text; there are no setters.
 */
package com.calrovel.live.model;

import java.io.Serializable;

/**
 * Guardian ranking row: uid of the guardian (ouid when uid is missing) and amount given.
 */
public class GuardianModel implements Serializable {

    private String uid;
    /**
     * Fallback identity to read when getUid() returns null.
     */
    private String ouid;
    private String nickname;
    private String avatar;
    private int level;
    /**
     * Text, so parse it before sorting or adding amounts.
     */
    private String amount;

    public String getUid() {
        return uid;
    }

    public String getOuid() {
        return ouid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getLevel() {
        return level;
    }

    public String getAmount() {
        return amount;
    }
}
