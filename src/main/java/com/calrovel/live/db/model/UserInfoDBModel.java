/*
 * Maps a user's profile onto the ORMLite table UserInfo, one column per annotated field, and
 * copies a login response into a new row through SaveUserInfo, which hands it to
 * CacheDataManager.save. Other code changes single columns by name through CacheDataManager, as
 * the backpack does with vip_level and level, so those calls must use the column names given here.
 */
package com.calrovel.live.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.calrovel.live.db.CacheDataManager;
import com.calrovel.live.model.LoginModel;

import java.io.Serializable;

@DatabaseTable(tableName = "UserInfo")
public class UserInfoDBModel implements Serializable{

    /**
     * Filled in by the database when a row is created; SaveUserInfo never sets it.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int id;

    /**
     * Unique, so the table can hold at most one row for a given uid.
     */
    @DatabaseField(columnName = "uid",unique = true)
    public String uid;

    //用户信息
    @DatabaseField(columnName = "nickname")
    public String nickname;
    @DatabaseField(columnName = "level")
    public int level;
    @DatabaseField(columnName = "exp")
    public int exp;
    @DatabaseField(columnName = "nextexp")
    public int nextexp;
    @DatabaseField(columnName = "avatar")
    public String avatar;
    @DatabaseField(columnName = "sex")
    public String sex;
    @DatabaseField(columnName = "age")
    public String age;
    @DatabaseField(columnName = "cellphone")
    public String cellphone;
    @DatabaseField(columnName = "auth")
    public boolean auth;
    @DatabaseField(columnName = "sig")
    public String sig;
    @DatabaseField(columnName = "xAnchor")
    public boolean xAnchor;
    @DatabaseField(columnName = "token")
    public String token = "";
    @DatabaseField(columnName = "sign")
    public String sign = "";
    @DatabaseField(columnName = "coin")
    public String coin = "";
    @DatabaseField(columnName = "shell")
    public String shell = "";
    @DatabaseField(columnName = "vip_level")
    public String vip_level = "";
    @DatabaseField(columnName = "ismanager")
    public boolean ismanager = false;
    @DatabaseField(columnName = "honourImg")
    public String honourImg = "";
    @DatabaseField(columnName = "honourOnimg")
    public String honourOnimg = "";

    /**
     * Fills a new instance from data and saves that one, so the fields of the object it is called
     * on are neither read nor changed. Level, exp, nextexp, coin, shell, vip_level, honourImg and
     * honourOnimg are not copied, so the saved row keeps 0, false or the empty-string defaults for
     * them.
     */
    public void SaveUserInfo(LoginModel data) {
        UserInfoDBModel userInfo = new UserInfoDBModel();
        userInfo.uid = data.getUid();
        userInfo.nickname = data.getNickname();
        userInfo.avatar = data.getAvatar();
        userInfo.sex = data.getSex();
        userInfo.age = data.getAge();
        userInfo.cellphone = data.getCellphone();
        userInfo.auth = data.isAuth();
        userInfo.sig = data.getSig();
        userInfo.sign = data.getSign();
        userInfo.xAnchor = data.isXAnchor();
        userInfo.ismanager = data.getIsmanager();
        // A missing token, or one that arrived as the literal text "null", is stored as "debug"
        // instead.
        if (data.getToken() != null && !data.getToken().equals("null")){
            userInfo.token = data.getToken();
        }else {
            userInfo.token = "debug";
        }
        CacheDataManager.getInstance().save(userInfo);
    }

    @Override
    public String toString() {
        return "UserInfoDBModel{" +
                "id=" + id +
                ", uid='" + uid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", level=" + level +
                ", exp=" + exp +
                ", nextexp=" + nextexp +
                ", avatar='" + avatar + '\'' +
                ", sex='" + sex + '\'' +
                ", age='" + age + '\'' +
                ", cellphone='" + cellphone + '\'' +
                ", auth=" + auth +
                ", sig='" + sig + '\'' +
                ", xAnchor=" + xAnchor +
                ", token='" + token + '\'' +
                ", sign='" + sign + '\'' +
                ", coin='" + coin + '\'' +
                ", shell='" + shell + '\'' +
                '}';
    }
}
