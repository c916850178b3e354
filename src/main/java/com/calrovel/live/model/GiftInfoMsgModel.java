/*
 * Holds one entry of the gift ticker in mutable fields, all of them text except type, so callers
 * build entries through the setters and read them through the getters. Nothing is parsed or
 * checked here, and every String field stays null until it is set.
 */
package com.calrovel.live.model;

import java.io.Serializable;

/**
 * Line of the gift ticker in a room. type 1 big prize, 2 lucky prize, otherwise an ordinary
 * gift; multiple is the prize multiplier as a numeric string.
 */
public class GiftInfoMsgModel implements Serializable {

    private String senderName;
    private String receiveName;
    private String giftName;
    private String giftCount;
    /**
     * Kept as text, so callers must parse it themselves and cope with a null or non-numeric value
     * before showing a multiplier.
     */
    private String multiple;
    private String cid;
    /**
     * Defaults to 0 when never set, which falls into the ordinary-gift case because only 1 and 2
     * are special.
     */
    private int type;

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getReceiveName() {
        return receiveName;
    }

    public void setReceiveName(String receiveName) {
        this.receiveName = receiveName;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(String giftCount) {
        this.giftCount = giftCount;
    }

    public String getMultiple() {
        return multiple;
    }

    public void setMultiple(String multiple) {
        this.multiple = multiple;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
