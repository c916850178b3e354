/*
 * A suggested host with read-only identity fields and one mutable flag the client flips.
 */
package com.calrovel.live.model;

import java.io.Serializable;

/**
 * Recommended host to follow; choice is the selection made on the client.
 */
public class NewFollowModel implements Serializable {

    private String uid;
    private String nickname;
    private String avatar;
    /**
     * Starts false and is the only field written here, through setChoice, to track the user's
     * selection.
     */
    private boolean choice;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isChoice() {
        return choice;
    }

    public void setChoice(boolean choice) {
        this.choice = choice;
    }
}
