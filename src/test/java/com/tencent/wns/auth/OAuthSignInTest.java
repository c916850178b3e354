package com.tencent.wns.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.calrovel.live.server.wns.AccessServer;
import com.tencent.base.Global;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.data.CustomizeServer;
import com.tencent.wns.ipc.IRemoteCallback;
import com.tencent.wns.ipc.RemoteData;
import com.tencent.wns.session.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A WeChat sign-in through WeChatOAuthHelper: secret channel, then the code traded for the WNS
 * account at the access server, whose B2 ticket and access token the WNS process keeps. A code the
 * provider never issued is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OAuthSignInTest {

    private AccessServer server;

    @After
    public void tearDown() {
        SessionManager.Instance().close();
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void weChatCodeSignsInOnceIssued() throws Exception {
        Global.init(RuntimeEnvironment.getApplication(), null);
        server = new AccessServer().start();
        server.signIn().registerOAuth(0, "wx-code-1", "wx-open-1");
        CustomizeServer debugServer = new CustomizeServer();
        debugServer.setType("wns.debug.ip");
        debugServer.setAccAddress(server.getAddress());
        SessionManager.Instance().setCustomServer(debugServer);

        RemoteData.OAuthResult ok = signIn("wx-code-1");
        assertEquals(0, ok.getResultCode());
        assertTrue(ok.getUin() > 0);
        assertEquals(String.valueOf(ok.getUin()), ok.getUid());
        assertEquals(1, ok.getLoginType());
        assertTrue(TicketDB.checkB2Ticket(ok.getUid(), ok.getUin()));
        // What the servant reads to keep the WeChat access token fresh.
        assertEquals(1, AuthManager.getInstance().getLoginType(ok.getUid()));
        assertEquals("wx-open-1", AuthManager.getInstance().getNameAccount(ok.getUin()));
        assertNotNull(AuthManager.getInstance().getAccessToken("wx-open-1"));

        RemoteData.OAuthResult refused = signIn("wx-code-never-issued");
        assertTrue(refused.getResultCode() != 0);
    }

    private static RemoteData.OAuthResult signIn(String code) throws Exception {
        // As WnsClient.oAuthPassword(code, callback, 1) builds them.
        RemoteData.AuthArgs args = new RemoteData.AuthArgs();
        args.setCode(code);
        args.setLoginType(1);
        final CountDownLatch done = new CountDownLatch(1);
        final Bundle[] answer = new Bundle[1];
        int ret = WeChatOAuthHelper.getInstance().auth(args, new IRemoteCallback.Stub() {
            @Override
            public void onRemoteCallback(Bundle data) {
                answer[0] = data;
                done.countDown();
            }
        });
        assertEquals(0, ret);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return new RemoteData.OAuthResult(answer[0]);
    }
}
