/*
 * Checks that one config update, handed to ConfigManager.onConfigUpdate as byte blobs keyed by
 * section name, lands in two places: the WNS settings read through getSetting and
 * getWnsSettingCfg, and the server list returned by the IpInfoManager. A debug server string set
 * afterwards replaces that list. The debug server is static state on IpInfoManager, so tearDown
 * clears it after every test.
 */
package com.tencent.wns.config;

import static org.junit.Assert.assertEquals;

import com.qq.jce.wup.OldUniAttribute;
import com.qq.jce.wup.UniAttribute;
import com.tencent.base.Global;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A config update from the server reaches the WNS settings and the access-server list, and a
 * debug server set by the client takes the place of the configured servers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ServerConfigTest {

	@After
	public void tearDown() {
		// Left set, every later getOptimumIPList in the same JVM would return only the debug
		// address.
		IpInfoManager.setDebugServer(null);
	}

	/**
	 * Builds one section blob: the map's pairs go into a UniAttribute by key, after the charset
	 * name, and the returned bytes form one value of the map given to onConfigUpdate.
	 */
	private static byte[] section(Map<String, Object> values) {
		UniAttribute attribute = new UniAttribute();
		((OldUniAttribute) attribute).a("UTF-8");
		for (Map.Entry<String, Object> e : values.entrySet()) {
			attribute.a(e.getKey(), e.getValue());
		}
		return attribute.d();
	}

	@Test
	public void configUpdateFeedsSettingsAndServerList() throws Exception {
		Global.init(RuntimeEnvironment.getApplication(), null);
		ConfigManager config = ConfigManager.getInstance();

		Map<String, Object> settings = new HashMap<String, Object>();
		settings.put("TestSpeedConnTime", "15000");
		settings.put("IsSdkCachePush", 1L);
		Map<String, Object> servers = new HashMap<String, Object>();
		servers.put("cmcc", "127.0.0.1:8080;127.0.0.1:8081");
		servers.put("telecom", "127.0.0.1:8082:3");
		Map<String, byte[]> raw = new HashMap<String, byte[]>();
		raw.put("WNSSettting", section(settings));
		raw.put("WNSServerList", section(servers));
		config.onConfigUpdate("cookie-1", 0, raw);

		// The settings may not be visible yet when onConfigUpdate returns, so this polls for at
		// most 500 × 10 ms = 5 s until TestSpeedConnTime stops reading 0.
		for (int i = 0; i < 500 && config.getSetting().getLong("TestSpeedConnTime") == 0; i++) {
			Thread.sleep(10);
		}
		// Read with a lowercase key, the value sent as the string "15000" still comes back as the
		// long 15000.
		assertEquals(15000L, config.getSetting().getLong("testspeedconntime", 30000L));
		assertEquals(1L, config.getWnsSettingCfg("IsSdkCachePush", 0L));
		// SdkCachePushDuration was never sent, so the default passed in, 7, comes back.
		assertEquals(7L, config.getWnsSettingCfg("SdkCachePushDuration", 7L));

		// "cmcc" gives two entries, split on ';' (ports 8080 and 8081), and "telecom" one (port
		// 8082, despite its trailing ":3"), so 3 in all.
		List<IpInfo> list = config.getIpInfoManager().getOptimumIPList();
		assertEquals(3, list.size());
		for (IpInfo info : list) {
			// The operator comes from the section key, and only the 8082 entry was listed under
			// "telecom".
			if (info.getPort() == 8082) {
				assertEquals(Operator.Telecom.operatorCode(), info.operator);
			} else {
				assertEquals(Operator.CMCC.operatorCode(), info.operator);
			}
		}

		// What WnsClient.setDebugIp(String, boolean) sends, as the session hands it on.
		IpInfoManager.setDebugServer("{\n  \"servers\": \"127.0.0.1:9000\",\n  \"try_port\": true\n}");
		list = config.getIpInfoManager().getOptimumIPList();
		assertEquals(1, list.size());
		assertEquals("127.0.0.1", list.get(0).getIp());
		assertEquals(9000, list.get(0).getPort());
	}
}
