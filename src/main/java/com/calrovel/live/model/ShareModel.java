/*
 * Serializable holder for a single boolean flag, with a toString that prints it for logging.
 */
package com.calrovel.live.model;

import java.io.Serializable;

public class ShareModel implements Serializable {
    private boolean yaMedals;

    @Override
    public String toString() {
        return "ShareModel{" +
                "yaMedals=" + yaMedals +
                '}';
    }

    public boolean isYaMedals() {
        return yaMedals;
    }

    public void setYaMedals(boolean yaMedals) {
        this.yaMedals = yaMedals;
    }
}
