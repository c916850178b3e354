/*
 * One read-only page of blocked users plus the cursor pair, which a caller sends back to fetch the
 * next page.
 */
package com.calrovel.live.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the blacklist: inx and seq are the cursor for the next page.
 */
public class BlackListModel implements Serializable {

    private int inx;
    /**
     * seq is a long while inx is an int, so seq can hold values beyond the int range.
     */
    private long seq;
    /**
     * Null when the reply has no list key.
     */
    private List<ListBean> list;

    public int getInx() {
        return inx;
    }

    public long getSeq() {
        return seq;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * A blocked user; sex "2" is female.
     */
    public static class ListBean implements Serializable {

        private String uid;
        private String nickname;
        private String avatar;
        private int level;
        /**
         * A string, so compare it with "2" using equals, not ==.
         */
        private String sex;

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

        public String getSex() {
            return sex;
        }
    }
}
