/*
 * A mutable row with a setter for every field, so code can copy either a WatchBean or a ShareBean
 * into one shape and show both kinds in one list.
 */
package com.calrovel.live.model;

import java.io.Serializable;

/**
 * One row of the daily task list, built from a watch or share task. cate is "watch" or
 * "share"; status 0 in progress, 1 to claim, 2 claimed; ratio is the progress from 0 to 1.
 */
public class DailyTasksCommonModel implements Serializable {

    private String cate;
    /**
     * A string, as in both source beans, so copying needs no conversion.
     */
    private String coins;
    private String desctxt;
    /**
     * Keeps the source bean's unit: minutes for watch rows, share count for share rows. Read it
     * together with cate.
     */
    private int inx;
    private int status;
    /**
     * A fraction, not a percent: 0.5 is half done, and multiplying by 100 gives the percent label.
     */
    private double ratio;

    public String getCate() {
        return cate;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public String getCoins() {
        return coins;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    public String getDesctxt() {
        return desctxt;
    }

    public void setDesctxt(String desctxt) {
        this.desctxt = desctxt;
    }

    public int getInx() {
        return inx;
    }

    public void setInx(int inx) {
        this.inx = inx;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }
}
