/*
 * A mutable chat line with public fields. Both builders go through fill and return this, so
 * building can be chained straight into serialization or sending.
 */
package com.calrovel.live.model;

import com.calrovel.live.db.model.UserInfoDBModel;
import com.calrovel.live.utils.JsonUtil;

import java.io.Serializable;

/**
 * A line of the room chat, also the JSON content of most group commands. userAction is the
 * command (261 enter, 268 VIP entry, ...); msg holds a MsgModel as a JSON string, or for
 * server commands a plain value; isNewAgent is 1 for a new agent.
 */
public class ChatLineModel implements Serializable {

    public int userAction;
    public String userId;
    public String nickName;
    public String headPic;
    public String vipLevel;
    /**
     * Neither builder sets it, so it stays 0 unless the caller assigns it.
     */
    public int isNewAgent;
    public String normal_Msg;
    public String msg;

    /**
     * Makes this the "entered the room" line of the given user and returns it.
     */
    public ChatLineModel setEnterRoomMedel(UserInfoDBModel user) {
        fill(user, 261, "进入了直播间");
        return this;
    }

    /**
     * Makes this the VIP entry line of the given user, whose msg carries the vipLevel that
     * picks the entry animation, and returns it.
     */
    public ChatLineModel setVVipModel(UserInfoDBModel user) {
        fill(user, 268, "");
        return this;
    }

    /**
     * Shared by both builders so the enter and VIP lines carry the same sender fields; user must
     * be non-null because every line reads from it.
     */
    private void fill(UserInfoDBModel user, int action, String text) {
        userAction = action;
        userId = user.uid;
        nickName = user.nickname;
        headPic = user.avatar;
        vipLevel = user.vip_level;
        normal_Msg = text;
        // Builds a MsgModel from the level converted to text, the vip level, the text and the
        // user, and stores its JSON string; the fields above carry the same values flat.
        msg = JsonUtil.getInstance().toJson(new MsgModel(String.valueOf(user.level), user.vip_level, text, user));
    }
}
