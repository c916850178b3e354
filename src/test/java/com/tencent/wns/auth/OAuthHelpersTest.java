/*
 * Runs QQOAuthHelper, TinyQQAuthHelper and QQAuthHelper against the access server. Each is refused
 * while the server does not know the credentials. Once they are registered, the same arguments
 * succeed and leave a B2 ticket in TicketDB and the login type in AuthManager. args builds the
 * AuthArgs for each, and assertSignedIn holds the checks they share.
 */
package com.tencent.wns.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.wns.AccessServerTestBase;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.ipc.RemoteData;

import org.junit.Test;

/**
 * The QQ kinds of outside sign-in (job 18) as WnsBinder drives them, against the access server:
 * QQOAuthHelper (open id and token, type 3), TinyQQAuthHelper (numeric open id and QQ refresh
 * token, type 8) and QQAuthHelper (code, type 7). Each is refused until the sign-in stand-in knows
 * the account, then gets a B2 ticket the WNS process keeps.
 */
public class OAuthHelpersTest extends AccessServerTestBase {

	@Test
	public void qqSignInsOnceTheProviderKnowsTheAccount() throws Exception {
		RemoteData.AuthArgs qqo = args(3, "qq-open-1", "qq-token-1", null);
		// Refused with a nonzero code while the server has not registered this open id.
		assertTrue(auth(QQOAuthHelper.getInstance(), qqo).getResultCode() != 0);
		server.signIn().registerOAuth(1, "qq-open-1", "qq-open-1");
		assertSignedIn(auth(QQOAuthHelper.getInstance(), qqo), 3);

		RemoteData.AuthArgs tiny = args(8, "52001", "tiny-token-1", null);
		assertTrue(auth(TinyQQAuthHelper.getInstance(), tiny).getResultCode() != 0);
		server.signIn().registerQQToken(52001L, "tiny-token-1");
		// The uin of this login is the numeric open id itself, 52001.
		RemoteData.OAuthResult tinyOk = assertSignedIn(auth(TinyQQAuthHelper.getInstance(), tiny), 8);
		assertEquals(52001L, tinyOk.getUin());

		RemoteData.AuthArgs qq = args(7, null, null, "qq-code-1");
		assertTrue(auth(QQAuthHelper.getInstance(), qq).getResultCode() != 0);
		// Code and open id differ here; the server maps the code qq-code-1 to the open id
		// qq-open-2.
		server.signIn().registerOAuth(1, "qq-code-1", "qq-open-2");
		assertSignedIn(auth(QQAuthHelper.getInstance(), qq), 7);
	}

	/**
	 * Checks a zero code, the requested login type returned, a B2 ticket in TicketDB under uid and
	 * uin, and the same login type in AuthManager under the uin's decimal text.
	 */
	private static RemoteData.OAuthResult assertSignedIn(RemoteData.OAuthResult result, int loginType) {
		assertEquals(0, result.getResultCode());
		assertEquals(loginType, result.getLoginType());
		assertTrue(TicketDB.checkB2Ticket(result.getUid(), result.getUin()));
		assertEquals(loginType, AuthManager.getInstance().getLoginType(String.valueOf(result.getUin())));
		return result;
	}

	/** As WnsClient.oAuthPasswordQQ (3), oAuthPassword(openId, token, 8) and oAuthPassword(code, cb, 7) build them. */
	private static RemoteData.AuthArgs args(int loginType, String openId, String token, String code) {
		RemoteData.AuthArgs args = new RemoteData.AuthArgs();
		args.setLoginType(loginType);
		args.setOpenId(openId);
		args.setToken(token);
		// The expire time is fixed at 7200; the fields a kind does not use stay null.
		args.setExpireTime(7200);
		args.setCode(code);
		return args;
	}
}
