/*
 * Holds a user's profile fields, a token and a signature string, a nested medal record and a list
 * of recommended users, and moves them through Java serialization. It also declares a separate
 * level record that holds three int values. All the types are plain fields with accessors, and the
 * only logic is in the toString methods. Some fields are reached through two accessors with
 * different names that read or write the same field.
 */
package com.calrovel.live.model;

import java.io.Serializable;
import java.util.List;

/**
 * This class is Serializable only, not Parcelable. The nested MedalsBeans is an inner, non-static
 * class, so serialising one also writes its enclosing LoginModel.
 */
public class LoginModel implements Serializable {

    /**
     * uid is a String here, while RecommendBean stores its uid as an int.
     */
    private String uid;
    private String nickname;
    private String cellphone;
    private boolean auth;
    private String avatar;
    private String sex;
    private String age;
    /**
     * sign and sig are separate fields. Only sig has a setter here, and only sig is printed by
     * toString.
     */
    private String sign;
    private String sig;
    private String token;
    /**
     * Two getter and setter pairs reach this one field: isxAnchor/setxAnchor and
     * isXAnchor/setXAnchor. A change made through either pair is seen through the other.
     */
    private boolean xAnchor;
    private MedalsBeans medals;
    private List<RecommendBean> recommend;
    /**
     * ismanager() and getIsmanager() both return this same field.
     */
    private boolean ismanager;
    private String utype;

    /**
     * level is a String here, while LiveModel keeps its level as an int.
     */
    private String level;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }


    public boolean ismanager() {
        return ismanager;
    }
    public boolean getIsmanager() {
        return ismanager;
    }

    public void setIsmanager(boolean ismanager) {
        this.ismanager = ismanager;
    }

    public String getUtype() {
        return utype;
    }

    public void setUtype(String utype) {
        this.utype = utype;
    }

    public boolean isxAnchor() {
        return xAnchor;
    }

    public void setxAnchor(boolean xAnchor) {
        this.xAnchor = xAnchor;
    }


    /**
     * The output leaves out sign, ismanager and utype.
     */
    @Override
    public String toString() {
        return "LoginModel{" +
                "uid='" + uid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", cellphone='" + cellphone + '\'' +
                ", auth=" + auth +
                ", level=" + level +
                ", avatar='" + avatar + '\'' +
                ", sex='" + sex + '\'' +
                ", age='" + age + '\'' +
                ", sig='" + sig + '\'' +
                ", token='" + token + '\'' +
                ", xAnchor=" + xAnchor +
                ", medals=" + medals +
                ", recommend=" + recommend +
                '}';
    }



    public  MedalsBeans getMedals() {
        return medals;
    }

    public void setMedals(MedalsBeans medals) {
        this.medals = medals;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public boolean isAuth() {
        return auth;
    }

    public void setAuth(boolean auth) {
        this.auth = auth;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSign() {
        return sign;
    }

    public String getSig() {
        return sig;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    public boolean isXAnchor() {
        return xAnchor;
    }

    public void setXAnchor(boolean xAnchor) {
        this.xAnchor = xAnchor;
    }

    public List<RecommendBean> getRecommend() {
        return recommend;
    }

    public void setRecommend(List<RecommendBean> recommend) {
        this.recommend = recommend;
    }

    /**
     * Because this is an inner class, creating one needs an enclosing instance, written as
     * login.new MedalsBeans(). None of its own fields point back to that enclosing instance.
     */
    public class MedalsBeans implements Serializable {

        @Override
        public String toString() {
            return "MedalsBeans{" +
                    "onuse='" + onuse + '\'' +
                    ", img='" + img + '\'' +
                    ", onimg='" + onimg + '\'' +
                    ", cjMedals=" + cjMedals +
                    ", watch=" + watch +
                    '}';
        }

        private String onuse;
        private String img;
        private String onimg;
        private boolean cjMedals;
        /**
         * watch is a long and defaults to 0 when unset.
         */
        private long watch;

        public String getOnuse() {
            return onuse;
        }

        public void setOnuse(String onuse) {
            this.onuse = onuse;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getOnimg() {
            return onimg;
        }

        public void setOnimg(String onimg) {
            this.onimg = onimg;
        }

        public boolean isCjMedals() {
            return cjMedals;
        }

        public void setCjMedals(boolean cjMedals) {
            this.cjMedals = cjMedals;
        }

        public long getWatch() {
            return watch;
        }

        public void setWatch(long watch) {
            this.watch = watch;
        }
    }


    /**
     * Being static, it has no hidden reference to a LoginModel and serializes on its own. Its uid
     * is an int, unlike the outer class's String uid.
     */
    public static class RecommendBean implements Serializable {

        private int uid;
        private String avatar;
        private String nickname;

        @Override
        public String toString() {
            return "RecommendBean{" +
                    "uid=" + uid +
                    ", avatar='" + avatar + '\'' +
                    ", nickname='" + nickname + '\'' +
                    '}';
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }

    /**
     * Unlike the other nested types, this one does not implement Serializable, so placing one
     * inside a serialized object graph throws NotSerializableException.
     */
    public static class LevelBean{

        private int lev;
        private int nextexp;
        private int exp;

        @Override
        public String toString() {
            return "LevelBean{" +
                    "lev=" + lev +
                    ", nextexp=" + nextexp +
                    ", exp=" + exp +
                    '}';
        }

        public int getLev() {
            return lev;
        }

        public void setLev(int lev) {
            this.lev = lev;
        }

        public int getNextexp() {
            return nextexp;
        }

        public void setNextexp(int nextexp) {
            this.nextexp = nextexp;
        }

        public int getExp() {
            return exp;
        }

        public void setExp(int exp) {
            this.exp = exp;
        }
    }
}
