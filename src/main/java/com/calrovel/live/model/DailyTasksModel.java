/*
 * A read-only reply with two separate lists. The two beans share coins, desctxt, inx and status;
 * only WatchBean adds the seconds watched, which DailyTasksCommonModel unifies.
 */
package com.calrovel.live.model;

import java.io.Serializable;
import java.util.List;

/**
 * Daily tasks (/q101/dailytask): watch tasks by minutes watched, share tasks by share count.
 */
public class DailyTasksModel implements Serializable {

    /**
     * Either list is null when its key is missing from the reply.
     */
    private List<WatchBean> watch;
    private List<ShareBean> share;

    public List<WatchBean> getWatch() {
        return watch;
    }

    public List<ShareBean> getShare() {
        return share;
    }

    /**
     * inx is the number of shares needed; status as in DailyTasksCommonModel.
     */
    public static class ShareBean implements Serializable {

        private String coins;
        private String desctxt;
        private int inx;
        private int status;

        public String getCoins() {
            return coins;
        }

        public String getDesctxt() {
            return desctxt;
        }

        public int getInx() {
            return inx;
        }

        public int getStatus() {
            return status;
        }
    }

    /**
     * inx is the minutes to watch and have_watch_time the seconds watched so far.
     */
    public static class WatchBean implements Serializable {

        private String coins;
        private String desctxt;
        private int inx;
        private int status;
        /**
         * Seconds while inx is minutes: a 30-minute task is reached at 30 * 60 = 1800 seconds, so
         * compare this with inx * 60.
         */
        private int have_watch_time;

        public String getCoins() {
            return coins;
        }

        public String getDesctxt() {
            return desctxt;
        }

        public int getInx() {
            return inx;
        }

        public int getStatus() {
            return status;
        }

        public int getHave_watch_time() {
            return have_watch_time;
        }
    }
}
