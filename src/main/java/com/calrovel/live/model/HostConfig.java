/*
 * Two server addresses held as read-only strings; nothing here validates them or adds a scheme or
 * port.
 */
package com.calrovel.live.model;

import java.io.Serializable;

/**
 * Host config: huangguan is the API base address and hgsocket the socket host.
 */
public class HostConfig implements Serializable {

    private String huangguan;
    private String hgsocket;

    public String getHuangguan() {
        return huangguan;
    }

    public String getHgsocket() {
        return hgsocket;
    }
}
