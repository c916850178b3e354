/*
 * Drives sign-in through an outside provider as a chain of asynchronous requests on the session.
 * First, buildSecretChannel fetches a B2 ticket if none is stored. Then getUniqueId exchanges the
 * provider code for an account, or getB2 renews the ticket using a refresh token. Each step
 * reports through an OnDataSendListener. The subclass's auth sequences the steps and finishes with
 * onSucc or onFailed, which send an OAuthResult bundle across IPC. AuthManager is the shared
 * state: getUniqueId's results are registered there, and getB2 and onSucc read from it by uin.
 */
package com.tencent.wns.auth;

import android.os.RemoteException;

import com.tencent.wns.account.TicketDB;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.protocol.AnonymousUidRequest;
import com.tencent.wns.data.protocol.GetUidRequest;
import com.tencent.wns.data.protocol.JceRequest;
import com.tencent.wns.data.protocol.OnDataSendListener;
import com.tencent.wns.data.protocol.oAuthGetB2Request;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.ipc.IRemoteCallback;
import com.tencent.wns.ipc.RemoteData;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfTokenInfo;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdGetAnonymousUidBusiRsp;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdGetUidByBusiIdRsp;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdLoginRsp;
import com.tencent.wns.oauth.ConcreteOAuthClient;
import com.tencent.wns.oauth.OAuthToken;
import com.tencent.wns.session.SessionManager;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in through an outside provider (QQ open platform, WeChat, TinyQQ). The requests go to the
 * access server: a secret channel when the local uin has no B2 ticket yet (the B2 ticket of an
 * anonymous account of the server, kept under the local uin), then either the unique id of the
 * provider's code or a B2 ticket, both under that ticket. The answers go to the client as an
 * OAuthResult.
 */
public abstract class OAuthHelper extends AuthHelper {
    private static final String TAG = "OAuthHelper";

    /** Token type of a QQ refresh token (TokenType.REFRESHTOKEN_QQ); ext keys 1 open id, 2 login type (TokenMapKey). */
    private static final int REFRESHTOKEN_QQ = 224;

    /**
     * Opens the secret channel for uin unless a usable B2 ticket is stored for it. Returns false when
     * the channel is there already (listener is not called), true when the request went out: the
     * listener then gets the channel's B2Ticket for uin, or the failure. The ticket must be kept
     * under uin: the requests that follow are sent as uin, and their replies are opened with the
     * B2 ticket of uin (Parser).
     */
    protected boolean buildSecretChannel(final String openId, final long uin, final OnDataSendListener listener) {
        // A stored usable ticket short-circuits the whole request. Callers must check the false
        // return and continue themselves, because the listener will not fire.
        if (TicketDB.checkB2Ticket(openId, uin)) {
            return false;
        }

        WnsLog.i(TAG, "build secret channel for " + uin);
        // The open id goes out as UTF-8 request extra bytes; a null open id sends no extra.
        byte[] extra = openId == null ? null : openId.getBytes(Charset.forName("UTF-8"));
        AnonymousUidRequest request = new AnonymousUidRequest(uin, null, extra, new OnDataSendListener() {
            @Override
            public void onDataSendSuccess(long rspUin, int wnsCode, Object data, boolean hasNext) {
                // Any reply body other than WnsCmdGetAnonymousUidBusiRsp is treated like one
                // without a key.
                WnsCmdLoginRsp key = data instanceof WnsCmdGetAnonymousUidBusiRsp
                        ? ((WnsCmdGetAnonymousUidBusiRsp) data).secret_key : null;
                if (!hasB2(key)) {
                    // Reports the caller's uin, not rspUin, so the failure is tied to the account
                    // that asked.
                    listener.onDataSendFailed(uin, JceRequest.ERR_DECODE, "no channel key");
                    return;
                }
                // The ticket is reported under the local uin rather than rspUin, which keeps the
                // storage rule stated above.
                listener.onDataSendSuccess(uin, wnsCode, new B2Ticket(key.B2, key.GTKEY_B2), hasNext);
            }

            @Override
            public void onDataSendFailed(long rspUin, int wnsCode, String wnsMessage) {
                // Server failures keep their own code and message; only the uin is replaced with
                // the local one.
                listener.onDataSendFailed(uin, wnsCode, wnsMessage);
            }

            @Override
            public void onDataSendProgress(long rspUin, boolean hasNext, byte[] data) {
            }
        });
        SessionManager.Instance().sendRequest(request);
        return true;
    }

    /**
     * Asks for the B2 ticket of uin; the listener gets the B2Ticket as data. The refresh token of the
     * client AuthManager keeps for uin proves the account (QQ refresh token, type 224, with its open id
     * and login type).
     */
    protected void getB2(long uin, OnDataSendListener listener) {
        // The client is looked up once, when getB2 is called. A client added or replaced later is
        // not seen by this request.
        final ConcreteOAuthClient client = AuthManager.getInstance().findClient(String.valueOf(uin));
        oAuthGetB2Request request = new oAuthGetB2Request(uin) {
            @Override
            protected QmfTokenInfo getTokenInfo() {
                // Without a client or refresh token, the request falls back to the token info
                // oAuthGetB2Request builds itself.
                if (client == null || client.getRefToken() == null) {
                    return super.getTokenInfo();
                }
                // Keys 1 and 2 carry the open id and the login type as decimal text, e.g. login
                // type 1 becomes "1".
                Map<Integer, String> ext = new HashMap<Integer, String>();
                ext.put(1, client.openId);
                ext.put(2, String.valueOf(client.getLoginType()));
                return new QmfTokenInfo(REFRESHTOKEN_QQ, client.getRefToken().token.getBytes(Charset.forName("UTF-8")), ext);
            }
        };
        request.setCallback(listener);
        SessionManager.Instance().sendRequest(request);
    }

    /**
     * Trades the provider's code (type 0 WeChat code, 1 QQ open id) for the WNS account, over the
     * secret channel of uin. The listener gets a ConcreteOAuthClient: isRegister, open id, uid and
     * its uin, loginType, refresh token, and the extras "b2ticket", "extraBusiBuff" and
     * "extraBusiCode". An access token in the answer is kept in AuthManager. The reply's expire
     * times are in seconds since 1970.
     */
    protected void getUniqueId(int type, final String code, long uin, final OnDataSendListener listener,
            final int loginType, byte[] busiBuff) {
        GetUidRequest request = new GetUidRequest(uin, type, code, busiBuff, listener) {
            @Override
            protected void onReply(QmfDownstream retdata, WnsCmdGetUidByBusiIdRsp rsp) {
                // A reply without both B2 parts fails the whole exchange, even if a uid was
                // returned, because later requests cannot be opened without the ticket.
                if (!hasB2(rsp.secret_key)) {
                    notifyFailed(ERR_DECODE, "no B2 in reply of " + getCommand());
                    return;
                }

                ConcreteOAuthClient client = new ConcreteOAuthClient();
                client.isRegister = rsp.isRegister == 1;
                // An empty or missing open id in the reply falls back to the code sent, so a
                // QQ-style code (type 1) keeps its own value.
                client.setOpenId(rsp.openid != null && rsp.openid.length() > 0 ? rsp.openid : code);
                client.setUid(rsp.uid);
                // The numeric uin is derived from the uid by TicketDB.toUin, so AuthManager's uid
                // and uin lookups both reach this client.
                client.setUin(TicketDB.toUin(rsp.uid));
                client.setLoginType(loginType);
                long now = System.currentTimeMillis();
                if (rsp.refreshtoken != null && rsp.refreshtoken.length() > 0) {
                    // Seconds since 1970 are turned into milliseconds and made relative to now; an
                    // expiry an hour ahead gives about 3,600,000.
                    client.setRefToken(new OAuthToken(rsp.refreshtoken, rsp.expire_time * 1000L - now));
                }
                if (rsp.accesstoken != null && rsp.accesstoken.length() > 0) {
                    // Stored under the client's open id, which after the fallback above may be the
                    // code itself.
                    AuthManager.getInstance().setAccessToken(client.openId,
                            new OAuthToken(rsp.accesstoken, rsp.accesstoken_expire * 1000L - now));
                }
                client.putExtra("b2ticket", new B2Ticket(rsp.secret_key.B2, rsp.secret_key.GTKEY_B2));
                client.putExtra("extraBusiBuff", rsp.extra);
                // BizCode comes from the downstream envelope, not from rsp; it is 0 when no
                // envelope is passed.
                client.putExtra("extraBusiCode", Integer.valueOf(retdata == null ? 0 : retdata.BizCode));

                // Success is always reported with wnsCode 0 and hasNext false. The listener's data
                // is the ConcreteOAuthClient, which it must register in AuthManager itself.
                listener.onDataSendSuccess(getResponseUin(), 0, client, false);
            }
        };
        SessionManager.Instance().sendRequest(request);
    }

    /**
     * Tells the client the sign-in of uin succeeded, with the uid and login type AuthManager keeps
     * for it.
     */
    protected void onSucc(IRemoteCallback callback, long uin, int resultCode, Object bizBuffer, int bizCode) {
        RemoteData.OAuthResult result = new RemoteData.OAuthResult();
        result.setResultCode(resultCode);
        result.setUin(uin);
        // Only a client registered in AuthManager under this uin adds uid and login type;
        // otherwise the uid is the uin as text and no login type is set.
        ConcreteOAuthClient client = AuthManager.getInstance().findClient(String.valueOf(uin));
        if (client != null) {
            result.setUid(client.getUid() != null ? client.getUid() : String.valueOf(uin));
            result.setLoginType(client.getLoginType());
        } else {
            result.setUid(String.valueOf(uin));
        }
        // bizBuffer must be a byte[] or null; any other type throws ClassCastException before the
        // client is answered.
        result.setBizBuffer((byte[]) bizBuffer);
        result.setBizCode(bizCode);
        WnsLog.i(TAG, "auth of " + uin + " succeeded");
        answer(callback, result);
    }

    protected void onFailed(IRemoteCallback callback, long uin, int errCode, String errMsg) {
        RemoteData.OAuthResult result = new RemoteData.OAuthResult();
        result.setResultCode(errCode);
        result.setErrorMessage(errMsg);
        result.setUin(uin);
        WnsLog.w(TAG, "auth of " + uin + " failed: " + errCode + " " + errMsg);
        answer(callback, result);
    }

    private static void answer(IRemoteCallback callback, RemoteData.OAuthResult result) {
        // A null callback turns the result into a no-op, apart from the log line already written.
        if (callback == null) {
            return;
        }
        try {
            callback.onRemoteCallback(result.toBundle());
        } catch (RemoteException e) {
            WnsLog.e(TAG, "auth callback failed", e);
        }
    }

    private static boolean hasB2(WnsCmdLoginRsp key) {
        // Both the ticket and its key must be present and non-empty; either alone is useless.
        return key != null && key.B2 != null && key.B2.length > 0 && key.GTKEY_B2 != null && key.GTKEY_B2.length > 0;
    }
}
