// Stand-in for the Tencent base library's FileTracerReader: joins a tracer's log files into one file for reporting.
package com.tencent.base.debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class FileTracerReader {

	private static final long DAY = 24 * 3600 * 1000L;

	private final FileTracerConfig config;

	public FileTracerReader(FileTracerConfig config) {
		this.config = config;
	}

	/**
	 * Writes a "uin=..." line and then the tracer's files, oldest first, to a file beside packName named
	 * packName + "." + the config's name + ".log". With allFiles false only the last day is taken.
	 * Returns that file, or null if it could not be written.
	 */
	public File pack(long uin, File packName, boolean allFiles) {
		File out = new File(packName.getPath() + "." + config.getName() + FileTracerConfig.FILE_EXT);
		long now = System.currentTimeMillis();
		List<File> files = allFiles ? config.getAllFiles() : config.getFilesIn(now - DAY, now);
		File parent = out.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		OutputStream os = null;
		try {
			os = new FileOutputStream(out);
			os.write(("uin=" + uin + "\n").getBytes("UTF-8"));
			byte[] buf = new byte[8192];
			for (File f : files) {
				InputStream in = new FileInputStream(f);
				try {
					int n;
					while ((n = in.read(buf)) > 0) {
						os.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
			}
			return out;
		} catch (IOException e) {
			out.delete();
			return null;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
