/*
 * Read-only ranking row; level is an int but numval stays text, so compare values only after
 * parsing, because "900" sorts above "1000" as strings.
 */
package com.calrovel.live.model;

import java.io.Serializable;

/**
 * Ranking row (/q101/chart); numval is the charm or wealth value.
 */
public class RankingListModel implements Serializable {

    private String uid;
    private String nickname;
    private String avatar;
    private int level;
    private String numval;
    private String familyname;

    public String getUid() {
        return uid;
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

    public String getNumval() {
        return numval;
    }

    public String getFamilyname() {
        return familyname;
    }
}
