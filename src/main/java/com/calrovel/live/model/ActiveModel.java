/*
 * Read-only holder of the popup's three strings; with no setters, a key missing from the reply
 * leaves its field null.
 */
package com.calrovel.live.model;

import java.io.Serializable;

/**
 * One-time activity popup from /q101/oncemsg: a non-null url opens the dialog, img is its picture.
 */
public class ActiveModel implements Serializable {

    private String img;
    private String url;
    private String title;

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
