/*
 * Holds a user's balances as strings for Java serialization: coin, shell, cash and two cash-out
 * values, each with a plain getter and setter.
 */
package com.calrovel.live.model;

import java.io.Serializable;

public class MyCapitalModel implements Serializable {

    private String coin;
    private String shell;
    private String cash;
    /**
     * cashout and cashOuted are separate fields despite their similar names. All amounts are
     * strings, so callers must parse them before doing arithmetic.
     */
    private String cashout;
    private String cashOuted;

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public String getShell() {
        return shell;
    }

    public void setShell(String shell) {
        this.shell = shell;
    }

    public String getCashout() {
        return cashout;
    }

    public void setCashout(String cashout) {
        this.cashout = cashout;
    }

    public String getCash() {
        return cash;
    }

    public void setCash(String cash) {
        this.cash = cash;
    }

    public String getCashOuted() {
        return cashOuted;
    }

    public void setCashOuted(String cashOuted) {
        this.cashOuted = cashOuted;
    }
}
