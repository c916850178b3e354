/*
 * A read-only body shared by two notice kinds. Sender fields sit at the top level and the banner
 * text in contents, which is null when the body has no contents object.
 */
package com.calrovel.live.model;

import java.io.Serializable;

/**
 * Fish group or treasure notice (normal_fishGroup / normal_geocaching body).
 */
public class FishGroupModel implements Serializable {

    private String uid;
    private String nickname;
    private String avatar;
    /**
     * An int, so a missing level reads 0.
     */
    private int level;
    private ContentsBean contents;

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

    public ContentsBean getContents() {
        return contents;
    }

    /**
     * announce is the banner text.
     */
    public static class ContentsBean implements Serializable {

        private String announce;

        public String getAnnounce() {
            return announce;
        }
    }
}
