/*
 * Read-only summary; the gains stay strings, and the cover sits inside RecordBean, so a null
 * record leaves no picture to show.
 */
package com.calrovel.live.model;

import java.io.Serializable;

/**
 * Summary after the anchor ends a live (/live/endlive). Passed to EndLiveFragment in a Bundle.
 * todayTimeSpan is seconds as a numeric string.
 */
public class EndLiveModel implements Serializable {

    private RecordBean record;
    /**
     * Example: "5400" is 5400 seconds, that is 1 hour 30 minutes.
     */
    private String todayTimeSpan;
    private String todayGain;
    private String currentLiveGain;

    public RecordBean getRecord() {
        return record;
    }

    public String getTodayTimeSpan() {
        return todayTimeSpan;
    }

    public String getTodayGain() {
        return todayGain;
    }

    public String getCurrentLiveGain() {
        return currentLiveGain;
    }

    /**
     * The ended live; cover is the anchor picture.
     */
    public static class RecordBean implements Serializable {

        private String cover;

        public String getCover() {
            return cover;
        }
    }
}
