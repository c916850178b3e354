/*
 * A gift event built in place by makeGiftAnimationModel, which copies the gift, the sender and the
 * buy reply into flat fields. It returns this so the model can be serialized or queued in one
 * expression. Afterwards only uid, animatorType and mAddTime have setters, while img and data are
 * public. Both builders share one body; the host variant only passes a null othersName.
 */
package com.calrovel.live.model;

import com.calrovel.live.db.model.UserInfoDBModel;

import java.io.Serializable;

/**
 * A sent gift as shown by the gift animations; its JSON is the content of group command 257.
 * price is the gift price, giftAmount the count of this send and giftCount the running combo;
 * cid 2 plays the full-screen animation; othersName is the receiver's name, null when the host
 * receives; uid is the sender; data is the buy reply (remaining coins, prize multiplier).
 * animatorType and mAddTime are set by AnimationFactory while it queues the gift.
 */
public class GiftAnimationModel implements Serializable {

    private String id;
    private String name;
    public String img;
    private String svga;
    private int cid;
    private int price;
    private String charge_assign;
    private int giftAmount;
    private int giftCount;
    private int random;
    private String othersName;
    private String uid;
    private String userName;
    private String userIconUrl;
    private int level;
    private String vipLevel;
    private int animatorType;
    private long mAddTime;
    /**
     * Public, and set only from the builder's data argument, so it is null when the caller passes
     * no reply.
     */
    public DataBean data;

    /**
     * Fills this model for a gift sent to the host and returns it.
     *
     * @param data      the buy reply
     * @param gift      the gift sent
     * @param user      the sender
     * @param count     the count of this send
     * @param giftCount the combo count so far
     * @param random    the random tier drawn at the start of the combo
     */
    public GiftAnimationModel makeGiftAnimationModel(DataBean data, GiftModel gift, UserInfoDBModel user, String count, int giftCount, int random) {
        // Passes null as othersName, which marks the host as the receiver.
        return makeGiftAnimationModel(data, gift, null, user, count, giftCount, random);
    }

    /**
     * Fills this model for a gift sent to othersName and returns it.
     */
    public GiftAnimationModel makeGiftAnimationModel(DataBean data, GiftModel gift, String othersName, UserInfoDBModel user, String count, int giftCount, int random) {
        this.data = data;
        this.id = gift.getId();
        this.name = gift.getName();
        this.img = gift.getImg();
        this.svga = gift.getSvga();
        // cid, price and count arrive as strings and are parsed here. A non-numeric value throws
        // NumberFormatException after data, id, name, img and svga are already set. Example: count
        // "10" gives giftAmount 10.
        this.cid = Integer.valueOf(gift.getCid());
        this.price = Integer.valueOf(gift.getPrice());
        this.charge_assign = gift.getCharge_assign();
        this.giftAmount = Integer.valueOf(count);
        // giftCount and random are copied unchanged; this method does not add to the combo, so the
        // caller passes the running total.
        this.giftCount = giftCount;
        this.random = random;
        this.othersName = othersName;
        // user must be non-null. Its strings and ints are copied as values, so reassigning user's
        // fields later does not reach this model.
        this.uid = user.uid;
        this.userName = user.nickname;
        this.userIconUrl = user.avatar;
        this.level = user.level;
        this.vipLevel = user.vip_level;
        return this;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getSvga() {
        return svga;
    }

    public int getCid() {
        return cid;
    }

    public int getPrice() {
        return price;
    }

    public String getCharge_assign() {
        return charge_assign;
    }

    public int getGiftAmount() {
        return giftAmount;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public String getOthersName() {
        return othersName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIconUrl() {
        return userIconUrl;
    }

    public int getLevel() {
        return level;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public int getAnimatorType() {
        return animatorType;
    }

    public void setAnimatorType(int animatorType) {
        this.animatorType = animatorType;
    }

    public long getmAddTime() {
        return mAddTime;
    }

    public void setmAddTime(long mAddTime) {
        this.mAddTime = mAddTime;
    }

    /**
     * Reply of a gift purchase (/q100/buygrab or the socket roomMsg): the sender's remaining coins
     * and the prize multiplier as a numeric string.
     */
    public static class DataBean implements Serializable {

        /**
         * Both values are strings; parse mutil before using it as a number, so "2" becomes a
         * multiplier of 2.
         */
        private String remainCoins;
        private String mutil;

        public String getRemainCoins() {
            return remainCoins;
        }

        public String getMutil() {
            return mutil;
        }
    }
}
