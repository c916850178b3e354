/*
 * Holds the identity of one OAuth-signed-in account (open id, uin, uid, login type, user id), its
 * refresh token and a map of named extras. Plain fields and setters carry the login data between
 * the auth code and the service. setUserId keeps the uin in step with the user id, and the extras
 * map has its own lock so different threads can read and fill it.
 */
package com.tencent.wns.oauth;

import com.tencent.wns.data.UserId;

import java.util.HashMap;
import java.util.Map;

/**
 * One account signed in through an OAuth provider (QQ open platform, WeChat, TinyQQ). The auth
 * helpers fill one from the login arguments, and the service answers with another carrying what
 * the server returned: the uid/uin it assigned, whether the account was just registered, and the
 * extras "b2ticket" (B2Ticket), "extraBusiBuff" (byte[]) and "extraBusiCode" (Integer).
 */
public class ConcreteOAuthClient {

    public boolean isRegister = false;
    public String openId;
    public OAuthToken refToken;

    private long uin;
    private String uid;
    private int loginType;
    private UserId userId;
    /**
     * Guarded by its own monitor in getExtra and putExtra, so callers on different threads can
     * share one client; toString lists only its keys.
     */
    private final Map<String, Object> extras = new HashMap<String, Object>();

    public ConcreteOAuthClient() {
    }

    public long getUin() {
        return uin;
    }

    public void setUin(long uin) {
        this.uin = uin;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public OAuthToken getRefToken() {
        return refToken;
    }

    public void setRefToken(OAuthToken refToken) {
        this.refToken = refToken;
    }

    /**
     * Also takes the uin of the user id as this client's uin.
     */
    public void setUserId(UserId userId) {
        this.userId = userId;
        if (userId != null) {
            this.uin = userId.getUin();
        }
    }

    /**
     * Gives null both for an absent key and for a key stored with null; callers cast to the type
     * the key is known to hold.
     */
    public Object getExtra(String key) {
        synchronized (extras) {
            return extras.get(key);
        }
    }

    public void putExtra(String key, Object value) {
        synchronized (extras) {
            extras.put(key, value);
        }
    }

    @Override
    public String toString() {
        return "ConcreteOAuthClient[openId=" + openId + ", uin=" + uin + ", uid=" + uid + ", loginType=" + loginType
                + ", userId=" + userId + ", register=" + isRegister + ", extras=" + extras.keySet() + "]";
    }
}
