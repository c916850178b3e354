/*
 * A mutable comment with public fields and setters. Danmaku fills it from a user in one call, and
 * the copy constructor takes a snapshot so a queued comment no longer follows its source.
 */
package com.calrovel.live.model;

import com.calrovel.live.db.model.UserInfoDBModel;

import java.io.Serializable;

/**
 * A bullet comment. Sent as JSON in group command 258 and built from the world notices; type 0
 * is a room comment, any other value a site-wide one.
 */
public class DanmakuEntity implements Serializable {

    public String msg;
    public String nickName;
    public String headPic;
    public int level;
    public String userId;
    public int type;

    /**
     * Fields stay null or 0 until Danmaku or the setters fill them.
     */
    public DanmakuEntity() {
    }

    /**
     * Copy, so the queued comment does not change with the one it was made from.
     */
    public DanmakuEntity(DanmakuEntity entity) {
        // All six fields are strings or ints, so this field-by-field copy shares nothing mutable.
        // A new field must be added here too, or copies will lose it.
        this.msg = entity.msg;
        this.nickName = entity.nickName;
        this.headPic = entity.headPic;
        this.level = entity.level;
        this.userId = entity.userId;
        this.type = entity.type;
    }

    /**
     * Fills this comment with the sender's name, picture, level and id, the text and the type,
     * and returns it.
     */
    public DanmakuEntity Danmaku(UserInfoDBModel user, String msg, int type) {
        // The text comes from the argument, not from user, so one user object serves any text;
        // user must be non-null.
        this.msg = msg;
        this.nickName = user.nickname;
        this.headPic = user.avatar;
        this.level = user.level;
        this.userId = user.uid;
        this.type = type;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * A setter exists but no getter; readers use the public userId field directly.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
