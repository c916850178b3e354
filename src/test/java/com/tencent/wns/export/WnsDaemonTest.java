package com.tencent.wns.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.tencent.base.Global;
import com.tencent.wns.HostServices;
import com.tencent.wns.client.WnsClient;
import com.tencent.wns.data.Client;
import com.tencent.wns.data.Const;
import com.tencent.wns.service.WnsBinder;
import com.tencent.wns.service.WnsMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 13: system broadcasts reach the manifest's AutoStartReceiver, which starts the daemon
 * EmptyService with the broadcast's scene; the daemon starts WnsMain once, with that scene as start
 * source. WnsClient.startDaemon() starts the daemon too (start source 0).
 */
@RunWith(RobolectricTestRunner.class)
public class WnsDaemonTest {

	@Test
	public void broadcastsAndTheClientStartTheDaemonWhichStartsWnsMain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Global.init(app, null);
		final HostServices host = new HostServices(app);

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertTrue(host.waitFor(() -> host.delivered.size() >= 2, 5000));
		assertEquals(EmptyService.class.getName(), host.delivered.get(0).getComponent().getClassName());
		assertEquals(4, host.delivered.get(0).getIntExtra(EmptyService.PARAM_SCENE, 0));
		assertEquals(WnsMain.class.getName(), host.delivered.get(1).getComponent().getClassName());
		assertEquals(4, WnsBinder.Instance.getStartSource());

		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Client client = new Client();
		client.setAppId(1000001);
		client.setQUA("V1_AND_TEST_1.0");
		client.setBusiness(Const.BusinessType.SIMPLE);
		new WnsClient(client).startDaemon();
		assertTrue(host.waitFor(() -> host.delivered.size() >= 5, 5000));
		host.waitFor(() -> false, 300);
		List<String> later = new ArrayList<String>();
		for (Intent intent : host.delivered.subList(2, host.delivered.size())) {
			later.add(intent.getComponent().getClassName().replace("com.tencent.wns.", "") + " " + intent.getIntExtra(EmptyService.PARAM_SCENE, -1) + " "
					+ intent.getIntExtra("start_source", -1));
		}
		// the running daemon does not start WnsMain again
		assertEquals("[export.EmptyService 10 -1, export.EmptyService 5 -1, export.EmptyService -1 0]", later.toString());
		assertEquals(4, WnsBinder.Instance.getStartSource());
	}
}
