/*
 * Read-only notice body: sender fields at the top level, and the banner text plus the target room
 * nested in ContentsBean.
 */
package com.calrovel.live.model;

import java.io.Serializable;

/**
 * Site-wide transfer notice (normal_transfer body).
 */
public class AlltransferModel implements Serializable {

    private String nickname;
    private String avatar;
    private int level;
    /**
     * Null when the body has no contents object.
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
     * show_msg is the banner text; living is the target room as a LiveModel JSON string.
     */
    public static class ContentsBean implements Serializable {

        private String show_msg;
        /**
         * A JSON string, not an object, so a caller must parse it a second time into LiveModel
         * before opening the room.
         */
        private String living;

        public String getShow_msg() {
            return show_msg;
        }

        public String getLiving() {
            return living;
        }
    }
}
