package com.tencent.wns.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.wns.HostServices;
import com.tencent.wns.WnsClientTestBase;

import org.junit.Test;

/**
 * The app sets, checks and removes WNS timers (one by one and by prefix) through WnsClient;
 * a due timer reaches its push service's onWnsTimer, and one that may not fire in the background
 * fires as expired at its end. A timer that ends before it starts is refused.
 */
public class WnsTimerTest extends WnsClientTestBase {

	@Test
	public void timersAreSetCheckedRemovedAndFire() throws Exception {
		final HostServices host = new HostServices(app);
		host.declarePushService(HostServices.PushService.class);
		HostServices.PushService.received.clear();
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

		assertEquals("timer room.tick arrived", host.nextReceived());
		assertFalse(wnsClient.checkTimer("room.tick"));

		// In the background a timer that does not allow it waits, and fires as expired at its end.
		wnsClient.setBackgroundMode(true);
		now = System.currentTimeMillis();
		wnsClient.setTimer("sync", now + 200, now + 1500, false);
		assertEquals("timer sync expired", host.nextReceived());
		wnsClient.setBackgroundMode(false);
		assertTrue(HostServices.PushService.received.isEmpty());
	}
}
