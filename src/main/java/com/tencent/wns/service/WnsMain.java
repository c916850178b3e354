/*
 * Android service of the WNS process. onCreate prepares the process in a fixed order: base
 * context, start time, the access collector on the service side, the configuration and finally the
 * binder. Every bind then returns that one shared binder. onStartCommand only records where a
 * start came from. onDestroy sends out and writes the collected access data and stops WnsAlarm
 * before the service goes.
 */
package com.tencent.wns.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.base.Global;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.debug.WnsLog;

/**
 * The WNS service, run in its own process (":wns"). WnsClient starts and binds it; EmptyService
 * and AutoStartReceiver start it with a start source. It hands out WnsBinder.Instance.
 */
public class WnsMain extends Service {
	private static final String TAG = "WnsMain";

	@Override
	public void onCreate() {
		super.onCreate();
		// The host app may not have set up the base library in this process.
		if (Global.getContext() == null) {
			// RecentlyServerDataBase and other code read their context from Global.getContext,
			// which gives null until this has run, so it must come before everything below.
			Global.init(getApplicationContext(), null);
		}
		WnsGlobal.init();
		WnsLog.i(TAG, "WNS service created");
		WnsProtect.check(System.currentTimeMillis());
		AccessCollector.getInstance().setServiceSide(true);
		ConfigManager.getInstance().onInitialize();
		WnsBinder.Instance.init();
	}

	/**
	 * The start source (0 client, 1 unknown, 2 Mobile QQ push, 4-10 system events) is kept for
	 * the start reports. The client chooses the return value ("onStartCommandReturn").
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Android passes a null intent when it recreates a sticky service after its process was
		// killed; there is no start source to read, so it just stays sticky.
		if (intent == null) {
			WnsLog.i(TAG, "restarted by the system");
			return START_STICKY;
		}
		if (intent.hasExtra("start_source")) {
			// The extra is known to be present, so the default 1 (unknown) is used only when its
			// value is not an int.
			int source = intent.getIntExtra("start_source", 1);
			WnsLog.i(TAG, "start source = " + source);
			WnsBinder.Instance.setStartSource(source);
		}
		// An intent without this extra keeps START_STICKY.
		return intent.getIntExtra("onStartCommandReturn", START_STICKY);
	}

	@Override
	public IBinder onBind(Intent intent) {
		WnsLog.i(TAG, "bound by " + intent);
		return WnsBinder.Instance;
	}

	@Override
	public void onDestroy() {
		WnsLog.i(TAG, "WNS service destroyed");
		// The collected access data is delivered and written out before WnsAlarm stops and the
		// service ends.
		AccessCollector.getInstance().forceDeliver();
		AccessCollector.getInstance().flush();
		WnsAlarm.stop();
		super.onDestroy();
	}
}
