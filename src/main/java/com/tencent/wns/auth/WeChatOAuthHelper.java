/*
 * Signs a user in with an authorization code. After the input and network checks, a client keyed
 * by the code is registered. A secret channel is built if needed, and then a unique id is
 * requested with type 0. The reply's client has its B2 ticket stored, gets a uin parsed from its
 * uid and is registered under its openId before onSucc runs. Any exception on that path becomes
 * error 601, and failures from either request go to onFailed.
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

public class WeChatOAuthHelper extends OAuthHelper {
    public static final String TAG = "WeChatOAuthHelper";
    private static final AuthHelper instance = new WeChatOAuthHelper();

    public static AuthHelper getInstance() {
        return instance;
    }

    @Override
    public int auth(RemoteData.AuthArgs args, final IRemoteCallback callback)
            throws RemoteException {
        // Only the code is validated; if it is null or empty, the result is 522.
        if (args == null || args.getCode() == null || (args.getCode()).length() < 1) {
            onFailed(callback, 0L, 522, "");
            return -1;
        }

        if (!NetworkDash.isAvailable()) {
            onFailed(callback, 0L, 519, "");
            return -1;
        }

        final String code = args.getCode();
        final int loginType = args.getLoginType();
        final ConcreteOAuthClient client = new ConcreteOAuthClient();
        client.setOpenId(code);
        client.setLoginType(loginType);
        // generateCodeId of the code gives the uin used for the UserId and for both requests.
        final long uin = AuthHelper.generateCodeId(code);
        client.setUserId(new UserId(code, uin));

        // The first registration is keyed by the code itself.
        AuthManager.getInstance().addClient(code, client);

        final OnDataSendListener onDataSendListener = new OnDataSendListener() {

            @Override
            public void onDataSendSuccess(long uin, final int cmdSeq, Object extra,
                    boolean onServer) {

                try {
                    // The reply's openId is used as the server sent it: it keys the final
                    // addClient and feeds generateCodeId below.
                    ConcreteOAuthClient clientFromServer = (ConcreteOAuthClient) extra;
                    WnsLog.v("WeChatOAuthHelper",
                            "b2ticket received="
                                    + (((B2Ticket) clientFromServer.getExtra("b2ticket")).getB2() != null));

                    // Saved first under the listener's uin parameter, which shadows the outer uin.
                    TicketDB.saveB2Ticket(uin, (B2Ticket) clientFromServer.getExtra("b2ticket"),
                            loginType);

                    // A registered client's ticket is also saved under its own uin. Otherwise the
                    // uid becomes generateCodeId of the openId, and the ticket is saved under that
                    // number.
                    if (clientFromServer.isRegister) {
                        TicketDB.saveB2Ticket(clientFromServer.getUin(),
                                (B2Ticket) clientFromServer.getExtra("b2ticket"), loginType);
                    } else {
                        clientFromServer.setUid(String.valueOf(AuthHelper
                                .generateCodeId(clientFromServer.openId)));
                        TicketDB.saveB2Ticket(Long.valueOf(clientFromServer.getUid()),
                                (B2Ticket) clientFromServer.getExtra("b2ticket"), loginType);
                    }
                    // The uin is parsed from the uid, e.g. "12345" gives 12345. A uid that is not
                    // numeric throws, and the catch reports 601.
                    clientFromServer.setUin(Long.valueOf(clientFromServer.getUid()));
                    clientFromServer.setLoginType(loginType);

                    AuthManager.getInstance().addClient(clientFromServer.openId, clientFromServer);
                    // extraBusiCode goes through toString, so its text must be an integer; a null
                    // value throws and ends in 601.
                    onSucc(
                            callback,
                            clientFromServer.getUin(),
                            cmdSeq,
                            clientFromServer.getExtra("extraBusiBuff"),
                            Integer.valueOf(clientFromServer.getExtra("extraBusiCode").toString()));
                } catch (Exception e) {
                    WnsLog.e("WeChatOAuthHelper", "auth failed", e);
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

        final byte[] busiBuff = args.getBusiBuff();
        // If the channel has to be built first, the unique-id request is sent from this listener
        // after the channel ticket is stored.
        boolean needBuildChannel = buildSecretChannel(code, uin, new OnDataSendListener() {

            @Override
            public void onDataSendSuccess(long serverUin, int cmdSeq, Object extra, boolean onServer) {
                TicketDB.saveB2Ticket(serverUin, (B2Ticket) extra, true);
                // The type argument here is 0, where the QQ helpers pass 1.
                getUniqueId(0, code, uin, onDataSendListener, loginType, busiBuff);
            }

            @Override
            public void onDataSendProgress(long uin, boolean onServer, byte[] bytes) {
            }

            @Override
            public void onDataSendFailed(long uin, int errCode, String reason) {
                onFailed(callback, uin, errCode, reason);

            }

        });
        // With no channel to build, the unique-id request is sent at once.
        if (!needBuildChannel)
            getUniqueId(0, code, uin, onDataSendListener, loginType, busiBuff);

        return 0;
    }

}
