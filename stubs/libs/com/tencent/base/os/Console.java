// Stand-in for the Tencent base library's Console: runs a shell command and returns what it printed, within a time limit.
package com.tencent.base.os;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public final class Console {

	private Console() {
	}

	/**
	 * Runs the command with "sh -c" and returns its standard output. Returns null if it could not start or did not
	 * end within timeoutMs (it is then killed).
	 */
	public static String execute(String command, int timeoutMs) {
		final Process process;
		try {
			process = new ProcessBuilder("sh", "-c", command).redirectErrorStream(false).start();
		} catch (Exception e) {
			return null;
		}
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = process.getInputStream();
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) > 0) {
						synchronized (out) {
							out.write(buf, 0, n);
						}
					}
				} catch (Exception ignored) {
				}
			}
		}, "Console.reader");
		reader.setDaemon(true);
		reader.start();
		try {
			if (!process.waitFor(timeoutMs, TimeUnit.MILLISECONDS)) {
				process.destroy();
				return null;
			}
			reader.join(timeoutMs);
		} catch (InterruptedException e) {
			process.destroy();
			Thread.currentThread().interrupt();
			return null;
		}
		synchronized (out) {
			try {
				return out.toString("UTF-8");
			} catch (java.io.UnsupportedEncodingException e) {
				return out.toString();
			}
		}
	}
}
