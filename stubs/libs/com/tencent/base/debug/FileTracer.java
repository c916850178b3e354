// Stand-in for the Tencent base library's FileTracer: buffers trace lines and appends them to hourly files of its FileTracerConfig.
package com.tencent.base.debug;

import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class FileTracer {

	private static final int FLUSH_SIZE = 8 * 1024;
	private static final long FLUSH_INTERVAL = 10 * 1000L;

	private final FileTracerConfig config;
	private final StringBuilder buffer = new StringBuilder();
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
	private long lastFlush = System.currentTimeMillis();
	private long lastClean = 0;

	public FileTracer(FileTracerConfig config) {
		this.config = config;
	}

	/** Level: 1 verbose, 2 debug, 4 info, 8 warn, 16 error. */
	public void trace(int level, String tag, String msg, Throwable tr) {
		long now = System.currentTimeMillis();
		synchronized (this) {
			buffer.append(levelChar(level)).append('/').append(timeFormat.format(now)).append(" [")
					.append(Process.myPid()).append(':').append(Thread.currentThread().getName()).append("][")
					.append(tag).append("] ").append(msg).append('\n');
			if (tr != null) {
				buffer.append(Log.getStackTraceString(tr)).append('\n');
			}
			if (buffer.length() >= FLUSH_SIZE || now - lastFlush >= FLUSH_INTERVAL) {
				flush();
			}
		}
	}

	/** Writes the buffered lines to the file of the current hour. */
	public synchronized void flush() {
		long now = System.currentTimeMillis();
		lastFlush = now;
		if (buffer.length() == 0) {
			return;
		}
		File file = config.getWorkFile(now);
		if (file == null) {
			return; // no Context yet: keep the lines until there is one
		}
		file.getParentFile().mkdirs();
		Writer out = null;
		try {
			out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
			out.write(buffer.toString());
			buffer.setLength(0);
		} catch (IOException e) {
			Log.w("FileTracer", "write " + file + " failed", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
		if (now - lastClean > 3600 * 1000L) {
			lastClean = now;
			config.cleanOld(now);
		}
	}

	static char levelChar(int level) {
		switch (level) {
		case 1:
			return 'V';
		case 2:
			return 'D';
		case 4:
			return 'I';
		case 8:
			return 'W';
		default:
			return 'E';
		}
	}
}
