/*
 * Read-only version info; compare code with the installed version code only after
 * Integer.parseInt, because "10" is less than "9" as text.
 */
package com.calrovel.live.model;

import java.io.Serializable;

/**
 * App version (/live/version): code is the version code as a numeric string, url the apk and
 * destxt the release notes.
 */
public class UpDataModel implements Serializable {

    private String code;
    private String url;
    private String destxt;

    public String getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }

    public String getDestxt() {
        return destxt;
    }
}
