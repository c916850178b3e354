/*
 * Sender fields sit at the top level while the prize detail is nested in ContentsBean, matching
 * the notice body's contents object; both classes are read-only.
 */
package com.calrovel.live.model;

import java.io.Serializable;

/**
 * Big or lucky prize notice (normal_bigGrab / normal_luckGrab body).
 */
public class AllWorldModel implements Serializable {

    private String nickname;
    private String avatar;
    private int level;
    /**
     * Null when the notice body has no contents object, so check it before reading the prize.
     */
    private ContentsBean contents;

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
     * grab is the gift name, grab_img its picture, anchor the receiving host and mutil the prize
     * multiplier.
     */
    public static class ContentsBean implements Serializable {

        private String grab;
        private String grab_img;
        private String anchor;
        /**
         * An int, so a missing key reads as 0 rather than null.
         */
        private int mutil;

        public String getGrab() {
            return grab;
        }

        public String getGrab_img() {
            return grab_img;
        }

        public String getAnchor() {
            return anchor;
        }

        public int getMutil() {
            return mutil;
        }
    }
}
