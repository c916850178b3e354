package com.calrovel.live.model;

import java.io.Serializable;

/**
 * Holds two rank positions and a frequence count as ints, and two difference values as strings,
 * for Java serialization, with plain accessors.
 */
public class RankModel implements Serializable {

    /**
     * The int fields default to 0 when unset, and the string fields default to null, so callers
     * must parse differ_points and differ_coins before using them as numbers.
     */
    private int rank;
    private String differ_points;
    private int luck_rank;
    private String differ_coins;
    private int frequence;

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getDiffer_points() {
        return differ_points;
    }

    public void setDiffer_points(String differ_points) {
        this.differ_points = differ_points;
    }

    public int getLuck_rank() {
        return luck_rank;
    }

    public void setLuck_rank(int luck_rank) {
        this.luck_rank = luck_rank;
    }

    public String getDiffer_coins() {
        return differ_coins;
    }

    public void setDiffer_coins(String differ_coins) {
        this.differ_coins = differ_coins;
    }

    public int getFrequence() {
        return frequence;
    }

    public void setFrequence(int frequence) {
        this.frequence = frequence;
    }
}
