package com.tencent.wns.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.wns.WnsClientTestBase;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.data.B2Ticket;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * What the app asks the WNS service about: the logged-in accounts, their A2 and B2
 * tickets, the session state, the server's config and the network type.
 */
public class WnsClientQueryTest extends WnsClientTestBase {

	@Test
	public void accountsTicketsStateConfigAndNetwork() throws Exception {
		Map<String, Object> settings = new HashMap<String, Object>();
		settings.put("HeartbeatInterval", "180");
		settings.put("LogUploadUrl", "http://127.0.0.1:1/log");
		server.setConfig("WNSSettting", settings);

		loginQQ(20201L);
		loginQQ(20202L);
		Map<Long, String> accounts = wnsClient.getLoginedAccounts();
		assertEquals(2, accounts.size());
		assertEquals("20201", accounts.get(20201L));
		assertEquals("20202", accounts.get(20202L));
		assertEquals("session opened", 3, wnsClient.getServerState());

		A2Ticket a2 = wnsClient.getA2Ticket("20201");
		assertNotNull(a2);
		assertArrayEquals("a2-of-20201".getBytes(), a2.getA2());
		// Every account known on the device, with its A2.
		HashMap<Long, A2Ticket> a2s = new HashMap<Long, A2Ticket>();
		for (Map.Entry<AccountInfo, A2Ticket> e : wnsClient.getA2TicketList().entrySet()) {
			a2s.put(e.getKey().getUin(), e.getValue());
		}
		assertArrayEquals("a2-of-20201".getBytes(), a2s.get(20201L).getA2());
		assertArrayEquals("a2-of-20202".getBytes(), a2s.get(20202L).getA2());

		// The B2 tickets the server issued at login; each account has its own.
		B2Ticket b2 = wnsClient.getB2Ticket(20201L, 0);
		B2Ticket other = wnsClient.getB2Ticket("20202", 0);
		assertTrue(b2.getB2().length > 0 && b2.getB2Gt().length > 0);
		assertTrue(other.getB2().length > 0);
		assertFalse(Arrays.equals(b2.getB2(), other.getB2()));
		assertNull("not a number", wnsClient.getB2Ticket("someone", 0));
		try {
			wnsClient.getB2Ticket(20201L, -1);
			fail("-1 is no login type");
		} catch (IllegalArgumentException expected) {
		}

		// A guest account's login fetches the config.
		signInQQ(20203L);
		assertEquals(0, login("20203", true).getResultCode());
		assertTrue("config fetched", eventually(new Condition() {
			@Override
			public boolean holds() {
				Map<String, Map<String, Object>> config = wnsClient.getConfigMap();
				return config != null && config.get("WNSSettting") != null
						&& "http://127.0.0.1:1/log".equals(String.valueOf(config.get("WNSSettting").get("LogUploadUrl")));
			}
		}));
		Map<String, Object> wns = wnsClient.getConfigMap().get("WNSSettting");
		assertEquals("180", String.valueOf(wns.get("HeartbeatInterval")));
		assertEquals("http://127.0.0.1:1/log", String.valueOf(wns.get("LogUploadUrl")));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(ConnectivityManager.TYPE_WIFI, wnsClient.getNetType());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(ConnectivityManager.TYPE_MOBILE, wnsClient.getNetType());

		// The session is gone with the server.
		server.stop();
		assertTrue("session closed", eventually(new Condition() {
			@Override
			public boolean holds() {
				return wnsClient.getServerState() == 0;
			}
		}));
	}
}
