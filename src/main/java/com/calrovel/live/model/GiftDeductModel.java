/*
 * Carries one commission row as three strings, uid, shell and gain; the class only exposes
 * getters, so nothing here sets or parses them.
 */
package com.calrovel.live.model;

import java.io.Serializable;

/**
 * Gift commission row of the family agent.
 */
public class GiftDeductModel implements Serializable {

    private String uid;
    private String shell;
    private String gain;

    public String getUid() {
        return uid;
    }

    public String getShell() {
        return shell;
    }

    public String getGain() {
        return gain;
    }
}
