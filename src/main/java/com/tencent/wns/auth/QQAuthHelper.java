/*
 * Signs a user in with a code string. Empty input or a missing network gets an immediate result
 * code and a return of -1. Otherwise a client is registered under the code with AuthManager, and a
 * unique-id request is sent with a send listener. On success the listener sets the code, the uin
 * and the login type on the client the server returns, stores its B2 ticket, registers it again
 * and reports through onSucc. Send failures go to onFailed.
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

public class QQAuthHelper extends OAuthHelper {
    public static final String TAG = "QQAuthHelper";
    /**
     * Single shared instance handed out by getInstance, created when the class loads.
     */
    private static final AuthHelper instance = new QQAuthHelper();

    public static AuthHelper getInstance() {
        return instance;
    }

    @Override
    public int auth(RemoteData.AuthArgs args, final IRemoteCallback callback)
            throws RemoteException {
        // A null args, a null code or an empty code all count as bad input and get result 522;
        // here the OAuthResult bundle is built directly instead of through onFailed.
        if (args == null || args.getCode() == null || (args.getCode()).length() < 1) {

            RemoteData.OAuthResult result = new RemoteData.OAuthResult();
            result.setResultCode(522);
            // The callback may be null; the -1 return still tells the caller that no request was
            // sent.
            if (callback != null)
                callback.onRemoteCallback(result.toBundle());
            return -1;
        }

        if (!NetworkDash.isAvailable()) {
            RemoteData.OAuthResult result = new RemoteData.OAuthResult();
            result.setResultCode(519);
            if (callback != null)
                callback.onRemoteCallback(result.toBundle());
            return -1;
        }

        final String code = args.getCode();
        // The uin comes from TicketDB.toUin of the code and becomes part of the client's UserId
        // and of the unique-id request.
        final long uin = TicketDB.toUin(code);
        final int loginType = args.getLoginType();
        final ConcreteOAuthClient client = new ConcreteOAuthClient();
        client.setOpenId(code);
        client.setLoginType(loginType);
        client.setUserId(new UserId(code, uin));

        // Registered before the request goes out; on success the server's client is added again
        // under the same key, because its openId is set to the code below.
        AuthManager.getInstance().addClient(code, client);

        OnDataSendListener onDataSendListener = new OnDataSendListener() {

            @Override
            public void onDataSendSuccess(long uin, int cmdSeq, Object extra,
                    boolean onServer) {

                // extra is taken as the ConcreteOAuthClient built from the server reply, and the
                // b2ticket lookup below relies on that.
                ConcreteOAuthClient clientFromServer = (ConcreteOAuthClient) extra;
                // The openId is set to the code so that the later addClient uses the same key as
                // the first registration.
                clientFromServer.openId = code;

                WnsLog.v("QQAuthHelper",
                        "b2ticket received="
                                + (((B2Ticket) clientFromServer.getExtra("b2ticket")).getB2() != null));

                // Here uin is the listener's parameter, which shadows the outer uin, so the ticket
                // is stored under the value the request layer passes back.
                TicketDB.saveB2Ticket(uin, (B2Ticket) clientFromServer.getExtra("b2ticket"),
                        loginType);

                // A registered client keeps its own uid; any other client gets the uin as decimal
                // text, e.g. 12345 becomes "12345".
                if (clientFromServer.isRegister) {
                    TicketDB.saveB2Ticket(uin, (B2Ticket) clientFromServer.getExtra("b2ticket"),
                            loginType);
                } else {
                    clientFromServer.setUid(String.valueOf(uin));
                    TicketDB.saveB2Ticket(uin, (B2Ticket) clientFromServer.getExtra("b2ticket"),
                            loginType);
                }
                clientFromServer.setUin(uin);
                clientFromServer.setLoginType(loginType);

                AuthManager.getInstance().addClient(clientFromServer.openId, clientFromServer);
                // The sequence argument is 0 rather than cmdSeq, and extraBusiCode is cast
                // straight to Integer, so it has to be stored as an Integer.
                onSucc(callback, uin, 0, clientFromServer.getExtra("extraBusiBuff"), (Integer) clientFromServer.getExtra("extraBusiCode"));
            }

            @Override
            public void onDataSendProgress(long uin, boolean onServer, byte[] bytes) {
            }

            @Override
            public void onDataSendFailed(long uin, int errCode, String reason) {
                onFailed(callback, uin, errCode, reason);
            }
        };

        // Returns 0 right after the request is queued; the callback gets the answer.
        getUniqueId(1, code, uin, onDataSendListener, loginType, null);

        return 0;
    }
}
