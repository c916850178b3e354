package com.tencent.wns.auth;

import static org.junit.Assert.assertEquals;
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
 * The QQ kinds of outside sign-in (job 18) as WnsBinder drives them, against the access server:
 * QQOAuthHelper (open id and token, type 3), TinyQQAuthHelper (numeric open id and QQ refresh
 * token, type 8) and QQAuthHelper (code, type 7). Each is refused until the sign-in stand-in knows
 * the account, then gets a B2 ticket the WNS process keeps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OAuthHelpersTest {

	private AccessServer server;

	@After
	public void tearDown() {
		SessionManager.Instance().close();
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void qqSignInsOnceTheProviderKnowsTheAccount() throws Exception {
		Global.init(RuntimeEnvironment.getApplication(), null);
		server = new AccessServer().start();
		CustomizeServer debugServer = new CustomizeServer();
		debugServer.setType("wns.debug.ip");
		debugServer.setAccAddress(server.getAddress());
		SessionManager.Instance().setCustomServer(debugServer);

		RemoteData.AuthArgs qqo = args(3, "qq-open-1", "qq-token-1", null);
		assertTrue(auth(QQOAuthHelper.getInstance(), qqo).getResultCode() != 0);
		server.signIn().registerOAuth(1, "qq-open-1", "qq-open-1");
		assertSignedIn(auth(QQOAuthHelper.getInstance(), qqo), 3);

		RemoteData.AuthArgs tiny = args(8, "52001", "tiny-token-1", null);
		assertTrue(auth(TinyQQAuthHelper.getInstance(), tiny).getResultCode() != 0);
		server.signIn().registerQQToken(52001L, "tiny-token-1");
		RemoteData.OAuthResult tinyOk = assertSignedIn(auth(TinyQQAuthHelper.getInstance(), tiny), 8);
		assertEquals(52001L, tinyOk.getUin());

		RemoteData.AuthArgs qq = args(7, null, null, "qq-code-1");
		assertTrue(auth(QQAuthHelper.getInstance(), qq).getResultCode() != 0);
		server.signIn().registerOAuth(1, "qq-code-1", "qq-open-2");
		assertSignedIn(auth(QQAuthHelper.getInstance(), qq), 7);
	}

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
		args.setExpireTime(7200);
		args.setCode(code);
		return args;
	}

	private static RemoteData.OAuthResult auth(AuthHelper helper, RemoteData.AuthArgs args) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		final Bundle[] answer = new Bundle[1];
		int ret = helper.auth(args, new IRemoteCallback.Stub() {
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
