// Stand-in for the Tencent base library's Global: process-wide holder of the host app's Context, with Context shortcuts.
package com.tencent.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

public final class Global {

	/** What the host app provides to the library. */
	public interface HostInterface {
		void setCrashReportUserID(String userId);

		int getForegroundNotiIcon();

		void mailLog(String title, String content);

		void showDialog(String title, String content);
	}

	/** Statistics hook; keeps the uin of the signed-in account. */
	public static class Mta {
		private volatile long uin;

		public void setUin(long uin) {
			this.uin = uin;
		}
	}

	/** Does plain local work: keeps the id, logs the mail, shows the dialog text as a toast. */
	public static class DefaultHostInterface implements HostInterface {
		private volatile String crashReportUserId;

		@Override
		public void setCrashReportUserID(String userId) {
			crashReportUserId = userId;
		}

		@Override
		public int getForegroundNotiIcon() {
			Context ctx = getContext();
			return ctx == null ? 0 : ctx.getApplicationInfo().icon;
		}

		@Override
		public void mailLog(String title, String content) {
			Log.w("Global", "mailLog [" + crashReportUserId + "] " + title + ": " + content);
		}

		@Override
		public void showDialog(final String title, final String content) {
			final Context ctx = getContext();
			if (ctx == null) {
				return;
			}
			new Handler(ctx.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ctx, title + "\n" + content, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	private static volatile Context context;
	private static volatile HostInterface hostInterface = new DefaultHostInterface();
	private static final Mta mta = new Mta();

	private Global() {
	}

	/** Called by the host app once, before the library is used. A null host keeps the default. */
	public static void init(Context ctx, HostInterface host) {
		Context app = ctx.getApplicationContext();
		context = app != null ? app : ctx;
		if (host != null) {
			hostInterface = host;
		}
	}

	public static Context getContext() {
		return context;
	}

	public static Context getApplicationContext() {
		return context == null ? null : context.getApplicationContext();
	}

	public static String getPackageName() {
		return context.getPackageName();
	}

	public static Looper getMainLooper() {
		return context.getMainLooper();
	}

	public static Object getSystemService(String name) {
		return context.getSystemService(name);
	}

	public static ComponentName startService(Intent service) {
		return context.startService(service);
	}

	public static boolean stopService(Intent service) {
		return context.stopService(service);
	}

	public static void sendBroadcast(Intent intent) {
		context.sendBroadcast(intent);
	}

	public static boolean bindService(Intent service, ServiceConnection conn, int flags) {
		return context.bindService(service, conn, flags);
	}

	public static void unbindService(ServiceConnection conn) {
		context.unbindService(conn);
	}

	/** Logcat output is on for debuggable builds of the host app. */
	public static boolean isLogcatEnable() {
		Context ctx = context;
		return ctx != null && (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static HostInterface getHostInterface() {
		return hostInterface;
	}

	public static Mta getMta() {
		return mta;
	}
}
