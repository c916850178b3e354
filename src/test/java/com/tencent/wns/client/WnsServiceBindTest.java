package com.tencent.wns.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Message;

import com.calrovel.live.server.wns.AccessServer;
import com.tencent.base.Global;
import com.tencent.wns.HostServices;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.Client;
import com.tencent.wns.data.Const;
import com.tencent.wns.service.WnsMain;
import com.tencent.wns.session.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app starts (binds) WnsMain through WnsClient, hears the service's events through a
 * WnsObserver, stops and kills it; a bind Android refuses is reported to the start listener.
 */
@RunWith(RobolectricTestRunner.class)
public class WnsServiceBindTest {

	private AccessServer server;

	@After
	public void tearDown() {
		SessionManager.Instance().close();
		if (server != null) {
			server.stop();
		}
	}

	/** Records the events it gets as text. */
	static class EventLog extends WnsObserver {
		final List<String> events = new CopyOnWriteArrayList<String>();

		public void onConfigUpdate(Map<String, Map<String, Object>> dataMap) {
			events.add("config");
		}

		public void onExpVersionLimit(int diff, String wording, String ext) {
			events.add("version");
		}

		public void onAuthFailed(String wording, int ret) {
			events.add("authFailed");
		}

		public void onSuicideTime(int minutes) {
			events.add("suicide");
		}

		public void onServerStateUpdate(int serverConnected, int subType) {
			events.add("state " + serverConnected);
		}

		public void onServerLoginFailed(long errCode, int accountState, String szMsg) {
			events.add("loginFailed " + errCode);
		}

		public void onServerLoginSucc(long lUin, int errCode) {
			events.add("loginSucc " + lUin);
		}

		public void onInternalError(int errorCode, String errorMsg) {
			events.add("internalError " + errorCode);
		}

		public void onWnsHeartbeat(int extra1, long extra2) {
			events.add("heartbeat");
		}

		public void onOtherEvent(Message msg) {
			events.add("other " + msg.what);
		}

		public void onlineStateUpdate() {
			events.add("online");
		}

		public void onServiceConnected(long cancelMSecs) {
			events.add("connected");
		}
	}

	@Test
	public void startObserveStopKillAndARefusedBind() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Global.init(app, null);
		server = new AccessServer().start();
		HostServices host = new HostServices(app);
		host.bind(WnsMain.class);

		Client client = new Client();
		client.setAppId(1000001);
		client.setQUA("V1_AND_TEST_1.0");
		client.setBusiness(Const.BusinessType.SIMPLE);
		final WnsClient wns = new WnsClient(client);
		final EventLog log = new EventLog();
		wns.addObserver(log);
		wns.setDebugIp(server.getAddress());
		final List<WnsServiceHost.ServiceStartResult> starts = new CopyOnWriteArrayList<WnsServiceHost.ServiceStartResult>();
		WnsServiceHost.OnServiceStartListener listener = new WnsServiceHost.OnServiceStartListener() {
			@Override
			public void onServiceStarted(WnsServiceHost.ServiceStartResult result) {
				starts.add(result);
			}
		};

		assertTrue(wns.startService(listener));
		assertEquals(WnsServiceHost.ServiceStartResult.Success, starts.get(0));
		assertTrue(host.waitFor(new HostServices.Condition() {
			public boolean done() {
				return wns.isServiceAvailable() && log.events.contains("connected");
			}
		}, 5000));
		assertTrue(wns.isServiceAlive());

		// A signed-in account's login opens the session: the observer hears the state and the login.
		final long uin = 30001L;
		byte[] a2 = "a2-of-30001".getBytes();
		byte[] stKey = "0123456789abcdef".getBytes();
		server.signIn().registerQQ(uin, a2, stKey);
		A2Ticket ticket = new A2Ticket();
		ticket.setA2(a2);
		ticket.setStKey(stKey);
		TicketDB.saveA2Ticket(uin, ticket);
		wns.login(String.valueOf(uin), false, true, 0, null);
		assertTrue(log.events.toString(), host.waitFor(new HostServices.Condition() {
			public boolean done() {
				return log.events.contains("state 3") && log.events.contains("loginSucc " + uin) && server.isPushRegistered(uin);
			}
		}, 10000));

		// stopService logs every account out, unbinds and kills the service's process.
		int pid = wns.getServicePid();
		wns.stopService();
		assertFalse(wns.isServiceAvailable());
		assertFalse(wns.isServiceAlive());
		assertTrue(ShadowProcess.wasKilled(pid));
		assertTrue(host.waitFor(new HostServices.Condition() {
			public boolean done() {
				return !server.isPushRegistered(uin) && wns.getLoginedAccounts() == null;
			}
		}, 5000));

		// When Android refuses the bind, the listener hears SystemError and nothing is bound.
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, WnsMain.class));
		assertFalse(wns.startService(listener));
		assertEquals(WnsServiceHost.ServiceStartResult.SystemError, starts.get(1));
		host.waitFor(new HostServices.Condition() {
			public boolean done() {
				return false;
			}
		}, 500);
		assertFalse(wns.isServiceAvailable());
	}
}
