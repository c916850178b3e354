/*
 * Read-only host row; times is a count kept as a string, so "0" and a missing key, which gives
 * null, differ.
 */
package com.calrovel.live.model;

import java.io.Serializable;

/**
 * Family host row: times shared in the chosen period.
 */
public class FamilyAnchorShareModel implements Serializable {

    private String uid;
    private String nickname;
    private String times;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTimes() {
        return times;
    }
}
