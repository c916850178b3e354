// Stand-in for the Tencent base library's DataUtils: quiet close of data streams.
package com.tencent.base.util;

import java.io.Closeable;
import java.io.IOException;

public final class DataUtils {

	private DataUtils() {
	}

	/** Closes the stream if there is one; errors on close are ignored. */
	public static void closeDataObject(Closeable obj) {
		if (obj == null) {
			return;
		}
		try {
			obj.close();
		} catch (IOException ignored) {
		}
	}
}
