/*
 * A code the access server has registered signs in through WeChatOAuthHelper. The resulting uin,
 * B2 ticket, login type, name account and access token are then checked. A code that was never
 * registered is refused.
 */
package com.tencent.wns.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tencent.wns.AccessServerTestBase;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.ipc.RemoteData;

import org.junit.Test;

/**
 * A WeChat sign-in through WeChatOAuthHelper: secret channel, then the code traded for the WNS
 * account at the access server, whose B2 ticket and access token the WNS process keeps. A code the
 * provider never issued is refused.
 */
public class OAuthSignInTest extends AccessServerTestBase {

    @Test
    public void weChatCodeSignsInOnceIssued() throws Exception {
        // From here on the server accepts wx-code-1 and maps it to the open id wx-open-1.
        server.signIn().registerOAuth(0, "wx-code-1", "wx-open-1");

        RemoteData.OAuthResult ok = signIn("wx-code-1");
        assertEquals(0, ok.getResultCode());
        assertTrue(ok.getUin() > 0);
        // The uid is the uin in decimal.
        assertEquals(String.valueOf(ok.getUin()), ok.getUid());
        assertEquals(1, ok.getLoginType());
        assertTrue(TicketDB.checkB2Ticket(ok.getUid(), ok.getUin()));
        // What the servant reads to keep the WeChat access token fresh.
        assertEquals(1, AuthManager.getInstance().getLoginType(ok.getUid()));
        // AuthManager maps the uin back to the open id registered for the code, and keeps the
        // access token under that open id.
        assertEquals("wx-open-1", AuthManager.getInstance().getNameAccount(ok.getUin()));
        assertNotNull(AuthManager.getInstance().getAccessToken("wx-open-1"));

        // A code that was never registered is refused with a nonzero code.
        RemoteData.OAuthResult refused = signIn("wx-code-never-issued");
        assertTrue(refused.getResultCode() != 0);
    }

    private static RemoteData.OAuthResult signIn(String code) throws Exception {
        // As WnsClient.oAuthPassword(code, callback, 1) builds them.
        RemoteData.AuthArgs args = new RemoteData.AuthArgs();
        args.setCode(code);
        args.setLoginType(1);
        // auth comes from AccessServerTestBase and runs the helper against that base's server.
        return auth(WeChatOAuthHelper.getInstance(), args);
    }
}
