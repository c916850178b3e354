// Stand-in for the Tencent base library's file-tracer settings: where a tracer's hourly log files live and how long they are kept.
package com.tencent.base.debug;

import android.content.Context;

import com.tencent.base.Global;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FileTracerConfig {

	public static final String FILE_EXT = ".log";
	private static final String FILE_TIME_FORMAT = "yyyy-MM-dd-HH";
	private static final long HOUR = 3600 * 1000L;

	private final String name;
	private final long keepPeriod;

	/**
	 * @param name       folder under the app's files/wns_logs that holds this tracer's files
	 * @param keepPeriod files whose hour ended more than this many ms ago are deleted
	 */
	public FileTracerConfig(String name, long keepPeriod) {
		this.name = name;
		this.keepPeriod = keepPeriod;
	}

	public String getName() {
		return name;
	}

	/** files/wns_logs/name of the app, or null before Global has a Context. */
	public File getRootFolder() {
		Context ctx = Global.getContext();
		if (ctx == null) {
			return null;
		}
		return new File(new File(ctx.getFilesDir(), "wns_logs"), name);
	}

	/** The file that holds lines traced at the given time. */
	public File getWorkFile(long time) {
		File root = getRootFolder();
		if (root == null) {
			return null;
		}
		return new File(root, new SimpleDateFormat(FILE_TIME_FORMAT, Locale.US).format(time) + FILE_EXT);
	}

	/** Start of the hour a log file covers, or -1 if the name is not one of ours. */
	public long getStartTimeOf(File file) {
		String fname = file.getName();
		if (!fname.endsWith(FILE_EXT)) {
			return -1;
		}
		try {
			return new SimpleDateFormat(FILE_TIME_FORMAT, Locale.US)
					.parse(fname.substring(0, fname.length() - FILE_EXT.length())).getTime();
		} catch (ParseException e) {
			return -1;
		}
	}

	/** Log files, oldest first. */
	public List<File> getAllFiles() {
		List<File> out = new ArrayList<File>();
		File root = getRootFolder();
		File[] files = root == null ? null : root.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				if (f.isFile() && getStartTimeOf(f) >= 0) {
					out.add(f);
				}
			}
		}
		return out;
	}

	/** Log files whose hour overlaps [start, end], oldest first. */
	public List<File> getFilesIn(long start, long end) {
		List<File> out = new ArrayList<File>();
		for (File f : getAllFiles()) {
			long s = getStartTimeOf(f);
			if (s <= end && s + HOUR > start) {
				out.add(f);
			}
		}
		return out;
	}

	/** Deletes the files older than the keep period. */
	public void cleanOld(long now) {
		for (File f : getAllFiles()) {
			if (getStartTimeOf(f) + HOUR < now - keepPeriod) {
				f.delete();
			}
		}
	}
}
