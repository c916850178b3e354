/*
 * Holds one member entry, made of an id, an avatar, two role strings, three boolean flags and an
 * integer onTop value, for Java serialization. It has only accessors and a toString.
 */
package com.calrovel.live.model;

import java.io.Serializable;

public class MamberModel implements Serializable {

    private String uid;
    private String avatar;
    private String xanchor;
    private String vip_level;
    /**
     * This boolean is read through getMy_agent, which uses a get prefix rather than is.
     */
    private boolean my_agent;
    /**
     * onTop is an int and defaults to 0 when unset.
     */
    private int onTop;
    private boolean ismanager;
    /**
     * Its accessors are isNewAgent and setNewAgent, and toString does not print it.
     */
    private boolean isNewAgent;


    public boolean isNewAgent() {
        return isNewAgent;
    }

    public void setNewAgent(boolean newAgent) {
        isNewAgent = newAgent;
    }

    public boolean getMy_agent() {
        return my_agent;
    }

    public void setMy_agent(boolean my_agent) {
        this.my_agent = my_agent;
    }

    public int getOnTop() {
        return onTop;
    }

    public void setOnTop(int onTop) {
        this.onTop = onTop;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getXanchor() {
        return xanchor;
    }

    public void setXanchor(String xanchor) {
        this.xanchor = xanchor;
    }

    public String getVip_level() {
        return vip_level;
    }

    public void setVip_level(String vip_level) {
        this.vip_level = vip_level;
    }

    public boolean isIsmanager() {
        return ismanager;
    }

    public void setIsmanager(boolean ismanager) {
        this.ismanager = ismanager;
    }

    @Override
    public String toString() {
        // my_agent is printed inside quotes, as 'true' or 'false', even though it is a boolean.
        return "MamberModel{" +
                "uid='" + uid + '\'' +
                ", avatar='" + avatar + '\'' +
                ", xanchor='" + xanchor + '\'' +
                ", vip_level='" + vip_level + '\'' +
                ", my_agent='" + my_agent + '\'' +
                ", onTop=" + onTop +
                ", ismanager=" + ismanager +
                '}';
    }
}
