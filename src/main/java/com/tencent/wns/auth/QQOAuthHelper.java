/*
 * Signs a user in with an access token and an openId. After the input and network checks it
 * registers a client that holds the token as its refresh token. buildSecretChannel decides whether
 * a channel is built before the unique-id request. If it returns true, the request waits for that
 * channel's listener, which stores the channel ticket first; if false, the request is sent at
 * once. The reply's client receives the local openId and token and a uin parsed from its uid, and
 * its B2 ticket is stored. It is then registered and reported through onSucc.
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

public class QQOAuthHelper extends OAuthHelper {
    public static final String TAG = "QQOAuthHelper";
    private static final AuthHelper instance = new QQOAuthHelper();

    public static AuthHelper getInstance() {
        return instance;
    }

    @Override
    public int auth(RemoteData.AuthArgs args, final IRemoteCallback callback)
            throws RemoteException {
        // Input is rejected with 522 when the token is null or empty, or when the expire time is
        // zero or negative.
        if (args == null || args.getToken() == null || (args.getToken()).length() < 1
                || args.getExpireTime() <= 0) {
            // Early failures report uin 0, because no user id has been derived yet.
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
        // generateCodeId turns the openId into the uin used for the UserId and for both the
        // channel and the unique-id requests.
        final long uin = AuthHelper.generateCodeId(openId);
        client.setUserId(new UserId(openId, uin));
        String token = args.getToken();
        // The expire time is multiplied by 1000 before going into OAuthToken, e.g. 7200 becomes
        // 7200000.
        long expireTime = args.getExpireTime() * 1000L;
        OAuthToken refToken = new OAuthToken(token, expireTime);
        client.setRefToken(refToken);

        AuthManager.getInstance().addClient(openId, client);

        final OnDataSendListener onDataSendListener = new OnDataSendListener() {
            @Override
            public void onDataSendSuccess(long uin, final int cmdSeq, Object extra,
                    boolean onServer) {
                // Any exception while unpacking the reply is logged and reported as error 601.
                // Examples are a wrong extra type, a missing ticket, or a uid or business code
                // that is not numeric.
                try {
                    ConcreteOAuthClient clientFromServer = (ConcreteOAuthClient) extra;
                    // The local client's openId and refresh token are copied onto the reply's
                    // client, so the client registered and reported below carries them.
                    clientFromServer.openId = client.openId;
                    clientFromServer.refToken = client.getRefToken();
                    WnsLog.v("QQOAuthHelper",
                            "b2ticket received="
                                    + (((B2Ticket) clientFromServer.getExtra("b2ticket")).getB2() != null));

                    // Saved first under the listener's uin parameter, which shadows the outer uin.
                    TicketDB.saveB2Ticket(uin, (B2Ticket) clientFromServer.getExtra("b2ticket"),
                            loginType);

                    // A registered client's ticket is also saved under its own uin. Otherwise the
                    // uid is set to generateCodeId of the openId, and the ticket is saved under
                    // that number.
                    if (clientFromServer.isRegister) {
                        TicketDB.saveB2Ticket(clientFromServer.getUin(),
                                (B2Ticket) clientFromServer.getExtra("b2ticket"), loginType);
                    } else {
                        clientFromServer.setUid(String.valueOf(AuthHelper
                                .generateCodeId(clientFromServer.openId)));
                        TicketDB.saveB2Ticket(Long.valueOf(clientFromServer.getUid()),
                                (B2Ticket) clientFromServer.getExtra("b2ticket"), loginType);
                    }
                    // The final uin is always parsed from the uid, e.g. "12345" gives 12345. A uid
                    // that is not numeric makes Long.valueOf throw, and the catch reports 601.
                    clientFromServer.setUin(Long.valueOf(clientFromServer.getUid()));
                    clientFromServer.setLoginType(loginType);

                    AuthManager.getInstance().addClient(clientFromServer.openId, clientFromServer);
                    // extraBusiCode is read through toString, so any value whose text is an
                    // integer works; a null value throws and ends in 601.
                    onSucc(
                            callback,
                            clientFromServer.getUin(),
                            cmdSeq,
                            clientFromServer.getExtra("extraBusiBuff"),
                            Integer.valueOf(clientFromServer.getExtra("extraBusiCode").toString()));
                } catch (Exception e) {
                    WnsLog.e("QQOAuthHelper", "auth failed", e);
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

        // busiBuff is captured here because both paths that send the unique-id request need it.
        final byte[] busiBuff = args.getBusiBuff();
        // The return value says whether a channel has to be built first; if so, this listener
        // sends the request once the channel succeeds.
        boolean needBuildChannel = buildSecretChannel(openId, uin, new OnDataSendListener() {

            @Override
            public void onDataSendSuccess(long serverUin, int cmdSeq, Object extra, boolean onServer) {
                // The channel ticket is stored under the uin the server reports, with the flag
                // true, before the unique-id request is sent.
                TicketDB.saveB2Ticket(serverUin, (B2Ticket) extra, true);
                getUniqueId(1, openId, uin, onDataSendListener, loginType, busiBuff);
            }

            @Override
            public void onDataSendProgress(long uin, boolean onServer, byte[] bytes) {
            }

            @Override
            public void onDataSendFailed(long uin, int errCode, String reason) {
                onFailed(callback, uin, errCode, reason);
            }

        });
        // When no channel is needed, the unique-id request is sent right away.
        if (!needBuildChannel)
            getUniqueId(1, openId, uin, onDataSendListener, loginType, busiBuff);
        // 0 means the work has started; the outcome arrives later through onSucc or onFailed.
        return 0;
    }

}
