// Stand-in for the Tencent base library's PerfLog: timing notes, written to logcat (debuggable apps) and to a "perf" file tracer.
package com.tencent.base.debug;

import android.util.Log;

import com.tencent.base.Global;

public final class PerfLog {

	private static final String TAG = "PerfLog";
	private static final FileTracer TRACER = new FileTracer(new FileTracerConfig("perf", 7 * 24 * 3600 * 1000L));

	private PerfLog() {
	}

	public static void w(String msg) {
		if (Global.isLogcatEnable()) {
			Log.w(TAG, msg);
		}
		TRACER.trace(8, TAG, msg, null);
	}
}
