/*
 * Serializable result of starting a live session: coin and level counters, a room id, a list of
 * stream URL strings and several string fields, with getters and setters only. No serialVersionUID
 * is declared, so one is derived from the class shape, and changing the members makes earlier
 * serialized copies unreadable.
 */
package com.calrovel.live.model;

import java.io.Serializable;
import java.util.List;

public class StartLiveModel implements Serializable {
    private int countGainCoins;
    private int rid;
    /**
     * Java serialization of this object succeeds only if the List implementation assigned here is
     * itself Serializable.
     */
    private List<String> steamurl;
    private String xanchor;
    /**
     * A long rather than an int, unlike the other numeric fields in this class.
     */
    private long expireDoubleLevel;
    private String pushres;
    private String vip_level;



    public long getExpireDoubleLevel() {
        return expireDoubleLevel;
    }

    public void setExpireDoubleLevel(long expireDoubleLevel) {
        this.expireDoubleLevel = expireDoubleLevel;
    }

    public List<String> getSteamurl() {
        return steamurl;
    }

    public void setSteamurl(List<String> steamurl) {
        this.steamurl = steamurl;
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public String getPushres() {
        return pushres;
    }

    public void setPushres(String pushres) {
        this.pushres = pushres;
    }

    public int getCountGainCoins() {
        return countGainCoins;
    }

    public void setCountGainCoins(int countGainCoins) {
        this.countGainCoins = countGainCoins;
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
}
