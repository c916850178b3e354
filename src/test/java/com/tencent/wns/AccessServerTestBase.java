/*
 * Starts, before each test, a loopback access server that SessionManager reaches as its debug
 * server, and closes both after. Helpers store an account's A2 ticket where a sign-in would leave
 * it, run a B2 login and poll until its ticket is kept, and drive an auth request through to its
 * callback.
 */
package com.tencent.wns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.calrovel.live.server.wns.AccessServer;
import com.tencent.base.Global;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.auth.AuthHelper;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.CustomizeServer;
import com.tencent.wns.ipc.IRemoteCallback;
import com.tencent.wns.ipc.RemoteData;
import com.tencent.wns.session.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The WNS process's side driven directly: Global has the Context, the access-server replacement runs
 * on a loopback port and SessionManager uses it as its debug server. Tests of the WNS process's jobs
 * extend this.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public abstract class AccessServerTestBase {

	protected Application app;
	protected AccessServer server;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Global.init(app, null);
		// start() returns the running server, whose address the debug server entry then points at.
		server = new AccessServer().start();
		CustomizeServer debugServer = new CustomizeServer();
		debugServer.setType("wns.debug.ip");
		debugServer.setAccAddress(server.getAddress());
		SessionManager.Instance().setCustomServer(debugServer);
	}

	@After
	public void stopServer() throws Exception {
		// Sessions are closed before the server stops; the null check covers a setup that failed
		// before the server existed.
		SessionManager.Instance().close();
		if (server != null) {
			server.stop();
		}
	}

	/** A QQ account the sign-in stand-in knows, with the A2 ticket a WT sign-in leaves in the WNS process. */
	protected void signInQQ(long uin) {
		signInQQ(server, uin);
	}

	static void signInQQ(AccessServer server, long uin) {
		byte[] a2 = ("a2-of-" + uin).getBytes();
		// Cut to 16 bytes: uin 10001 gives "stkey-10001-0123"; any uin leaves at least 18
		// characters, so the substring cannot overrun.
		byte[] stKey = ("stkey-" + uin + "-0123456789").substring(0, 16).getBytes();
		// The server is told the same A2 and key that are saved locally below, so both sides agree
		// on the tickets.
		server.signIn().registerQQ(uin, a2, stKey);
		A2Ticket ticket = new A2Ticket();
		ticket.setA2(a2);
		ticket.setStKey(stKey);
		TicketDB.saveA2Ticket(uin, ticket);
	}

	/** The account's B2 login (SessionManager.b2Login), waited for (up to 10 s) until its B2 ticket is kept. */
	protected static void b2Login(long uin) throws InterruptedException {
		SessionManager.Instance().b2Login(uin);
		// Polls up to 200 × 50 ms = 10 s, then returns without failing, so callers check the
		// ticket themselves.
		for (int i = 0; i < 200 && !TicketDB.checkB2Ticket(String.valueOf(uin), uin); i++) {
			Thread.sleep(50);
		}
	}

	/** An outside sign-in through the auth helper as WnsBinder drives it (it takes it on with 0), waited for. */
	protected static RemoteData.OAuthResult auth(AuthHelper helper, RemoteData.AuthArgs args) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		final Bundle[] answer = new Bundle[1];
		int ret = helper.auth(args, new IRemoteCallback.Stub() {
			@Override
			public void onRemoteCallback(Bundle data) {
				answer[0] = data;
				done.countDown();
			}
		});
		// A return of 0 means the helper took the request on and will answer through the callback.
		assertEquals(0, ret);
		// Fails when no callback arrives within 20 s; the answer bundle is then wrapped as the
		// result.
		assertTrue(done.await(20, TimeUnit.SECONDS));
		return new RemoteData.OAuthResult(answer[0]);
	}
}
