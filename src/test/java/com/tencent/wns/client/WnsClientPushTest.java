package com.tencent.wns.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tencent.wns.WnsClientTestBase;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.data.PushData;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdPushRegisterReq;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/**
 * The app sets the account's push state and vendor push ids (they reach the server with its
 * push registration) and acknowledges the pushes it handled, so the WNS process's push cache does
 * not hand them over again.
 */
public class WnsClientPushTest extends WnsClientTestBase {

	private static final long UIN = 20101L;

	@Test
	public void pushRegistrationIdsStateAndAck() throws Exception {
		// The WNS process keeps pushes until the app acknowledges them (server setting
		// IsSdkCachePush); a guest account's login fetches the settings.
		Map<String, Object> settings = new HashMap<String, Object>();
		settings.put("IsSdkCachePush", "1");
		server.setConfig("WNSSettting", settings);
		signInQQ(20109L);
		assertEquals(0, login("20109", true).getResultCode());
		assertTrue("settings fetched", eventually(new Condition() {
			@Override
			public boolean holds() {
				// The service applies the fetched settings after it stores them: wait for what the push cache reads.
				return ConfigManager.getInstance().getWnsSettingCfg("IsSdkCachePush", 0L) == 1L;
			}
		}));

		loginQQ(UIN);
		assertTrue("push registered", eventually(new Condition() {
			@Override
			public boolean holds() {
				return server.isPushRegistered(UIN);
			}
		}));

		assertTrue(wnsClient.setXiaoMiId(UIN, "mi-reg-20101"));
		assertTrue(wnsClient.setHuaweiId(UIN, "hw-token-20101"));
		assertTrue("vendor ids registered", eventually(new Condition() {
			@Override
			public boolean holds() {
				WnsCmdPushRegisterReq reg = server.getPushRegistration(UIN);
				return reg != null && "mi-reg-20101".equals(reg.mi_regid) && "hw-token-20101".equals(reg.huawei_token);
			}
		}));
		assertTrue(server.getPushRegistration(UIN).onoff);
		// An account that is not logged in has nowhere to keep an id.
		assertFalse(wnsClient.setXiaoMiId(20199L, "mi-reg-20199"));

		// Unacknowledged pushes come again with the next one; acknowledged ones do not.
		server.push(UIN, "a".getBytes());
		PushData[] first = nextPushes();
		assertNotNull(first);
		assertEquals(1, first.length);
		assertArrayEquals("a".getBytes(), first[0].getData());
		server.push(UIN, "b".getBytes());
		PushData[] second = nextPushes();
		assertNotNull(second);
		assertEquals(2, second.length);
		assertArrayEquals("a".getBytes(), second[0].getData());
		assertArrayEquals("b".getBytes(), second[1].getData());
		for (PushData push : second) {
			wnsClient.ackPush(UIN, push.getAddTime());
		}
		server.push(UIN, "c".getBytes());
		PushData[] third = nextPushes();
		assertNotNull(third);
		assertEquals(1, third.length);
		assertArrayEquals("c".getBytes(), third[0].getData());
		wnsClient.ackPush(UIN, third[0].getAddTime());

		// The app logged out of the account: the server stops pushing to it until push is on again.
		wnsClient.setPushState(UIN, true, 0);
		assertTrue("push unregistered", eventually(new Condition() {
			@Override
			public boolean holds() {
				return !server.isPushRegistered(UIN) && !server.getPushRegistration(UIN).onoff;
			}
		}));
		assertFalse(server.push(UIN, "d".getBytes()));
		wnsClient.setPushState(UIN, false, 0);
		PushData[] fourth = nextPushes();
		assertNotNull("queued push delivered once registered again", fourth);
		assertEquals(1, fourth.length);
		assertArrayEquals("d".getBytes(), fourth[0].getData());
		assertEquals("mi-reg-20101", server.getPushRegistration(UIN).mi_regid);
	}
}
