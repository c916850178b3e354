/*
 * Read-only host row; newfans is a count kept as a string, so sort it after parsing, since "9"
 * sorts after "10" as text.
 */
package com.calrovel.live.model;

import java.io.Serializable;

/**
 * Family host row: new fans in the chosen period.
 */
public class FamilyAnchorFanupModel implements Serializable {

    private String uid;
    private String nickname;
    private String newfans;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getNewfans() {
        return newfans;
    }
}
