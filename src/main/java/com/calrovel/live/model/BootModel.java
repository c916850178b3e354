/*
 * Read-only splash advert with the same three fields as BannerModel but only Serializable, so it
 * cannot be passed with putParcelable.
 */
package com.calrovel.live.model;

import java.io.Serializable;

/**
 * Splash advert from the boot config: picture, link and title.
 */
public class BootModel implements Serializable {

    private String img;
    private String href;
    private String title;

    public String getImg() {
        return img;
    }

    public String getHref() {
        return href;
    }

    public String getTitle() {
        return title;
    }
}
