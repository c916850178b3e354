/*
 * Runs the host app's whole flow once against a loopback AccessServer whose business handler
 * echoes: bind WnsMain, start the client, register and log in anonymously, send a transfer,
 * receive a push and a timer, then log out. Every callback feeds one shared queue. Each call is
 * waited for before the next one starts, so each poll takes the answer of the call just made. The
 * push and the timer arrive in the declared push service and are read through HostServices as
 * strings.
 */
package com.tencent.wns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calrovel.live.server.wns.AccessServer;
import com.calrovel.live.server.wns.BusinessHandler;
import com.tencent.base.Global;
import com.tencent.wns.client.WnsClient;
import com.tencent.wns.data.Client;
import com.tencent.wns.data.Const;
import com.tencent.wns.ipc.RemoteCallback;
import com.tencent.wns.ipc.RemoteData;
import com.tencent.wns.service.WnsMain;
import com.tencent.wns.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The com.tencent part as its host app uses it, against the access-server replacement on a loopback
 * port: the host hands Global its Context, binds WnsMain (Android's part), makes a WnsClient, then
 * registers and logs in anonymously, sends a business request, receives a push and a timer in its
 * push service, and logs out. Prints each result. Run: mvn -B -ntp test -Dtest=WnsExample
 */
@RunWith(RobolectricTestRunner.class)
public class WnsExample {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Global.init(app, null);
		AccessServer server = new AccessServer().start();
		// the host's business server behind the access server
		server.setBusinessHandler(new BusinessHandler() {
			@Override
			public byte[] handle(String cmd, long uid, byte[] data) throws Exception {
				if (!"example.echo".equals(cmd)) {
					throw new Exception("unknown command " + cmd);
				}
				return ("echo(" + uid + "): " + new String(data, "UTF-8")).getBytes("UTF-8");
			}
		});
		System.out.println("access server: " + server.getAddress());

		HostServices host = new HostServices(app);
		host.bind(WnsMain.class);
		host.declarePushService(HostServices.PushService.class);

		Client client = new Client();
		client.setAppId(1000001);
		client.setQUA("V1_AND_EXAMPLE_1.0");
		client.setBusiness(Const.BusinessType.SIMPLE);
		final WnsClient wns = new WnsClient(client);
		// The client is passed to the push service through a static field, because Android creates
		// that service from its class, not this test.
		HostServices.PushService.client = wns;
		wns.setDebugIp(server.getAddress());
		wns.startService();
		// The run fails here if the client never sees the bound service.
		assertTrue(host.waitFor(new HostServices.Condition() {
			public boolean done() {
				return wns.isServiceAvailable();
			}
		}, 5000));
		System.out.println("service bound: alive = " + wns.isServiceAlive());

		final BlockingQueue<RemoteData> results = new LinkedBlockingQueue<RemoteData>();
		wns.registerAnonymous(new RemoteCallback.AuthCallback() {
			@Override
			public void onAuthFinished(RemoteData.AuthArgs args, RemoteData.AuthResult result) {
				results.add(result);
			}
		}, null);
		// poll returns null if no answer comes within 20 s.
		RemoteData.AuthResult reg = (RemoteData.AuthResult) results.poll(20, TimeUnit.SECONDS);
		System.out.println("anonymous registration: code " + reg.getResultCode() + ", id " + reg.getAccountInfo().getUid());
		assertEquals(0, reg.getResultCode());

		wns.loginAnonymous(new RemoteCallback.LoginCallback() {
			@Override
			public void onLoginFinished(RemoteData.LoginArgs args, RemoteData.LoginResult result) {
				results.add(result);
			}
		});
		RemoteData.LoginResult login = (RemoteData.LoginResult) results.poll(20, TimeUnit.SECONDS);
		// This login's uin addresses the transfer, the push and the logout below.
		final long uin = login.getUin();
		System.out.println("anonymous login: code " + login.getResultCode() + ", uin " + uin);
		assertEquals(0, login.getResultCode());

		RemoteData.TransferArgs args = new RemoteData.TransferArgs();
		args.setAccountUin(uin);
		args.setCommand("example.echo");
		args.setBusiData("hello".getBytes("UTF-8"));
		args.setTimeout(10000);
		// transferAnonymous is used, not transfer, because the account is the anonymous one just
		// logged in.
		wns.transferAnonymous(args, new RemoteCallback.TransferCallback() {
			@Override
			public void onTransferFinished(RemoteData.TransferArgs args, RemoteData.TransferResult result) {
				results.add(result);
			}
		});
		RemoteData.TransferResult transfer = (RemoteData.TransferResult) results.poll(20, TimeUnit.SECONDS);
		System.out.println("transfer example.echo: wns code " + transfer.getWnsCode() + ", reply \""
				+ new String(transfer.getBizBuffer(), "UTF-8") + "\"");
		assertArrayEquals(("echo(" + uin + "): hello").getBytes("UTF-8"), transfer.getBizBuffer());

		// Before pushing, waits until the access server lists the uin as registered for push.
		assertTrue("push registered", host.waitFor(new HostServices.Condition() {
			public boolean done() {
				return server.isPushRegistered(uin);
			}
		}, 10000));
		// The push service reports it as "push " followed by the payload text, as the assertion
		// below expects.
		server.push(uin, "room 7 is live".getBytes("UTF-8"));
		String push = host.nextReceived();
		System.out.println("push service: " + push);
		assertEquals("push room 7 is live", push);

		// The timer is named example.refresh and is first due about 300 ms from now; the push
		// service reports its arrival under that name.
		wns.setTimer("example.refresh", System.currentTimeMillis() + 300, System.currentTimeMillis() + 10000, true);
		String timer = host.nextReceived();
		System.out.println("push service: " + timer);
		assertEquals("timer example.refresh arrived", timer);

		wns.logout(uin, true, new RemoteCallback.LogoutCallback() {
			@Override
			public void onLogoutFinished(RemoteData.LogoutArgs args, RemoteData.LogoutResult result) {
				results.add(result);
			}
		});
		RemoteData.LogoutResult logout = (RemoteData.LogoutResult) results.poll(20, TimeUnit.SECONDS);
		System.out.println("logout: code " + logout.getResultCode() + ", logged-in accounts " + wns.getLoginedAccounts());
		assertEquals(0, logout.getResultCode());

		// The client stops first, then the process-wide session is closed, then the server, so
		// nothing is still talking to a stopped server.
		wns.stopService(false);
		SessionManager.Instance().close();
		server.stop();
	}
}
