package com.tencent.wns.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.calrovel.live.server.wns.AccessServer;
import com.tencent.base.Global;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.CustomizeServer;
import com.tencent.wns.service.AbstractBizServant;
import com.tencent.wns.service.WnsAlarm;
import com.tencent.wns.service.WnsBinder;
import com.tencent.wns.session.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Each heartbeat strategy decides in which scenes (1-8) an account's heartbeat goes to the access
 * server and after which ones the heartbeat alarm starts anew; a custom strategy can be set too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HeartbeatStrategyTest {

	private AccessServer server;
	private HandlerThread thread;

	@After
	public void tearDown() {
		HeartbeatManager.getInstance().setStrategy(StrategyFactory.getDefaultHeartbeatStrategy());
		SessionManager.Instance().close();
		if (server != null) {
			server.stop();
		}
		if (thread != null) {
			thread.quit();
		}
	}

	@Test
	public void eachStrategySendsAndResetsInItsScenes() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Global.init(app, null);
		server = new AccessServer().start();
		CustomizeServer debugServer = new CustomizeServer();
		debugServer.setType("wns.debug.ip");
		debugServer.setAccAddress(server.getAddress());
		SessionManager.Instance().setCustomServer(debugServer);
		long uin = 20011L;
		byte[] a2 = "a2-of-20011".getBytes();
		byte[] stKey = "0123456789abcdef".getBytes();
		server.signIn().registerQQ(uin, a2, stKey);
		A2Ticket ticket = new A2Ticket();
		ticket.setA2(a2);
		ticket.setStKey(stKey);
		TicketDB.saveA2Ticket(uin, ticket);
		// The account's B2 ticket, as its first login leaves it.
		SessionManager.Instance().b2Login(uin);
		for (int i = 0; i < 200 && !TicketDB.checkB2Ticket(String.valueOf(uin), uin); i++) {
			Thread.sleep(50);
		}
		AbstractBizServant servant = AbstractBizServant.instanceFactory(WnsBinder.Instance, String.valueOf(uin), false, true, 0, 0);
		thread = new HandlerThread("test.heartbeat");
		thread.start();
		Handler handler = new Handler(thread.getLooper());
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

		HeartbeatStrategy onlyScene3 = new HeartbeatStrategy() {
			@Override
			public boolean canSendHB(byte scene) {
				return scene == 3;
			}

			@Override
			public boolean enableResetHBPeriod(byte scene) {
				return true;
			}
		};
		// strategy, scenes it sends in, scenes after which the alarm is reset
		Object[][] rules = {
				{ StrategyFactory.getImHeartbeatStrategy(), "12345678", "125678" },
				{ StrategyFactory.getSimpleHeartbeatStrategy(), "123457", "1257" },
				{ StrategyFactory.getDefaultHeartbeatStrategy(), "12345678", "" },
				{ onlyScene3, "3", "3" } };
		List<Byte> expected = new ArrayList<Byte>();
		for (Object[] rule : rules) {
			HeartbeatManager.getInstance().setStrategy((HeartbeatStrategy) rule[0]);
			StringBuilder sent = new StringBuilder();
			StringBuilder reset = new StringBuilder();
			for (byte scene = 1; scene <= 8; scene++) {
				WnsAlarm.stop();
				if (HeartbeatManager.getInstance().sendHeartbeat(scene, handler, servant)) {
					sent.append(scene);
					expected.add(scene);
				}
				drain(handler);
				if (shadowOf(alarms).peekNextScheduledAlarm() != null) {
					reset.append(scene);
				}
			}
			assertEquals(rule[0] + " sends", rule[1], sent.toString());
			assertEquals(rule[0] + " resets the alarm", rule[2], reset.toString());
		}
		for (int i = 0; i < 100 && server.getHeartbeatScenes(uin).size() < expected.size(); i++) {
			Thread.sleep(50);
		}
		assertEquals(expected, server.getHeartbeatScenes(uin));

		HeartbeatManager.getInstance().setStrategy(null);
		try {
			HeartbeatManager.getInstance().sendHeartbeat((byte) 3, handler, servant);
			fail("a heartbeat without strategy");
		} catch (IllegalStateException expectedFailure) {
			// the strategy must be set first
		}
		WnsAlarm.stop();
	}

	/** Waits until the handler ran what was posted before. */
	private static void drain(Handler handler) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		handler.post(new Runnable() {
			@Override
			public void run() {
				done.countDown();
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}
}
