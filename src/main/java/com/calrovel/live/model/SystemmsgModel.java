/*
 * Read-only notice with the same fields as SystemNavModel except pubtime, which is a long and can
 * go straight into new Date(pubtime).
 */
package com.calrovel.live.model;

import java.io.Serializable;

/**
 * Official notice (/q100/systemmsg); pubtime is in milliseconds.
 */
public class SystemmsgModel implements Serializable {

    private String title;
    private String href;
    private long pubtime;

    public String getTitle() {
        return title;
    }

    public String getHref() {
        return href;
    }

    public long getPubtime() {
        return pubtime;
    }
}
