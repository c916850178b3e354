/*
 * Each test starts with a WNS client that talks to a live in-process WnsMain service and a
 * loopback AccessServer, and both are torn down after it, so subclasses can use the blocking
 * helpers below. setUpWns binds the service by hand, points the client at the server and polls
 * until the bind lands. tearDownWns logs every account out before it closes the session. Each
 * helper makes one asynchronous WnsClient call and waits on an Answer until its callback fires, so
 * tests read as straight-line code. nextPushes and eventually poll instead, for events that arrive
 * without a callback.
 */
package com.tencent.wns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.calrovel.live.server.wns.AccessServer;
import com.tencent.base.Global;
import com.tencent.wns.client.WnsClient;
import com.tencent.wns.data.Client;
import com.tencent.wns.data.Const;
import com.tencent.wns.data.PushData;
import com.tencent.wns.ipc.IPushClient;
import com.tencent.wns.ipc.RemoteCallback;
import com.tencent.wns.ipc.RemoteData;
import com.tencent.wns.service.WnsMain;
import com.tencent.wns.session.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * What the host app does before it uses the part (as in WnsServiceLoginTransferTest): hands Global
 * its Context, has WnsMain bound, makes a WnsClient pointed at the access-server replacement and
 * starts it. Tests of the app-side jobs extend this.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public abstract class WnsClientTestBase {

	protected Application app;
	/**
	 * Set in setUpWns and used by every helper; tearDownWns checks server and wnsClient for null
	 * because setup can fail before they are assigned.
	 */
	protected AccessServer server;
	protected WnsClient wnsClient;

	@Before
	public void setUpWns() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Global gets the Context before any WNS class that reads it is touched, so this runs
		// first.
		Global.init(app, null);
		server = new AccessServer().start();

		// Runs WnsMain's onCreate under Robolectric and takes the binder it would hand a real
		// bind; registering it under WnsMain's component name makes the client's bindService to
		// that name connect to this in-process instance, so the string must match the class name.
		WnsMain service = Robolectric.buildService(WnsMain.class).create().get();
		IBinder binder = service.onBind(new Intent());
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, "com.tencent.wns.service.WnsMain"), binder);

		Client client = new Client();
		client.setAppId(1000001);
		client.setQUA("V1_AND_TEST_1.0");
		client.setBusiness(Const.BusinessType.SIMPLE);
		wnsClient = new WnsClient(client);
		// From here on every connection goes to the loopback server.
		wnsClient.setDebugIp(server.getAddress());
		assertTrue(wnsClient.startService());
		// Up to 200 rounds of 10 ms, about 2 s; idling the main looper delivers the bind callback
		// Robolectric posts there, without which isServiceAvailable would not turn true.
		for (int i = 0; i < 200 && !wnsClient.isServiceAvailable(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("service bound", wnsClient.isServiceAvailable());
	}

	@After
	public void tearDownWns() throws Exception {
		// The servants live in WnsBinder.Instance, which outlives the test.
		if (wnsClient != null && wnsClient.isServiceAvailable()) {
			// Logging out while the session is still open lets the logout reach the server; the
			// wait is capped at 10 s and its result is ignored, so a lost callback only slows
			// teardown.
			final CountDownLatch out = new CountDownLatch(1);
			wnsClient.logoutAll(false, new RemoteCallback.LogoutCallback() {
				@Override
				public void onLogoutFinished(RemoteData.LogoutArgs args, RemoteData.LogoutResult result) {
					out.countDown();
				}
			});
			out.await(10, TimeUnit.SECONDS);
		}
		// The session is closed only after the logout has been waited for, so the logout still has
		// its connection.
		SessionManager.Instance().close();
		// The debug server stays set in the WNS process (IpInfoManager) otherwise.
		SessionManager.Instance().setCustomServer(null);
		if (server != null) {
			// The server stops last, after the client has finished with it.
			server.stop();
		}
	}

	/** A QQ account the sign-in stand-in knows, with the A2 ticket a WT sign-in leaves in the WNS process. */
	protected void signInQQ(long uin) {
		// Uses the same static helper as AccessServerTestBase, so both bases register accounts
		// with the server in the same way.
		AccessServerTestBase.signInQQ(server, uin);
	}

	/** Signs the QQ account in and logs it in through the client (push on, not a guest); asserts success. */
	protected RemoteData.LoginResult loginQQ(long uin) throws InterruptedException {
		// The server has to know the account before login sends it; otherwise the result code is
		// not 0 and the assertion below fails.
		signInQQ(uin);
		RemoteData.LoginResult result = login(String.valueOf(uin), false);
		assertEquals("login of " + uin, 0, result.getResultCode());
		return result;
	}

	/** WnsClient.login(account, guest, bindPush = true, flag 0), waited for. */
	protected RemoteData.LoginResult login(String account, boolean guest) throws InterruptedException {
		// A new Answer for each call, because its latch opens only once.
		final Answer<RemoteData.LoginResult> login = new Answer<RemoteData.LoginResult>();
		wnsClient.login(account, guest, true, 0, new RemoteCallback.LoginCallback() {
			@Override
			public void onLoginFinished(RemoteData.LoginArgs args, RemoteData.LoginResult result) {
				login.set(result);
			}
		});
		RemoteData.LoginResult result = login.await("login");
		assertNotNull(result);
		return result;
	}

	/** WnsClient.registerAnonymous, waited for. */
	protected RemoteData.AuthResult registerAnonymous() throws InterruptedException {
		final Answer<RemoteData.AuthResult> reg = new Answer<RemoteData.AuthResult>();
		wnsClient.registerAnonymous(new RemoteCallback.AuthCallback() {
			@Override
			public void onAuthFinished(RemoteData.AuthArgs args, RemoteData.AuthResult result) {
				reg.set(result);
			}
		}, null);
		// Unlike login, this does not assert non-null, so a null answer reaches the test as it is.
		return reg.await("registerAnonymous");
	}

	/** WnsClient.loginAnonymous, waited for. */
	protected RemoteData.LoginResult loginAnonymous() throws InterruptedException {
		final Answer<RemoteData.LoginResult> login = new Answer<RemoteData.LoginResult>();
		wnsClient.loginAnonymous(new RemoteCallback.LoginCallback() {
			@Override
			public void onLoginFinished(RemoteData.LoginArgs args, RemoteData.LoginResult result) {
				login.set(result);
			}
		});
		return login.await("loginAnonymous");
	}

	/** A business request of the account through WnsClient.transfer, waited for. */
	protected RemoteData.TransferResult transfer(long uin, String cmd, byte[] data) throws InterruptedException {
		// Only account, command, payload and timeout are filled in; every other field keeps
		// TransferArgs' defaults.
		RemoteData.TransferArgs args = new RemoteData.TransferArgs();
		args.setAccountUin(uin);
		args.setCommand(cmd);
		args.setBusiData(data);
		args.setTimeout(10000);
		final Answer<RemoteData.TransferResult> transfer = new Answer<RemoteData.TransferResult>();
		wnsClient.transfer(args, new RemoteCallback.TransferCallback() {
			@Override
			public void onTransferFinished(RemoteData.TransferArgs args, RemoteData.TransferResult result) {
				transfer.set(result);
			}
		});
		return transfer.await("transfer");
	}

	/**
	 * The pushes of the next push intent the WNS process sent the app (WnsNotify.sendPush, started as the
	 * app's push service), waiting up to 10 s; null when none came. Other started intents are skipped.
	 */
	protected PushData[] nextPushes() throws InterruptedException {
		// 200 rounds of 50 ms give the 10 s; each round drains every service start queued so far.
		// getNextStartedService removes what it returns, so an intent skipped here is gone for
		// later calls too.
		for (int i = 0; i < 200; i++) {
			Intent intent;
			while ((intent = shadowOf(app).getNextStartedService()) != null) {
				// Only push-action intents count, and among those the ones whose push.type extra
				// is 3 are passed over too; an intent without the extra reads as 0 and is
				// accepted.
				if (IPushClient.PUSH_ACTION.equals(intent.getAction()) && intent.getIntExtra("push.type", 0) != 3) {
					return PushData.fromIntent(intent);
				}
			}
			Thread.sleep(50);
		}
		return null;
	}

	/** The answer of one WnsClient call, as its callback hands it over. */
	public static final class Answer<T> {
		/**
		 * Count 1: the first set releases await; a later set only overwrites the value.
		 */
		private final CountDownLatch done = new CountDownLatch(1);
		/**
		 * The callback may run on a different thread from await; AtomicReference makes the stored
		 * value visible to the waiting test thread.
		 */
		private final AtomicReference<T> result = new AtomicReference<T>();

		public void set(T value) {
			result.set(value);
			done.countDown();
		}

		/** Waits up to 20 s for the answer; asserts that it came. */
		public T await(String call) throws InterruptedException {
			// done.await returns false after 20 s without a set, which turns a missing callback
			// into a failed assertion instead of a hang.
			assertTrue(call + " answered", done.await(20, TimeUnit.SECONDS));
			return result.get();
		}
	}

	/** Polls (up to 10 s) until the condition holds; returns whether it did. */
	protected static boolean eventually(Condition condition) throws Exception {
		// 200 checks 50 ms apart, then one more after the last sleep, so a condition that becomes
		// true right at the end still counts.
		for (int i = 0; i < 200; i++) {
			if (condition.holds()) {
				return true;
			}
			Thread.sleep(50);
		}
		return condition.holds();
	}

	/**
	 * holds may throw checked exceptions, and eventually passes them on to the test.
	 */
	protected interface Condition {
		boolean holds() throws Exception;
	}
}
