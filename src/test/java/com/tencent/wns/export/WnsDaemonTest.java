/*
 * Uses HostServices to record the service intents the app starts and to wait on conditions. The
 * assertions index into that list in order: each broadcast first starts EmptyService with its
 * scene, and only the first daemon start also starts WnsMain, whose start source stays at that
 * first scene. The later part relies on singletons: the WNSSettting section given to ConfigManager
 * decides whether EmptyService goes to the foreground, and the answer to the activation request is
 * read from the shadow application's sent broadcasts.
 */
package com.tencent.wns.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.qq.jce.wup.OldUniAttribute;
import com.qq.jce.wup.UniAttribute;
import com.tencent.base.Global;
import com.tencent.wns.HostServices;
import com.tencent.wns.client.WnsClient;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.data.Client;
import com.tencent.wns.data.Const;
import com.tencent.wns.service.WnsBinder;
import com.tencent.wns.service.WnsMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * System broadcasts reach the manifest's AutoStartReceiver, which starts the daemon
 * EmptyService with the broadcast's scene; the daemon starts WnsMain once, with that scene as start
 * source. WnsClient.startDaemon() starts the daemon too (start source 0). With the server setting
 * StartDaemon2 the daemon runs in the foreground. Mobile QQ's push activation for an account that is
 * not logged in is answered "not logged in" (3008).
 */
@RunWith(RobolectricTestRunner.class)
public class WnsDaemonTest {

	@Test
	public void broadcastsAndTheClientStartTheDaemonWhichStartsWnsMain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Global.init(app, null);
		final HostServices host = new HostServices(app);

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Boot completed yields two intents: EmptyService with scene 4, then WnsMain.
		assertTrue(host.waitFor(() -> host.delivered.size() >= 2, 5000));
		assertEquals(EmptyService.class.getName(), host.delivered.get(0).getComponent().getClassName());
		assertEquals(4, host.delivered.get(0).getIntExtra(EmptyService.PARAM_SCENE, 0));
		assertEquals(WnsMain.class.getName(), host.delivered.get(1).getComponent().getClassName());
		// WnsBinder keeps the scene of the start that brought up WnsMain, here 4.
		assertEquals(4, WnsBinder.Instance.getStartSource());

		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Two more broadcasts give two more EmptyService starts, with scenes 10 and 5 as checked
		// below.
		assertTrue(host.waitFor(() -> host.delivered.size() >= 4, 5000));
		Client client = new Client();
		client.setAppId(1000001);
		client.setQUA("V1_AND_TEST_1.0");
		client.setBusiness(Const.BusinessType.SIMPLE);
		WnsClient wns = new WnsClient(client);
		wns.startDaemon();
		assertTrue(host.waitFor(() -> host.delivered.size() >= 5, 5000));
		// A condition that never holds just waits 300 ms, long enough for any extra WnsMain start
		// to show up before the list is built.
		host.waitFor(() -> false, 300);
		List<String> later = new ArrayList<String>();
		for (Intent intent : host.delivered.subList(2, host.delivered.size())) {
			// Each later intent becomes "class scene start_source", with -1 for a missing extra;
			// the client's own start reads "export.EmptyService -1 0": no scene, start source 0.
			later.add(intent.getComponent().getClassName().replace("com.tencent.wns.", "") + " " + intent.getIntExtra(EmptyService.PARAM_SCENE, -1) + " "
					+ intent.getIntExtra("start_source", -1));
		}
		// the running daemon does not start WnsMain again
		assertEquals("[export.EmptyService 10 -1, export.EmptyService 5 -1, export.EmptyService -1 0]", later.toString());
		// Still 4: later daemon starts leave the start source untouched.
		assertEquals(4, WnsBinder.Instance.getStartSource());

		// With the server's setting StartDaemon2 = 1 (as the session hands config on), the daemon runs in the foreground.
		assertEquals(null, shadowOf(host.get(EmptyService.class)).getLastForegroundNotification());
		UniAttribute settings = new UniAttribute();
		((OldUniAttribute) settings).a("UTF-8");
		settings.a("StartDaemon2", 1L);
		Map<String, byte[]> config = new HashMap<String, byte[]>();
		config.put("WNSSettting", settings.d());
		ConfigManager.getInstance().onConfigUpdate("daemon", 0, config);
		// Waits until EmptyService sees StartDaemon2, so the next start takes the foreground path.
		assertTrue(host.waitFor(() -> EmptyService.shouldStartDaemon(), 5000));
		wns.startDaemon();
		assertTrue(host.waitFor(() -> host.delivered.size() >= 6, 5000));
		Notification notification = shadowOf(host.get(EmptyService.class)).getLastForegroundNotification();
		assertEquals("QQ空间", notification.extras.getString(Notification.EXTRA_TITLE));

		// Mobile QQ asks the daemon to activate the pushes of an account that is not logged in: answered by broadcast.
		app.startService(new Intent().setClassName(app.getPackageName(), EmptyService.class.getName())
				.putExtra(EmptyService.PARAM_SCENE, 2).putExtra(EmptyService.PARAM_UIN, 50001L));
		// The lambda cannot assign a local, so the answer goes through a one-element array; the
		// loop keeps the last matching broadcast.
		final Intent[] answer = new Intent[1];
		assertTrue(host.waitFor(() -> {
			for (Intent intent : shadowOf(app).getBroadcastIntents()) {
				if ("com.tencent.mobileqq.qzone.ACTION_CALL_QZONE_WNS".equals(intent.getAction())) {
					answer[0] = intent;
				}
			}
			return answer[0] != null;
		}, 5000));
		assertEquals("com.tencent.mobileqq", answer[0].getPackage());
		// The answer goes to the package asserted above and echoes the uin of the request with
		// retcode 3008.
		assertEquals(50001L, answer[0].getLongExtra(EmptyService.PARAM_UIN, 0));
		assertEquals(3008, answer[0].getIntExtra(EmptyService.PARAM_RETCODE, 0));
	}
}
