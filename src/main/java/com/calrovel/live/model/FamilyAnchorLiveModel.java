/*
 * Read-only host row. Example: timeSpan "3661" is 1 hour, 1 minute and 1 second.
 */
package com.calrovel.live.model;

import java.io.Serializable;

/**
 * Family host row: live time in seconds as a numeric string.
 */
public class FamilyAnchorLiveModel implements Serializable {

    private String uid;
    private String nickname;
    private String timeSpan;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTimeSpan() {
        return timeSpan;
    }
}
