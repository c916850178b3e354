/*
 * Read-only notice row; pubtime is text here, so parse it with Long.parseLong before passing it to
 * a Date or formatter.
 */
package com.calrovel.live.model;

import java.io.Serializable;

/**
 * System message (/q100/systemmsg); pubtime is milliseconds as a numeric string.
 */
public class SystemNavModel implements Serializable {

    private String title;
    private String href;
    private String pubtime;

    public String getTitle() {
        return title;
    }

    public String getHref() {
        return href;
    }

    public String getPubtime() {
        return pubtime;
    }
}
