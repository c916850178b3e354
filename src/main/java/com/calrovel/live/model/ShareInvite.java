/*
 * Read-only share payload of four strings, text, title, picture address and link; nothing here
 * checks that the link or picture address is well formed.
 */
package com.calrovel.live.model;

import java.io.Serializable;

/**
 * Invitation to share: text, title, picture and link.
 */
public class ShareInvite implements Serializable {

    private String content;
    private String title;
    private String avatar;
    private String link;

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLink() {
        return link;
    }
}
