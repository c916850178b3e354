package com.tencent.wns.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tencent.wns.WnsClientTestBase;
import com.tencent.wns.ipc.RemoteCallback;
import com.tencent.wns.ipc.RemoteData;

import org.junit.Test;

/**
 * OAuth from the app (job 3): WnsClient's oAuthPasswordQQ and oAuthPassword (TinyQQ) reach the auth
 * helpers through WnsMain's binder, oAuthLogin logs the signed-in account in and oAuthRegister gets
 * the WNS uid of a WeChat code. Sign-ins and the gid are refused until the stand-in knows them.
 */
public class WnsClientOAuthTest extends WnsClientTestBase {

	@Test
	public void oAuthSignInThenLogin() throws Exception {
		assertTrue(oAuth("qq-open-9", "qq-token-9", 3).getResultCode() != 0);
		server.signIn().registerOAuth(1, "qq-open-9", "qq-open-9");
		RemoteData.OAuthResult qq = oAuth("qq-open-9", "qq-token-9", 3);
		assertEquals(0, qq.getResultCode());
		assertEquals(3, qq.getLoginType());

		server.signIn().registerQQToken(53001L, "tiny-token-9");
		RemoteData.OAuthResult tiny = oAuth("53001", "tiny-token-9", 8);
		assertEquals(0, tiny.getResultCode());
		assertEquals(53001L, tiny.getUin());

		final Answer<RemoteData.LoginResult> login = new Answer<RemoteData.LoginResult>();
		wnsClient.oAuthLogin(qq.getUid(), "qq-open-9", false, true, 0, new RemoteCallback.LoginCallback() {
			@Override
			public void onLoginFinished(RemoteData.LoginArgs args, RemoteData.LoginResult result) {
				login.set(result);
			}
		}, 3);
		RemoteData.LoginResult loggedIn = login.await("oAuthLogin");
		assertEquals(0, loggedIn.getResultCode());
		assertEquals(qq.getUin(), loggedIn.getUin());

		assertTrue(regGid("wx-code-9").getResultCode() != 0);
		server.signIn().registerOAuth(0, "wx-code-9", "wx-open-9");
		RemoteData.RegGidResult gid = regGid("wx-code-9");
		assertEquals(0, gid.getResultCode());
		assertNotNull(gid.getUid());
		assertEquals(Long.parseLong(gid.getUid()), gid.getUin());
	}

	/** oAuthPasswordQQ(openId, token, 7200 s) for type 3, oAuthPassword(openId, token, type) otherwise. */
	private RemoteData.OAuthResult oAuth(String openId, String token, int loginType) throws Exception {
		final Answer<RemoteData.OAuthResult> answer = new Answer<RemoteData.OAuthResult>();
		RemoteCallback.OAuthLocalCallback callback = new RemoteCallback.OAuthLocalCallback() {
			@Override
			public void onAuthFinished(RemoteData.AuthArgs args, RemoteData.OAuthResult result) {
				answer.set(result);
			}
		};
		if (loginType == 3) {
			wnsClient.oAuthPasswordQQ(openId, token, 7200, callback);
		} else {
			wnsClient.oAuthPassword(openId, token, loginType, callback);
		}
		return answer.await("oauth");
	}

	private RemoteData.RegGidResult regGid(String code) throws Exception {
		final Answer<RemoteData.RegGidResult> answer = new Answer<RemoteData.RegGidResult>();
		wnsClient.oAuthRegister(code, "hello".getBytes(), "live", new RemoteCallback.RegGidCallback() {
			@Override
			public void onRegGidFinished(RemoteData.RegGidArgs args, RemoteData.RegGidResult result) {
				answer.set(result);
			}
		}, 1);
		return answer.await("regGid");
	}
}
