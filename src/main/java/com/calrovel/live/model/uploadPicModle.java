/*
 * Read-only reply holding one string, the avatar address returned after an upload.
 */
package com.calrovel.live.model;

import java.io.Serializable;

/**
 * Reply of the avatar upload: the new avatar address.
 */
public class uploadPicModle implements Serializable {

    private String avatar;

    public String getAvatar() {
        return avatar;
    }
}
