/*
 * Read-only holder parsed from the JSON string in ChatLineModel.msg; inx is an int, so a missing
 * key gives round 0.
 */
package com.calrovel.live.model;

import java.io.Serializable;

/**
 * Fish game start (group command 271, in ChatLineModel.msg): round index, host uid, and the
 * starter's picture and name.
 */
public class FishModel implements Serializable {

    private int inx;
    private String auid;
    private String headImg;
    private String nickName;

    public int getInx() {
        return inx;
    }

    public String getAuid() {
        return auid;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getNickName() {
        return nickName;
    }
}
