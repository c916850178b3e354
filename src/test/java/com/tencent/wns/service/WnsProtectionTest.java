package com.tencent.wns.service;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;

import com.tencent.base.Global;
import com.tencent.safemode.SafeModeManagerClient;
import com.tencent.wns.account.storage.DBHelper;
import com.tencent.wns.data.Client;
import com.tencent.wns.data.Const;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Restarts counted by WnsProtect start over after clear() and when the clock was set back, so they
 * bring no safe mode; the suicide clock, once enabled, asks the client to end the WNS process when
 * it has run past its timespan and the app has long been in the background.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WnsProtectionTest {

	private HandlerThread events;

	@After
	public void tearDown() {
		WnsSuicide.setEnabled(false);
		WnsGlobal.setForeground(true);
		if (events != null) {
			events.quit();
		}
	}

	@Test
	public void restartsStartOverAndSuicideClockAsksTheClient() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Global.init(app, null);
		SafeModeManagerClient.init(app, null);
		// Safe mode (which drops the databases) on the third restart within a minute.
		SafeModeManagerClient.getInstance().setConfig(60 * 1000L, 3, null);
		new DBHelper(app).getDB();
		long now = System.currentTimeMillis();
		WnsProtect.check(now - 3000);
		WnsProtect.check(now - 2000);
		WnsProtect.clear();
		WnsProtect.check(now - 1000);
		WnsProtect.check(now - 10000); // the clock was set back
		WnsProtect.check(now);
		assertTrue("no safe mode", app.getDatabasePath(DBHelper.DATABASE_NAME).exists());

		final CountDownLatch suicide = new CountDownLatch(1);
		events = new HandlerThread("test.events");
		events.start();
		Messenger messenger = new Messenger(new Handler(events.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 4 && msg.arg1 == Process.myPid()) {
					suicide.countDown();
				}
			}
		});
		Client client = new Client();
		client.setAppId(1000001);
		client.setBusiness(Const.BusinessType.SIMPLE);
		Bundle info = new Bundle();
		info.putParcelable("ipc.client.info", client);
		info.putParcelable("ipc.client.notifier", messenger);
		WnsBinder.Instance.setClientInfo(info);
		WnsSuicide.setTimespan(1000L);
		WnsGlobal.setForeground(false);
		ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
		WnsSuicide.setEnabled(true);
		// The clock looks every 30 s.
		assertTrue("suicide event", suicide.await(40, TimeUnit.SECONDS));
	}
}
