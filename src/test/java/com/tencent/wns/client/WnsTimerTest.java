package com.tencent.wns.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.HandlerThread;

import com.tencent.wns.HostServices;
import com.tencent.wns.WnsClientTestBase;
import com.tencent.wns.data.PushData;
import com.tencent.wns.ipc.AbstractPushService;

import org.junit.Test;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Job 9: the app sets, checks and removes WNS timers (one by one and by prefix) through WnsClient;
 * a due timer reaches its push service's onWnsTimer, and one that may not fire in the background
 * fires as expired at its end. A timer that ends before it starts is refused.
 */
public class WnsTimerTest extends WnsClientTestBase {

	public static class TimerPushService extends AbstractPushService {
		static final BlockingQueue<String> fired = new LinkedBlockingQueue<String>();
		private final HandlerThread thread = new HandlerThread("timer.push");

		@Override
		public WnsClient getWnsClient() {
			return null;
		}

		@Override
		public synchronized HandlerThread getPushHandleThread() {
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
			return true;
		}

		@Override
		public void onWnsTimer(String timerType, boolean on) {
			fired.add(timerType + (on ? " expired" : " arrived"));
		}
	}

	@Test
	public void timersAreSetCheckedRemovedAndFire() throws Exception {
		final HostServices host = new HostServices(app);
		host.declarePushService(TimerPushService.class);
		long now = System.currentTimeMillis();
		wnsClient.setTimer("feed.a", now + 60000, now + 120000, true);
		wnsClient.setTimer("feed.b", now + 60000, now + 120000, true);
		wnsClient.setTimer("room.tick", now + 1500, now + 60000, true);
		wnsClient.setTimer("bad", now + 1000, now, true);
		assertTrue(host.waitFor(() -> wnsClient.checkTimer("room.tick"), 5000));
		assertTrue(wnsClient.checkTimer("feed.a"));
		assertTrue(wnsClient.checkTimerByPrefix("feed."));
		assertFalse(wnsClient.checkTimer("bad"));

		wnsClient.removeTimer("feed.a");
		assertTrue(host.waitFor(() -> !wnsClient.checkTimer("feed.a"), 5000));
		assertTrue(wnsClient.checkTimer("feed.b"));
		wnsClient.removeTimerByPrefix("feed.");
		assertTrue(host.waitFor(() -> !wnsClient.checkTimerByPrefix("feed."), 5000));

		assertEquals("room.tick arrived", next(host));
		assertFalse(wnsClient.checkTimer("room.tick"));

		// In the background a timer that does not allow it waits, and fires as expired at its end.
		wnsClient.setBackgroundMode(true);
		now = System.currentTimeMillis();
		wnsClient.setTimer("sync", now + 200, now + 1500, false);
		assertEquals("sync expired", next(host));
		wnsClient.setBackgroundMode(false);
		assertTrue(TimerPushService.fired.isEmpty());
	}

	private static String next(HostServices host) throws Exception {
		final String[] got = new String[1];
		host.waitFor(() -> (got[0] = TimerPushService.fired.poll()) != null, 10000);
		return got[0];
	}
}
