package com.calrovel.live.model;

import java.io.Serializable;

/**
 * Search result (/q100/search, /q100/searchintlis); avroom is the user's room, null for a
 * user without one and with an empty rid when not live.
 */
public class SearchModel implements Serializable {

    private String uid;
    private String nickname;
    private String avatar;
    private String fans;
    private int level;
    private boolean follow;
    private LiveModel avroom;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getFans() {
        return fans;
    }

    public int getLevel() {
        return level;
    }

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public LiveModel getAvroom() {
        return avroom;
    }
}
