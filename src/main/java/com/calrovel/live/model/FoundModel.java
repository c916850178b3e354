/*
 * Server fields are read-only, and type alone has a setter, so a new object reads 0 (installed)
 * until the client assigns its state.
 */
package com.calrovel.live.model;

import java.io.Serializable;

/**
 * Recommended app (/q101/thirdapps). type is set on the client: 0 installed, 1 downloaded,
 * 2 to download.
 */
public class FoundModel implements Serializable {

    private String aid;
    private String title;
    private String desctxt;
    private String icon;
    private String packagename;
    private String linkurl;
    private int type;

    public String getAid() {
        return aid;
    }

    public String getTitle() {
        return title;
    }

    public String getDesctxt() {
        return desctxt;
    }

    public String getIcon() {
        return icon;
    }

    public String getPackagename() {
        return packagename;
    }

    public String getLinkurl() {
        return linkurl;
    }

    public int getType() {
        return type;
    }

    /**
     * The only mutable field; set it again when the app's state changes, or the row keeps showing
     * the old state.
     */
    public void setType(int type) {
        this.type = type;
    }
}
