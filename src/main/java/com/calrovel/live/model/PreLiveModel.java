/*
 * Tells whether a profile's host is live and, if so, carries the room data. avroom_id is tested
 * first; liveData is then read field by field into a LiveModel. All fields are read-only and mix
 * ints, a long, strings and a list.
 */
package com.calrovel.live.model;

import java.io.Serializable;
import java.util.List;

/**
 * Live state of a profile's host (/live/prelive): avroom_id above 0 means live.
 */
public class PreLiveModel implements Serializable {

    /**
     * An int defaulting to 0, so a missing value reads as not live.
     */
    private int avroom_id;
    private LiveDataBean liveData;

    public int getAvroom_id() {
        return avroom_id;
    }

    public LiveDataBean getLiveData() {
        return liveData;
    }

    /**
     * The host's room, copied into a LiveModel.
     */
    public static class LiveDataBean implements Serializable {

        private String title;
        private int admireCount;
        private String cover;
        /**
         * Held as a long while admireCount is an int, so keep the wider type when copying into a
         * LiveModel.
         */
        private long watchCount;
        private String createTime;
        private int level;
        private String room_password;
        private String family;
        private String accumulatePoints;
        /**
         * List of stream addresses that may be null or empty, so check it before taking element 0.
         */
        private List<String> steamurl;
        private String pre;

        public String getTitle() {
            return title;
        }

        public int getAdmireCount() {
            return admireCount;
        }

        public String getCover() {
            return cover;
        }

        public long getWatchCount() {
            return watchCount;
        }

        public String getCreateTime() {
            return createTime;
        }

        public int getLevel() {
            return level;
        }

        public String getRoom_password() {
            return room_password;
        }

        public String getFamily() {
            return family;
        }

        public String getAccumulatePoints() {
            return accumulatePoints;
        }

        public List<String> getSteamurl() {
            return steamurl;
        }

        public String getPre() {
            return pre;
        }
    }
}
