/*
 * WnsNotify turns a push or a timer into a started-service intent. The test takes that intent from
 * the shadow application, passes it through HostServices.acrossProcesses and hands it to
 * onStartCommand of AppPushService. That service stores what its callbacks receive and counts down
 * a latch for each kind, and the test awaits these latches because the callbacks run on the
 * service's push thread.
 */
package com.tencent.wns.ipc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.HandlerThread;

import com.tencent.base.Global;
import com.tencent.wns.HostServices;
import com.tencent.wns.client.WnsClient;
import com.tencent.wns.data.PushData;
import com.tencent.wns.service.WnsNotify;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The WNS process hands pushes and a timer to the app's push service (WnsNotify), and the push
 * service passes them to its callbacks on its push thread (AbstractPushService / PushUtil).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PushDeliveryTest {

	/**
	 * Push service that only records: its fields are volatile because the push thread writes them
	 * and the test thread reads them.
	 */
	public static class AppPushService extends AbstractPushService {
		final HandlerThread thread = new HandlerThread("test.push");
		final CountDownLatch pushed = new CountDownLatch(1);
		final CountDownLatch timed = new CountDownLatch(1);
		volatile PushData[] received;
		volatile String timerId;
		volatile boolean timerExpired;

		@Override
		public WnsClient getWnsClient() {
			return null;
		}

		@Override
		public HandlerThread getPushHandleThread() {
			// Started on first request, so every later call returns the same running thread.
			if (!thread.isAlive()) {
				thread.start();
			}
			return thread;
		}

		@Override
		public boolean report(String homeUin, String peerUin, String errorReport) {
			return false;
		}

		@Override
		public boolean onPushReceived(PushData[] pushDatas) {
			received = pushDatas;
			pushed.countDown();
			return true;
		}

		@Override
		public void onWnsTimer(String timerType, boolean on) {
			timerId = timerType;
			timerExpired = on;
			timed.countDown();
		}
	}

	@Test
	public void pushesAndTimersReachThePushService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Global.init(app, null);

		PushData push = PushData.create();
		push.setData("room 7 is live".getBytes());
		push.setAddTime(1700000000123L);
		push.setFlag(0);
		push.setSrc((byte) 1);
		WnsNotify.sendPush(new PushData[] { push }, 20001L);
		// sendPush only starts a service with PUSH_ACTION; nothing is delivered until that intent
		// reaches onStartCommand.
		Intent pushIntent = shadowOf(app).getNextStartedService();
		assertEquals(IPushClient.PUSH_ACTION, pushIntent.getAction());

		AppPushService service = Robolectric.buildService(AppPushService.class).create().get();
		// Start id 1 for the push and 2 for the timer, one per command.
		service.onStartCommand(HostServices.acrossProcesses(pushIntent), 0, 1);
		assertTrue(service.pushed.await(5, TimeUnit.SECONDS));
		assertEquals(1, service.received.length);
		assertArrayEquals("room 7 is live".getBytes(), service.received[0].getData());
		// Data, add time and source all survive the trip through the intent.
		assertEquals(1700000000123L, service.received[0].getAddTime());
		assertEquals(1, service.received[0].getSrc());

		WnsNotify.sendTimer("refresh.feed", true);
		service.onStartCommand(HostServices.acrossProcesses(shadowOf(app).getNextStartedService()), 0, 2);
		assertTrue(service.timed.await(5, TimeUnit.SECONDS));
		assertEquals("refresh.feed", service.timerId);
		assertTrue(service.timerExpired);
		// The push thread is started by the service but never quit by it, so the test quits it.
		service.thread.quit();
	}
}
