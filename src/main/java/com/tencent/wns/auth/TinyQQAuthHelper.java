/*
 * Signs in a user whose openId is itself a numeric uin. The token is kept as a refresh token with
 * a fixed 30-day lifetime. After the input and network checks, the client is registered and a
 * secret channel is built if needed. A B2 ticket is then requested with getB2, stored under the
 * reported uin, and success is reported with no business buffer.
 */
package com.tencent.wns.auth;

import android.os.RemoteException;

import com.tencent.base.os.info.NetworkDash;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.UserId;
import com.tencent.wns.data.protocol.OnDataSendListener;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.ipc.IRemoteCallback;
import com.tencent.wns.ipc.RemoteData;
import com.tencent.wns.oauth.ConcreteOAuthClient;
import com.tencent.wns.oauth.OAuthToken;

public class TinyQQAuthHelper extends OAuthHelper {
    public static final String TAG = "TinyQQAuthHelper";
    private static final AuthHelper instance = new TinyQQAuthHelper();

    public static AuthHelper getInstance() {
        return instance;
    }

    /**
     * Lifetime in milliseconds: 1000 × 60 × 60 × 24 × 30 = 2,592,000,000, which is 30 days. The
     * 1000L keeps the product a long, because it is larger than the int maximum of 2,147,483,647.
     */
    long REFRESH_TOKEN_TTL = 1000L * 60 * 60 * 24 * 30;

    @Override
    public int auth(RemoteData.AuthArgs args, final IRemoteCallback callback)
            throws RemoteException {
        // Both the token and the openId must be non-empty, because the openId becomes the uin.
        if (args == null || args.getToken() == null || (args.getToken()).length() < 1
                || args.getOpenId() == null || args.getOpenId().length() < 1) {
            onFailed(callback, 0L, 522, "");
            return -1;
        }

        if (!NetworkDash.isAvailable()) {
            onFailed(callback, 0L, 519, "");
            return -1;
        }

        final String openId = args.getOpenId();
        final int loginType = args.getLoginType();

        final ConcreteOAuthClient client = new ConcreteOAuthClient();
        client.setOpenId(openId);
        client.setLoginType(loginType);
        // The openId is parsed as a decimal number, e.g. "10001" gives 10001; an openId that is
        // not numeric makes Long.valueOf throw NumberFormatException out of auth.
        final long uin = Long.valueOf(openId);
        client.setUserId(new UserId(openId, uin));
        String token = args.getToken();
        // The token always gets REFRESH_TOKEN_TTL; no expire time from args is read here.
        OAuthToken refToken = new OAuthToken(token, REFRESH_TOKEN_TTL);
        client.setRefToken(refToken);

        AuthManager.getInstance().addClient(openId, client);

        final OnDataSendListener onDataSendListener = new OnDataSendListener() {
            @Override
            public void onDataSendSuccess(long uin, final int cmdSeq, Object extra,
                    boolean onServer) {

                try {
                    // extra is taken as the B2Ticket itself and stored under the listener's uin
                    // parameter, which shadows the outer uin.
                    TicketDB.saveB2Ticket(uin, (B2Ticket) extra, loginType);
                    // No business buffer is returned, and cmdSeq fills both the sequence and the
                    // business-code positions.
                    onSucc(callback, uin, cmdSeq, null, cmdSeq);
                } catch (Exception e) {
                    WnsLog.e("TinyQQAuthHelper", "auth failed", e);
                    onFailed(callback, uin, 601, "");
                }
            }

            @Override
            public void onDataSendProgress(long uin, boolean onServer, byte[] bytes) {
            }

            @Override
            public void onDataSendFailed(long uin, int errCode, String reason) {
                onFailed(callback, uin, errCode, reason);
            }
        };

        // A true result means getB2 waits for this listener, which runs after the channel ticket
        // is stored.
        boolean needBuildChannel = buildSecretChannel(openId, uin, new OnDataSendListener() {
            @Override
            public void onDataSendSuccess(long serverUin, int cmdSeq, Object extra, boolean onServer) {
                TicketDB.saveB2Ticket(serverUin, (B2Ticket) extra, true);
                getB2(uin, onDataSendListener);
            }

            @Override
            public void onDataSendProgress(long uin, boolean onServer, byte[] bytes) {
            }

            @Override
            public void onDataSendFailed(long uin, int errCode, String reason) {
                onFailed(callback, uin, errCode, reason);
            }

        });
        // When no channel is needed, the B2 request is sent straight away.
        if (!needBuildChannel)
            getB2(uin, onDataSendListener);
        return 0;
    }

}
