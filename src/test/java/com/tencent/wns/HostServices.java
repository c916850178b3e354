package com.tencent.wns;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.tencent.wns.ipc.IPushClient;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What Android does for the host app under Robolectric, and no more: binds a service by its
 * ComponentName, declares the host's push service with its "wns.push.to.&lt;package&gt;" filter
 * (as the host's manifest would), and hands each started intent to the service the package
 * manager resolves it to (created once, then onStartCommand), after it crossed the process
 * boundary (Parcel).
 */
public class HostServices {

	private final Application app;
	private final Map<String, Service> services = new HashMap<String, Service>();
	private int startId = 0;
	/** The started intents delivered so far, in order. */
	public final List<Intent> delivered = new CopyOnWriteArrayList<Intent>();

	public HostServices(Application app) {
		this.app = app;
	}

	/**
	 * Builds the service and answers binds to its ComponentName with its onBind binder. As on
	 * Android, unbinding does not call the connection's onServiceDisconnected (that is for a
	 * service process that dies).
	 */
	public <T extends Service> T bind(Class<T> cls) {
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		T service = get(cls);
		IBinder binder = service.onBind(new Intent(app, cls));
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls), binder);
		return service;
	}

	/** The host's manifest entry of its push service: an intent filter for IPushClient.PUSH_ACTION. */
	public void declarePushService(Class<? extends Service> cls) {
		ComponentName name = new ComponentName(app, cls);
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
		shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(IPushClient.PUSH_ACTION));
	}

	/** The service instance of that class, created on first use. */
	@SuppressWarnings("unchecked")
	public synchronized <T extends Service> T get(Class<T> cls) {
		Service service = services.get(cls.getName());
		if (service == null) {
			service = Robolectric.buildService(cls).create().get();
			services.put(cls.getName(), service);
		}
		return (T) service;
	}

	/** Delivers the services started so far; returns how many. */
	public int runStartedServices() throws ClassNotFoundException {
		int count = 0;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
			if (info == null || info.serviceInfo == null) {
				continue;
			}
			Class<? extends Service> cls = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
			Intent received = acrossProcesses(intent);
			delivered.add(received);
			get(cls).onStartCommand(received, 0, ++startId);
			count++;
		}
		return count;
	}

	/**
	 * Runs the main looper and the started services until done() holds or the time is up. The
	 * device clock (SystemClock, which the delayed messages of every looper wait for) moves on with
	 * the real one.
	 */
	public boolean waitFor(Condition condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.done()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			runStartedServices();
			Thread.sleep(10);
		}
		return true;
	}

	public interface Condition {
		boolean done() throws Exception;
	}

	private static Intent acrossProcesses(Intent intent) {
		Parcel parcel = Parcel.obtain();
		try {
			intent.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(parcel);
		} finally {
			parcel.recycle();
		}
	}
}
