/*
 * Read-only cash-out record; date is a long of milliseconds, while money and type are text, so
 * parse money before summing.
 */
package com.calrovel.live.model;

import java.io.Serializable;

/**
 * Cash-out record (/q100/cashoutlog); date is in milliseconds.
 */
public class WithdrawalsModel implements Serializable {

    private long date;
    private String type;
    private String money;

    public long getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public String getMoney() {
        return money;
    }
}
