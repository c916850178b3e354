/*
 * Read-only holder of one world comment: the sender's identity, the text, and, for vip-car
 * notices, the target room and the credited amount.
 */
package com.calrovel.live.model;

import java.io.Serializable;

/**
 * World bullet comment (normal_broadcast / normal_viphonor notice body). agent_id is the room the
 * vip car drives into and shell the amount credited to that host.
 */
public class AllDanmuModel implements Serializable {

    private String uid;
    private String nickname;
    private String avatar;
    /**
     * level is an int, 0 when the key is missing.
     */
    private int level;
    private String contents;
    private String agent_id;
    /**
     * Kept as a string, so a caller parses it before doing arithmetic.
     */
    private String shell;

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

    public String getContents() {
        return contents;
    }

    public String getAgent_id() {
        return agent_id;
    }

    public String getShell() {
        return shell;
    }
}
