package com.tencent.wns.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calrovel.live.server.wns.AccessServer;
import com.calrovel.live.server.wns.BusinessHandler;
import com.tencent.wns.WnsClientTestBase;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.ipc.IPushClient;
import com.tencent.wns.ipc.RemoteCallback;
import com.tencent.wns.ipc.RemoteData;
import com.tencent.wns.service.WnsSuicide;

import oicq.wlogin_sdk.request.WtloginHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * What the app's environment settings change in the WNS process: guest postfixes and guest
 * mode (no push for guests), background mode (timers that wait for the foreground), the suicide
 * settings, the server choice (debug IP; free-flow IP with its agent header) and the extra device infos
 * that go with the packets.
 */
public class WnsClientEnvironmentTest extends WnsClientTestBase {

	private AccessServer other;

	@After
	public void stopOther() {
		if (other != null) {
			other.stop();
		}
	}

	@Test
	public void settingsChangeWhatTheServiceDoes() throws Exception {
		// The host's extra device infos go with the packets (checked below).
		wnsClient.setExtraDeviceinfosMem("screen", "1080x1920");
		wnsClient.setFeedPicDeviceinfos("feedpic", "webp");

		// Accounts ending with a guest postfix log in as guests: they get no push until guest mode ends.
		// The account signed in by name; the WNS process keeps its uin with the name.
		wnsClient.setGuestPostfix(new String[] { "@guest", "@visitor" });
		final long fan = 45011L;
		WtloginHelper.setAccount("fan@visitor", fan);
		final Answer<RemoteData.AuthResult> auth = new Answer<RemoteData.AuthResult>();
		wnsClient.authRefreshTickets("fan@visitor", new RemoteCallback.AuthCallback() {
			@Override
			public void onAuthFinished(RemoteData.AuthArgs args, RemoteData.AuthResult result) {
				auth.set(result);
			}
		});
		assertEquals(0, auth.await("auth").getResultCode());
		signInQQ(fan);
		RemoteData.LoginResult login = login("fan@visitor", false);
		assertEquals(0, login.getResultCode());
		assertEquals(fan, login.getUin());
		Thread.sleep(1000);
		assertFalse("a guest registers no push", server.isPushRegistered(fan));
		wnsClient.setGuestMode("fan@visitor", false);
		assertTrue("push registered once no longer a guest", eventually(new Condition() {
			@Override
			public boolean holds() {
				return server.isPushRegistered(fan);
			}
		}));

		// In the background a timer that does not allow it waits for the foreground.
		wnsClient.setBackgroundMode(true);
		wnsClient.setTimer("env.refresh", System.currentTimeMillis(), System.currentTimeMillis() + 600000L, false);
		Thread.sleep(1000);
		assertNull("held in the background", nextTimer(0));
		wnsClient.setBackgroundMode(false);
		assertEquals("env.refresh", nextTimer(200));

		// Suicide time: enabled, past the timespan and long in the background.
		wnsClient.setSuicideTimespan(1000L);
		wnsClient.setSuicideEnabled(true);
		wnsClient.setBackgroundMode(true);
		Thread.sleep(500);
		ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
		assertTrue("suicide time", eventually(new Condition() {
			@Override
			public boolean holds() {
				return WnsSuicide.isSuicideTime();
			}
		}));
		wnsClient.setSuicideEnabled(false);
		assertTrue("suicide off", eventually(new Condition() {
			@Override
			public boolean holds() {
				return !WnsSuicide.isSuicideTime();
			}
		}));
		wnsClient.setBackgroundMode(false);

		// Another server as debug server: the next login and requests go there.
		other = new AccessServer().start();
		other.setBusinessHandler(new BusinessHandler() {
			@Override
			public byte[] handle(String cmd, long uid, byte[] data) {
				return ("other:" + cmd + "/" + uid).getBytes();
			}
		});
		byte[] a2 = "a2-of-20501".getBytes();
		byte[] stKey = "fedcba9876543210".getBytes();
		other.signIn().registerQQ(20501L, a2, stKey);
		A2Ticket ticket = new A2Ticket();
		ticket.setA2(a2);
		ticket.setStKey(stKey);
		TicketDB.saveA2Ticket(20501L, ticket);
		wnsClient.setDebugIp(other.getAddress());
		assertEquals(0, login("20501", false).getResultCode());
		RemoteData.TransferResult plain = transfer(20501L, "live.room.list", "p".getBytes());
		assertEquals(0, plain.getWnsCode());
		assertArrayEquals("other:live.room.list/20501".getBytes(), plain.getBizBuffer());
		assertFalse(other.getAgentCommands().contains("live.room.list"));
		String deviceInfo = other.getDeviceInfo("live.room.list");
		assertTrue(deviceInfo, deviceInfo.contains("&screen=1080x1920") && deviceInfo.contains("&feedpic=webp"));

		// A free-flow server is reached through the operator's agent: its header goes first.
		wnsClient.setFreeFlowIp(other.getAddress());
		RemoteData.TransferResult free = transfer(20501L, "live.room.enter", "f".getBytes());
		assertEquals(0, free.getWnsCode());
		assertArrayEquals("other:live.room.enter/20501".getBytes(), free.getBizBuffer());
		assertTrue(other.getAgentCommands().contains("live.room.enter"));
	}

	/** The id of the next timer intent the WNS process sent the app, waiting up to polls * 50 ms; null when none. */
	private String nextTimer(int polls) throws InterruptedException {
		for (int i = 0; i <= polls; i++) {
			Intent intent;
			while ((intent = shadowOf(app).getNextStartedService()) != null) {
				if (IPushClient.PUSH_ACTION.equals(intent.getAction()) && intent.getIntExtra("push.type", 0) == 3) {
					return intent.getStringExtra("push.data");
				}
			}
			Thread.sleep(50);
		}
		return null;
	}
}
