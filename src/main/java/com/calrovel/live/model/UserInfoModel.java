/*
 * Holds one user's profile as returned by several endpoints, so fields absent from a given reply
 * stay null, 0 or false. Most fields are read-only; only cellphone and myconcern have setters,
 * letting the client update the phone number and follow state locally. The type parameter sets the
 * element type of the invester list and has no other effect.
 */
package com.calrovel.live.model;

import java.io.Serializable;
import java.util.List;

/**
 * A user's profile (/q100/uinfo, /q100/settingcenter, /q100/homepage). uid is numeric. authStatus
 * is "1" rejected, "2" in review, "3" not submitted, "4" verified; authName "已认证" means
 * verified. familyname is "" without a family; xanchor "1" marks a host; sex "1" is male. T is the
 * type of the invester list, the top givers shown on the profile page.
 */
public class UserInfoModel<T> implements Serializable {

    /**
     * An int here, while other models keep uid as a String, so convert with String.valueOf before
     * comparing the two.
     */
    private int uid;
    private String nickname;
    private String avatar;
    /**
     * Compare as text: "1" is male, and any other value, null included, is not.
     */
    private String sex;
    private String sign;
    private int level;
    private String vip_level;
    private String concern;
    private String fans;
    private String coin;
    private String shell;
    private String cellphone;
    private String familyname;
    /**
     * Compare as text: "4" is verified, and a null value matches none of the four states.
     */
    private String authStatus;
    private String authName;
    /**
     * Text flag: "1".equals(xanchor) marks a host and gives false for null.
     */
    private String xanchor;
    /**
     * Its getter is named is_agent(), matching the field name rather than the usual isX form.
     */
    private boolean is_agent;
    /**
     * Whether the viewer follows this user; setMyconcern lets the client flip it locally after a
     * follow or unfollow.
     */
    private boolean myconcern;
    private boolean realName;
    /**
     * Null when the reply has no top givers, so check it before iterating.
     */
    private List<T> invester;

    public int getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSex() {
        return sex;
    }

    public String getSign() {
        return sign;
    }

    public int getLevel() {
        return level;
    }

    public String getVip_level() {
        return vip_level;
    }

    public String getConcern() {
        return concern;
    }

    public String getFans() {
        return fans;
    }

    public String getCoin() {
        return coin;
    }

    public String getShell() {
        return shell;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getFamilyname() {
        return familyname;
    }

    public String getAuthStatus() {
        return authStatus;
    }

    public String getAuthName() {
        return authName;
    }

    public String getXanchor() {
        return xanchor;
    }

    public boolean is_agent() {
        return is_agent;
    }

    public boolean isMyconcern() {
        return myconcern;
    }

    public void setMyconcern(boolean myconcern) {
        this.myconcern = myconcern;
    }

    public boolean isRealName() {
        return realName;
    }

    public List<T> getInvester() {
        return invester;
    }

    /**
     * A top giver of the profile's host.
     */
    public static class InvesterBean implements Serializable {

        /**
         * The only field of a top giver: the picture shown in the profile's row of givers.
         */
        private String avatar;

        public String getAvatar() {
            return avatar;
        }
    }
}
