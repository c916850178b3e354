/*
 * Carries a reply with ten fields: identity strings, a nested WnsCmdLoginRsp and UserInfo, a byte
 * array and two long expiry values, mapped to field numbers 0, 1 and 3 to 10. readFrom and writeTo
 * use the same number for each field, and number 2 appears in neither. writeTo always writes the
 * int and both longs but skips any null reference field. Its static read templates are built when
 * the class loads.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WnsCmdGetUidByBusiIdRsp extends JceStruct {
    /**
     * Starts at -1 rather than 0, so a freshly constructed object carries -1 until a value is set
     * or read.
     */
    public int isRegister = -1;
    public String openid = "";
    public String uid = "";
    public String refreshtoken = "";
    public long expire_time = 0L;
    public WnsCmdLoginRsp secret_key = null;
    public UserInfo stUserInfo = null;
    public byte[] extra = null;
    public String accesstoken = "";
    public long accesstoken_expire = 0L;

    public WnsCmdGetUidByBusiIdRsp() {
    }

    public WnsCmdGetUidByBusiIdRsp(int isRegister, String openid, String uid, String refreshtoken, long expire_time, WnsCmdLoginRsp secret_key, UserInfo stUserInfo, byte[] extra, String accesstoken, long accesstoken_expire) {
        this.isRegister = isRegister;
        this.openid = openid;
        this.uid = uid;
        this.refreshtoken = refreshtoken;
        this.expire_time = expire_time;
        this.secret_key = secret_key;
        this.stUserInfo = stUserInfo;
        this.extra = extra;
        this.accesstoken = accesstoken;
        this.accesstoken_expire = accesstoken_expire;
    }

    public void readFrom(JceInputStream stream) {
        this.isRegister = stream.a(this.isRegister, 0, false);
        this.openid = stream.a(1, false);
        this.uid = stream.a(3, false);
        this.refreshtoken = stream.a(4, false);
        this.expire_time = stream.a(this.expire_time, 5, false);
        // The nested structs and the byte array are read against the static templates below, which
        // every instance shares.
        this.secret_key = ((WnsCmdLoginRsp) stream.a(cache_secret_key, 6, false));
        this.stUserInfo = ((UserInfo) stream.a(cache_stUserInfo, 7, false));
        this.extra = ((byte[]) stream.a(cache_extra, 8, false));
        this.accesstoken = stream.a(9, false);
        this.accesstoken_expire = stream.a(this.accesstoken_expire, 10, false);
    }

    public void writeTo(JceOutputStream stream) {
        // isRegister, expire_time and accesstoken_expire are primitives, so they are written on
        // every call, defaults included.
        stream.a(this.isRegister, 0);
        if (this.openid != null) {
            stream.a(this.openid, 1);
        }
        if (this.uid != null) {
            stream.a(this.uid, 3);
        }
        if (this.refreshtoken != null) {
            stream.a(this.refreshtoken, 4);
        }
        stream.a(this.expire_time, 5);
        if (this.secret_key != null) {
            stream.a(this.secret_key, 6);
        }
        if (this.stUserInfo != null) {
            stream.a(this.stUserInfo, 7);
        }
        if (this.extra != null) {
            stream.a(this.extra, 8);
        }
        if (this.accesstoken != null) {
            stream.a(this.accesstoken, 9);
        }
        stream.a(this.accesstoken_expire, 10);
    }

    /**
     * All three templates exist from class load; cache_extra holds one zero byte, set in the
     * static block.
     */
    static WnsCmdLoginRsp cache_secret_key = new WnsCmdLoginRsp();
    static UserInfo cache_stUserInfo = new UserInfo();
    static byte[] cache_extra = new byte[1];

    static {
        cache_extra[0] = 0;
    }
}
