/*
 * Read-only row used for both the follow list and the fan list, so both screens read the same four
 * fields; a missing key stays null.
 */
package com.calrovel.live.model;

import java.io.Serializable;

/**
 * A followed user or a fan (/q100/myconcern, /q100/myfans).
 */
public class CpncernModel implements Serializable {

    private String uid;
    private String nickname;
    private String avatar;
    private String sign;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSign() {
        return sign;
    }
}
