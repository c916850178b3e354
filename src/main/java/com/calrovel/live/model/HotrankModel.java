/*
 * Describes a room's place in the hot ranking. current holds the room's own rank, charm value,
 * rocket end and four score pairs, while last and next use a slimmer type with only a charm value
 * and a rocket flag. Every value is read-only and, except that flag, kept as text.
 */
package com.calrovel.live.model;

import java.io.Serializable;

/**
 * Hot rank of a room: the current entry and the ones just above (last) and below (next).
 */
public class HotrankModel implements Serializable {

    private CurrentBean current;
    private NeighbourBean last;
    private NeighbourBean next;

    public CurrentBean getCurrent() {
        return current;
    }

    public NeighbourBean getLast() {
        return last;
    }

    public NeighbourBean getNext() {
        return next;
    }

    /**
     * inx is the rank; expire_time the end of the rocket in Unix seconds ("" when none). hlz, rqz, mxz
     * and hrz each hold "detail,points".
     */
    public static class CurrentBean implements Serializable {

        private String inx;
        private String charm_val;
        /**
         * Text rather than a number: check for "" before parsing, then compare it with
         * System.currentTimeMillis() / 1000, since that call returns milliseconds.
         */
        private String expire_time;
        /**
         * Split on the comma: "abc,120" gives detail "abc" and points "120"; a value without a
         * comma yields a single part, so check the length before reading index 1.
         */
        private String hlz;
        private String rqz;
        private String mxz;
        private String hrz;

        public String getInx() {
            return inx;
        }

        public String getCharm_val() {
            return charm_val;
        }

        public String getExpire_time() {
            return expire_time;
        }

        public String getHlz() {
            return hlz;
        }

        public String getRqz() {
            return rqz;
        }

        public String getMxz() {
            return mxz;
        }

        public String getHrz() {
            return hrz;
        }
    }

    /**
     * The entry above (last) or below (next): charm_val "0" means there is none; expire_time tells
     * whether it has a rocket.
     */
    public static class NeighbourBean implements Serializable {

        /**
         * Compare as text or after parsing; "0" marks an empty slot above or below.
         */
        private String charm_val;
        /**
         * Named like CurrentBean's expire_time but a boolean here: true means the neighbour has a
         * rocket, not a time.
         */
        private boolean expire_time;

        public String getCharm_val() {
            return charm_val;
        }

        public boolean isExpire_time() {
            return expire_time;
        }
    }
}
