package com.tencent.wns.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.wns.WnsClientTestBase;
import com.tencent.wns.ipc.RemoteCallback;
import com.tencent.wns.ipc.RemoteData;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Two signed-in QQ accounts and the anonymous one log in through WnsClient; logoutExcept
 * keeps one, logoutAll ends the rest (the server hears each log-off); clearLoginData drops an
 * account's tickets, so its next login is refused and leaves no logged-in account.
 */
public class WnsLoginLogoutTest extends WnsClientTestBase {

	private final BlockingQueue<RemoteData> results = new LinkedBlockingQueue<RemoteData>();

	private final RemoteCallback.LogoutCallback logoutDone = new RemoteCallback.LogoutCallback() {
		@Override
		public void onLogoutFinished(RemoteData.LogoutArgs args, RemoteData.LogoutResult result) {
			results.add(result);
		}
	};

	@Test
	public void severalAccountsLogInAndOut() throws Exception {
		final long a = 40001L;
		final long b = 40002L;
		loginQQ(a);
		loginQQ(b);
		assertEquals(0, registerAnonymous().getResultCode());
		RemoteData.LoginResult anonymous = loginAnonymous();
		assertEquals(0, anonymous.getResultCode());
		Map<Long, String> accounts = wnsClient.getLoginedAccounts();
		assertEquals(new HashSet<Long>(Arrays.asList(a, b, anonymous.getUin())), accounts.keySet());
		assertEquals("999", accounts.get(anonymous.getUin()));
		assertTrue(eventually(() -> server.isPushRegistered(a) && server.isPushRegistered(b)));

		wnsClient.logoutExcept(a, true, logoutDone);
		assertEquals(0, ((RemoteData.LogoutResult) results.poll(20, TimeUnit.SECONDS)).getResultCode());
		assertEquals(new HashSet<Long>(Arrays.asList(a)), wnsClient.getLoginedAccounts().keySet());
		assertTrue(server.isPushRegistered(a));
		assertFalse("b's log-off reached the server", server.isPushRegistered(b));

		// b's A2 is still there: it logs in again (a new B2); logging b out by name ends b alone
		assertEquals(0, login(String.valueOf(b), false).getResultCode());
		wnsClient.logout(String.valueOf(b), true, logoutDone);
		assertEquals(0, ((RemoteData.LogoutResult) results.poll(20, TimeUnit.SECONDS)).getResultCode());
		assertEquals(new HashSet<Long>(Arrays.asList(a)), wnsClient.getLoginedAccounts().keySet());
		// b logs in again; then everyone logs out
		assertEquals(0, login(String.valueOf(b), false).getResultCode());
		wnsClient.logoutAll(true, logoutDone);
		assertEquals(0, ((RemoteData.LogoutResult) results.poll(20, TimeUnit.SECONDS)).getResultCode());
		assertTrue(wnsClient.getLoginedAccounts().isEmpty());
		assertFalse(server.isPushRegistered(a));

		// without its login data, a's login is refused (the harmless mistake) and a is not logged in
		wnsClient.clearLoginData(String.valueOf(a));
		assertNotEquals(0, login(String.valueOf(a), false).getResultCode());
		assertTrue(wnsClient.getLoginedAccounts().isEmpty());
	}
}
