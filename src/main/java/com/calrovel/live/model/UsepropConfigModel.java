/*
 * Serializable holder of four public String fields read and written directly, with no accessors.
 */
package com.calrovel.live.model;

import java.io.Serializable;

public class UsepropConfigModel implements Serializable {
    public String barrage;
    public String transfer;
    public String broadcast;

    public String remainCoins;//剩余鱼丸
}
