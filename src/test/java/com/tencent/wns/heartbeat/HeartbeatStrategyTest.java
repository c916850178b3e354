/*
 * For each strategy the test walks scenes 1 to 8: it stops the heartbeat alarm, calls
 * sendHeartbeat, drains the handler so that any alarm reset posted there has run, and then checks
 * whether an alarm is scheduled. The scenes sent under all strategies are collected in one list
 * and compared, in order, with what the server received. The strategy lives in the
 * HeartbeatManager singleton, so tearDown restores the default and quits the handler thread.
 */
package com.tencent.wns.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.wns.AccessServerTestBase;
import com.tencent.wns.service.AbstractBizServant;
import com.tencent.wns.service.WnsAlarm;
import com.tencent.wns.service.WnsBinder;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Each heartbeat strategy decides in which scenes (1-8) an account's heartbeat goes to the access
 * server and after which ones the heartbeat alarm starts anew; a custom strategy can be set too.
 */
public class HeartbeatStrategyTest extends AccessServerTestBase {

	/**
	 * Its looper backs the handler that sendHeartbeat posts to; drain waits on the same handler.
	 */
	private HandlerThread thread;

	@After
	public void tearDown() {
		HeartbeatManager.getInstance().setStrategy(StrategyFactory.getDefaultHeartbeatStrategy());
		if (thread != null) {
			thread.quit();
		}
	}

	@Test
	public void eachStrategySendsAndResetsInItsScenes() throws Exception {
		long uin = 20011L;
		signInQQ(uin);
		// The account's B2 ticket, as its first login leaves it.
		b2Login(uin);
		// The servant is created after b2Login, so the account already holds its B2 ticket.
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
		// Collects the sent scenes across all four strategies: 8 + 6 + 8 + 1 = 23 heartbeats, in
		// the order sent.
		List<Byte> expected = new ArrayList<Byte>();
		for (Object[] rule : rules) {
			HeartbeatManager.getInstance().setStrategy((HeartbeatStrategy) rule[0]);
			StringBuilder sent = new StringBuilder();
			StringBuilder reset = new StringBuilder();
			for (byte scene = 1; scene <= 8; scene++) {
				// Stopping the alarm first means an alarm found after drain was set by this scene
				// alone.
				WnsAlarm.stop();
				if (HeartbeatManager.getInstance().sendHeartbeat(scene, handler, servant)) {
					sent.append(scene);
					expected.add(scene);
				}
				// The alarm reset runs on the handler, so the check must wait for the handler to
				// finish it.
				drain(handler);
				if (shadowOf(alarms).peekNextScheduledAlarm() != null) {
					reset.append(scene);
				}
			}
			// For the simple strategy, scenes 6 and 8 send nothing, and only 1, 2, 5 and 7 reset;
			// the default strategy never resets.
			assertEquals(rule[0] + " sends", rule[1], sent.toString());
			assertEquals(rule[0] + " resets the alarm", rule[2], reset.toString());
		}
		// Heartbeats reach the server from other threads, so this polls for up to 5 s until all 23
		// arrived.
		for (int i = 0; i < 100 && server.getHeartbeatScenes(uin).size() < expected.size(); i++) {
			Thread.sleep(50);
		}
		assertEquals(expected, server.getHeartbeatScenes(uin));

		HeartbeatManager.getInstance().setStrategy(null);
		try {
			// With no strategy set, sendHeartbeat throws IllegalStateException.
			HeartbeatManager.getInstance().sendHeartbeat((byte) 3, handler, servant);
			fail("a heartbeat without strategy");
		} catch (IllegalStateException expectedFailure) {
			// the strategy must be set first
		}
		// Stops the alarm that the last reset left scheduled.
		WnsAlarm.stop();
	}

	/** Waits until the handler ran what was posted before. */
	private static void drain(Handler handler) throws InterruptedException {
		// The handler runs posts in order on one thread, so this latch counts down only after
		// everything posted before it ran; the wait is capped at 10 seconds.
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
