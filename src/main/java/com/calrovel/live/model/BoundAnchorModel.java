/*
 * Read-only host row; percentage is a string, so a caller parses it, "30" to 30, before any
 * arithmetic.
 */
package com.calrovel.live.model;

import java.io.Serializable;

/**
 * Host bound to the current agent, with the agent's percentage.
 */
public class BoundAnchorModel implements Serializable {

    private String uid;
    private String nickname;
    private String percentage;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPercentage() {
        return percentage;
    }
}
