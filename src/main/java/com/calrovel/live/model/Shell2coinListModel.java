/*
 * One exchange pair kept as two strings; parse both before computing a rate, since no numeric type
 * is used.
 */
package com.calrovel.live.model;

import java.io.Serializable;

/**
 * Exchange offer (/q100/shell2coinList): shell points for coin coins.
 */
public class Shell2coinListModel implements Serializable {

    private String shell;
    private String coin;

    public String getShell() {
        return shell;
    }

    public String getCoin() {
        return coin;
    }
}
