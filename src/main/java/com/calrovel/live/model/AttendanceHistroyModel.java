/*
 * Read-only sign-in history. date stays a yyyy-MM-dd string, so comparing it with today means
 * formatting today the same way.
 */
package com.calrovel.live.model;

import java.io.Serializable;
import java.util.List;

/**
 * Sign-in history (/q100/newSignLog): date of the last sign-in (yyyy-MM-dd), the coins of the
 * seven days and the current streak.
 */
public class AttendanceHistroyModel implements Serializable {

    private String date;
    private List<String> coin_list;
    private int num;

    public String getDate() {
        return date;
    }

    public List<String> getCoin_list() {
        return coin_list;
    }

    public int getNum() {
        return num;
    }
}
