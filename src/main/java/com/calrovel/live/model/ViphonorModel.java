/*
 * Serializable model for VIP and honor data: a nested bean holding lists of VIP tiers and honor
 * tiers, current honor and VIP entries, and two strings, keep and next. Every nested type also
 * implements Serializable, so Java serialization writes the whole tree. The toString methods call
 * each other, so printing the top object prints every nested bean and list element.
 */
package com.calrovel.live.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable model whose nested beans implement Serializable as well.
 */
public class ViphonorModel implements Serializable {
    /**
     * Java serialization of this field works only while ViphonorBean and any list it holds stay
     * Serializable.
     */
    private ViphonorBean viphonor;
    private HonorBeanX honor;
    private VipBeanX vip;
    private String keep;
    private String next;

    /**
     * String concatenation calls toString on each nested bean; a null bean prints as "null"
     * instead of throwing.
     */
    @Override
    public String toString() {
        return "ViphonorModel{" +
                "viphonor=" + viphonor +
                ", honor=" + honor +
                ", vip=" + vip +
                ", keep='" + keep + '\'' +
                ", next='" + next + '\'' +
                '}';
    }

    public ViphonorBean getViphonor() {
        return viphonor;
    }

    public void setViphonor(ViphonorBean viphonor) {
        this.viphonor = viphonor;
    }

    public HonorBeanX getHonor() {
        return honor;
    }

    public void setHonor(HonorBeanX honor) {
        this.honor = honor;
    }

    public VipBeanX getVip() {
        return vip;
    }

    public void setVip(VipBeanX vip) {
        this.vip = vip;
    }

    public String getKeep() {
        return keep;
    }

    public void setKeep(String keep) {
        this.keep = keep;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    /**
     * Holds the two tier lists; its toString relies on the lists' own toString, which calls
     * VipBean.toString and HonorBean.toString on every element.
     */
    public static class ViphonorBean implements Serializable {
        private List<VipBean> vip;
        private List<HonorBean> honor;

        @Override
        public String toString() {
            return "ViphonorBean{" +
                    "vip=" + vip +
                    ", honor=" + honor +
                    '}';
        }

        public List<VipBean> getVip() {
            return vip;
        }

        public void setVip(List<VipBean> vip) {
            this.vip = vip;
        }

        public List<HonorBean> getHonor() {
            return honor;
        }

        public void setHonor(List<HonorBean> honor) {
            this.honor = honor;
        }

        /**
         * One VIP tier with a level, an honor value and three prices for different periods; all
         * are Strings, so prices need parsing before arithmetic.
         */
        public static class VipBean implements Serializable {
            private String level;
            private String honor;
            private String quarterly_price;
            private String semi_annually_price;
            private String annually_price;

            @Override
            public String toString() {
                // Each value is wrapped in single quotes, so a null field prints as 'null'.
                return "VipBean{" +
                        "level='" + level + '\'' +
                        ", honor='" + honor + '\'' +
                        ", quarterly_price='" + quarterly_price + '\'' +
                        ", semi_annually_price='" + semi_annually_price + '\'' +
                        ", annually_price='" + annually_price + '\'' +
                        '}';
            }

            public String getLevel() {
                return level;
            }

            public void setLevel(String level) {
                this.level = level;
            }

            public String getHonor() {
                return honor;
            }

            public void setHonor(String honor) {
                this.honor = honor;
            }

            public String getQuarterly_price() {
                return quarterly_price;
            }

            public void setQuarterly_price(String quarterly_price) {
                this.quarterly_price = quarterly_price;
            }

            public String getSemi_annually_price() {
                return semi_annually_price;
            }

            public void setSemi_annually_price(String semi_annually_price) {
                this.semi_annually_price = semi_annually_price;
            }

            public String getAnnually_price() {
                return annually_price;
            }

            public void setAnnually_price(String annually_price) {
                this.annually_price = annually_price;
            }
        }

        /**
         * One honor tier with a level, an honor value and two recharge amounts, all stored as
         * Strings.
         */
        public static class HonorBean implements Serializable {
            private String level;
            private String honor;
            private String base_recharge;
            private String more_recharge;

            @Override
            public String toString() {
                return "HonorBean{" +
                        "level='" + level + '\'' +
                        ", honor='" + honor + '\'' +
                        ", base_recharge='" + base_recharge + '\'' +
                        ", more_recharge='" + more_recharge + '\'' +
                        '}';
            }

            public String getLevel() {
                return level;
            }

            public void setLevel(String level) {
                this.level = level;
            }

            public String getHonor() {
                return honor;
            }

            public void setHonor(String honor) {
                this.honor = honor;
            }

            public String getBase_recharge() {
                return base_recharge;
            }

            public void setBase_recharge(String base_recharge) {
                this.base_recharge = base_recharge;
            }

            public String getMore_recharge() {
                return more_recharge;
            }

            public void setMore_recharge(String more_recharge) {
                this.more_recharge = more_recharge;
            }
        }
    }

    /**
     * Current honor entry of a user: vip_level, honor and expire_time, all Strings; expire_time is
     * not parsed here.
     */
    public static class HonorBeanX implements Serializable {
        private String vip_level;
        private String honor;
        private String expire_time;

        @Override
        public String toString() {
            return "HonorBeanX{" +
                    "vip_level='" + vip_level + '\'' +
                    ", honor='" + honor + '\'' +
                    ", expire_time='" + expire_time + '\'' +
                    '}';
        }

        public String getVip_level() {
            return vip_level;
        }

        public void setVip_level(String vip_level) {
            this.vip_level = vip_level;
        }

        public String getHonor() {
            return honor;
        }

        public void setHonor(String honor) {
            this.honor = honor;
        }

        public String getExpire_time() {
            return expire_time;
        }

        public void setExpire_time(String expire_time) {
            this.expire_time = expire_time;
        }
    }

    /**
     * Same shape as HonorBeanX and likewise Serializable.
     */
    public static class VipBeanX implements Serializable {
        /**
         * Fields match HonorBeanX one for one, but the two are separate types, so a value of one
         * cannot be assigned to a field of the other.
         */
        private String vip_level;
        private String honor;
        private String expire_time;

        public String getVip_level() {
            return vip_level;
        }

        public void setVip_level(String vip_level) {
            this.vip_level = vip_level;
        }

        public String getHonor() {
            return honor;
        }

        public void setHonor(String honor) {
            this.honor = honor;
        }

        public String getExpire_time() {
            return expire_time;
        }

        public void setExpire_time(String expire_time) {
            this.expire_time = expire_time;
        }

        /**
         * Printed in the same format as HonorBeanX, apart from the type name prefix.
         */
        @Override
        public String toString() {
            return "VipBeanX{" +
                    "vip_level='" + vip_level + '\'' +
                    ", honor='" + honor + '\'' +
                    ", expire_time='" + expire_time + '\'' +
                    '}';
        }
    }
}
