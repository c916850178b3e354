/*
 * Read-only host row; weixin_num is a count kept as a string, parsed before sums or sorting.
 */
package com.calrovel.live.model;

import java.io.Serializable;

/**
 * Family host row: new WeChat contacts in the chosen period.
 */
public class FamilyAnchorNewaccessModel implements Serializable {

    private String uid;
    private String nickname;
    private String weixin_num;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getWeixin_num() {
        return weixin_num;
    }
}
