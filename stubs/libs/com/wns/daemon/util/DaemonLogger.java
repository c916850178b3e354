// Stand-in for the daemon library's DaemonLogger: where the daemon service's log lines go (a host-set logger, else logcat).
package com.wns.daemon.util;

import android.util.Log;

public final class DaemonLogger {

	/** Receives the daemon's log lines. */
	public interface IDaemonLog {
		void i(String tag, String msg);

		void d(String tag, String msg);

		void w(String tag, String msg);

		void e(String tag, String msg, Throwable throwable);
	}

	private static volatile IDaemonLog logger;

	private DaemonLogger() {
	}

	public static void setLogger(IDaemonLog log) {
		logger = log;
	}

	public static void i(String tag, String msg) {
		IDaemonLog l = logger;
		if (l != null) {
			l.i(tag, msg);
		} else {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		IDaemonLog l = logger;
		if (l != null) {
			l.w(tag, msg);
		} else {
			Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable throwable) {
		IDaemonLog l = logger;
		if (l != null) {
			l.e(tag, msg, throwable);
		} else {
			Log.e(tag, msg, throwable);
		}
	}
}
