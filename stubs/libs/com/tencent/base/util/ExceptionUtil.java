// Stand-in for the Tencent base library's ExceptionUtil: an exception that records where it was made, for logging a call site.
package com.tencent.base.util;

public final class ExceptionUtil {

	private ExceptionUtil() {
	}

	/** A Throwable with the message whose stack trace starts at the caller. */
	public static Throwable here(String message) {
		Throwable t = new Throwable(message);
		StackTraceElement[] st = t.getStackTrace();
		if (st.length > 1) {
			StackTraceElement[] rest = new StackTraceElement[st.length - 1];
			System.arraycopy(st, 1, rest, 0, rest.length);
			t.setStackTrace(rest);
		}
		return t;
	}
}
