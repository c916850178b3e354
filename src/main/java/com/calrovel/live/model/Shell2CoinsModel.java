/*
 * Serializable holder for account amounts: cash, cashouted and coin are longs with plain getters
 * and setters, so no arithmetic or range checks happen here.
 */
package com.calrovel.live.model;

import java.io.Serializable;

public class Shell2CoinsModel implements Serializable {
    private long cash;
    private long cashouted;
    private long coin;
    /**
     * Unlike the other three amounts, shell is kept as a String, so callers must parse it before
     * doing any numeric work.
     */
    private String shell;

    public long getCoin() {
        return coin;
    }

    public void setCoin(long coin) {
        this.coin = coin;
    }

    public String getShell() {
        return shell;
    }

    public void setShell(String shell) {
        this.shell = shell;
    }

    public long getCash() {
        return cash;
    }

    public void setCash(long cash) {
        this.cash = cash;
    }

    public long getCashouted() {
        return cashouted;
    }

    public void setCashouted(long cashouted) {
        this.cashouted = cashouted;
    }
}
