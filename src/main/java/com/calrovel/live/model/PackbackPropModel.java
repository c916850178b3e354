/*
 * Read-only backpack entry: id, name, picture and description stay strings, while num is an int
 * that reads 0 if never set, so a missing count and an empty slot look the same.
 */
package com.calrovel.live.model;

import java.io.Serializable;

/**
 * Prop in the backpack (/q101/rucksack): prid is its id, prop its name, num the count held.
 */
public class PackbackPropModel implements Serializable {

    private String prid;
    private String prop;
    private int num;
    private String img;
    private String desctxt;

    public String getPrid() {
        return prid;
    }

    public String getProp() {
        return prop;
    }

    public int getNum() {
        return num;
    }

    public String getImg() {
        return img;
    }

    public String getDesctxt() {
        return desctxt;
    }
}
