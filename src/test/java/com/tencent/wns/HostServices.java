/*
 * Emulates under Robolectric the parts of Android the host app's WNS services rely on: binding a
 * service, the manifest entry of the push service, and delivery of started-service intents.
 * Services are created once per class and cached in services. runStartedServices drains
 * Robolectric's queue of started services, resolves each through the package manager, copies it
 * through a Parcel, records it in delivered and calls onStartCommand. waitFor and nextReceived
 * loop the main looper and that delivery until a condition holds, while PushService records what
 * reaches the host in a static queue that tests read.
 */
package com.tencent.wns;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.tencent.wns.client.WnsClient;
import com.tencent.wns.data.PushData;
import com.tencent.wns.ipc.AbstractPushService;
import com.tencent.wns.ipc.IPushClient;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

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
	/**
	 * Incremented before each delivery, so the first onStartCommand gets start id 1.
	 */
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
		// Set before the binding is registered, so unbinding never reports a disconnection.
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		T service = get(cls);
		// The binder comes from the service's own onBind, called with an explicit intent for its
		// class.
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
		// Keyed by class name, so each class gets one instance; synchronized so two callers cannot
		// create it twice.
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
			// Intents no declared service resolves are dropped from the queue and not counted.
			if (info == null || info.serviceInfo == null) {
				continue;
			}
			Class<? extends Service> cls = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
			// The Parcel round trip hands the service a new Intent, and extras that cannot be
			// parcelled fail here rather than in the service.
			Intent received = acrossProcesses(intent);
			delivered.add(received);
			get(cls).onStartCommand(received, 0, ++startId);
			count++;
		}
		// E.g. two resolvable intents and one unresolved give 2.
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
			// Checked only after the condition, so a condition already true returns true even with
			// a zero timeout.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// idleFor moves the device clock on by 10 ms and runs the messages that fall due; with
			// the real 10 ms sleep the two clocks stay roughly in step.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			runStartedServices();
			Thread.sleep(10);
		}
		return true;
	}

	public interface Condition {
		boolean done() throws Exception;
	}

	/**
	 * The host's push service (declarePushService): notes each push it gets as "push &lt;data&gt;" and each
	 * timer as "timer &lt;type&gt; arrived|expired" in received; acknowledges pushes through client.
	 */
	public static class PushService extends AbstractPushService {
		/**
		 * Static and volatile, so a test can set it before the service instance exists and the
		 * push thread sees the value.
		 */
		public static volatile WnsClient client;
		/**
		 * Static, so notes outlive each PushService instance and stay until polled.
		 */
		public static final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
		private final HandlerThread thread = new HandlerThread("host.push");

		@Override
		public WnsClient getWnsClient() {
			return client;
		}

		@Override
		public synchronized HandlerThread getPushHandleThread() {
			// The handler thread starts on first request, and later calls return the same thread.
			if (!thread.isAlive()) {
				thread.start();
			}
			return thread;
		}

		@Override
		public boolean report(String homeUin, String peerUin, String errorReport) {
			return false;
		}

		@Override
		public boolean onPushReceived(PushData[] pushDatas) {
			for (PushData push : pushDatas) {
				received.add("push " + new String(push.getData()));
			}
			// Every batch counts as handled and every push is noted.
			return true;
		}

		@Override
		public void onWnsTimer(String timerType, boolean on) {
			// on true is noted as "expired", false as "arrived".
			received.add("timer " + timerType + (on ? " expired" : " arrived"));
		}
	}

	/** The next note of the push service, running the started services up to 10 s; null when none came. */
	public String nextReceived() throws Exception {
		final String[] got = new String[1];
		waitFor(new Condition() {
			public boolean done() {
				// poll does not block; the waitFor loop supplies the waiting and keeps services
				// running.
				got[0] = PushService.received.poll();
				return got[0] != null;
			}
		}, 10000);
		// Null when 10 s pass with no note.
		return got[0];
	}

	/** The intent as the app process reads it after it crossed from the WNS process. */
	public static Intent acrossProcesses(Intent intent) {
		Parcel parcel = Parcel.obtain();
		try {
			intent.writeToParcel(parcel, 0);
			// Rewinds to the start so reading sees exactly what was just written.
			parcel.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(parcel);
		} finally {
			// Recycled in finally, so the parcel is returned even when reading throws.
			parcel.recycle();
		}
	}
}
