/*
 * Carries the nobility screen's data: the user's own level block, the amount paid so far and the
 * list of levels on sale. The nested beans are read-only and keep every number as a string, so
 * callers parse before comparing or displaying totals.
 */
package com.calrovel.live.model;

import java.io.Serializable;
import java.util.List;

/**
 * Nobility state (/q100/vip_level): own level, paid amount and the levels for sale.
 */
public class NobModel implements Serializable {

    private ViplevelBean viplevel;
    /**
     * Paid amount as text under the name nowmoeny; parse it together with an item's more_recharge
     * to see whether that level is kept.
     */
    private String nowmoeny;
    /**
     * Null when the field was never filled, so check it before iterating.
     */
    private List<ItemsBean> items;

    public ViplevelBean getViplevel() {
        return viplevel;
    }

    public String getNowmoeny() {
        return nowmoeny;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * A level for sale: id is the level, coin the coins given, base_recharge the price and
     * more_recharge the amount that keeps the level.
     */
    public static class ItemsBean implements Serializable {

        private String id;
        private String coin;
        private String base_recharge;
        private String more_recharge;

        public String getId() {
            return id;
        }

        public String getCoin() {
            return coin;
        }

        public String getBase_recharge() {
            return base_recharge;
        }

        public String getMore_recharge() {
            return more_recharge;
        }
    }

    /**
     * Own level as a numeric string, its expiry, and the path of the buy page.
     */
    public static class ViplevelBean implements Serializable {

        /**
         * Numeric string: parse it before comparing, since "10" sorts before "9" as text.
         */
        private String vip_level;
        private String expire_time;
        private String url;

        public String getVip_level() {
            return vip_level;
        }

        public String getExpire_time() {
            return expire_time;
        }

        public String getUrl() {
            return url;
        }
    }
}
