/*
 * Serializable profile of a user, holding identity strings, counters kept as strings, two boolean
 * flags and an optional nested medals bean. All members are plain getters and setters with no
 * validation, so a field the source never supplied stays null, 0 or false. Java serialization
 * writes the whole graph, including the nested bean.
 */
package com.calrovel.live.model;

import java.io.Serializable;

public class UinfoModel implements Serializable {
    private String agent_id;
    private String avatar;
    private String rename;
    private String nickname;
    /**
     * level is an int while vip_level is a String, so the two levels are compared or shown in
     * different ways.
     */
    private int level;
    private String sex;
    private String sign;
    /**
     * Defaults to false when never set, so an absent value reads the same as an explicit false.
     */
    private boolean myconcern;
    /**
     * gain, give, concern and fans are held as Strings, not numbers, so any sum or comparison
     * needs parsing first.
     */
    private String gain;
    private String give;
    private String concern;
    private String fans;
    private String xanchor;
    private String vip_level;
    private boolean ismanager;
    /**
     * MedalsBean implements Serializable, so Java serialization of this object also covers
     * medals when it is non-null.
     */
    private MedalsBean medals;

    public String getAgent_id() {
        return agent_id;
    }

    public void setAgent_id(String agent_id) {
        this.agent_id = agent_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRename() {
        return rename;
    }

    public void setRename(String rename) {
        this.rename = rename;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public boolean isMyconcern() {
        return myconcern;
    }

    public void setMyconcern(boolean myconcern) {
        this.myconcern = myconcern;
    }

    public String getGain() {
        return gain;
    }

    public void setGain(String gain) {
        this.gain = gain;
    }

    public String getGive() {
        return give;
    }

    public void setGive(String give) {
        this.give = give;
    }

    public String getConcern() {
        return concern;
    }

    public void setConcern(String concern) {
        this.concern = concern;
    }

    public String getFans() {
        return fans;
    }

    public void setFans(String fans) {
        this.fans = fans;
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

    /**
     * The getter keeps the field name after the is prefix, giving isIsmanager; tools that map
     * properties by getter name see the property as "ismanager".
     */
    public boolean isIsmanager() {
        return ismanager;
    }

    public void setIsmanager(boolean ismanager) {
        this.ismanager = ismanager;
    }

    public MedalsBean getMedals() {
        return medals;
    }

    /**
     * Accepts null; getMedals then returns null, and callers must check before reading img, medals
     * or onimg.
     */
    public void setMedals(MedalsBean medals) {
        this.medals = medals;
    }

    /**
     * Plain bean with three string fields. It is serialized along with its parent's medals
     * reference.
     */
    public static class MedalsBean implements Serializable {
        private String img;
        /**
         * Shares the name medals with the parent's field that holds this bean, so getMedals on the
         * parent returns the bean and getMedals on the bean returns this string.
         */
        private String medals;
        private String onimg;

        public String getOnimg() {
            return onimg;
        }

        public void setOnimg(String onimg) {
            this.onimg = onimg;
        }

        public String getMedals() {
            return medals;
        }

        public void setMedals(String medals) {
            this.medals = medals;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }
    }
}
