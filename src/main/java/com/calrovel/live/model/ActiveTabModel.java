/*
 * Read-only activity entry; every value, times included, is a string, so times are parsed as
 * numbers before any comparison.
 */
package com.calrovel.live.model;

import java.io.Serializable;

/**
 * Activity column entry (/q101/activecolumn). start_time and end_time are Unix seconds as
 * numeric strings; timespan is the display text.
 */
public class ActiveTabModel implements Serializable {

    private String img;
    private String title;
    private String url;
    private String timespan;
    /**
     * Seconds, not milliseconds: multiply the parsed value by 1000 before handing it to Java's
     * Date.
     */
    private String start_time;
    private String end_time;

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getTimespan() {
        return timespan;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }
}
