// Stand-in for the Tencent base library's FileUtils: recursive delete, zip of files, and Java-serialized objects in files.
package com.tencent.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class FileUtils {

	private FileUtils() {
	}

	/** Deletes a file, or a folder with everything in it. True if nothing is left. */
	public static boolean deleteFile(File file) {
		if (file == null || !file.exists()) {
			return true;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		return file.delete();
	}

	/** Zips the given files (null or missing entries are skipped) into zipFile, each under its own name. */
	public static boolean zip(File[] files, File zipFile) {
		if (files == null || zipFile == null) {
			return false;
		}
		File parent = zipFile.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		ZipOutputStream zos = null;
		try {
			zos = new ZipOutputStream(new FileOutputStream(zipFile));
			byte[] buf = new byte[8192];
			for (File f : files) {
				if (f == null || !f.isFile()) {
					continue;
				}
				zos.putNextEntry(new ZipEntry(f.getName()));
				InputStream in = new FileInputStream(f);
				try {
					int n;
					while ((n = in.read(buf)) > 0) {
						zos.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
				zos.closeEntry();
			}
			zos.close();
			zos = null;
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (zos != null) {
				try {
					zos.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/** The object serialized in the file, or null if it is missing or unreadable. */
	public static Object readObjFromFile(File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new FileInputStream(file));
			return ois.readObject();
		} catch (Exception e) {
			return null;
		} finally {
			DataUtils.closeDataObject(ois);
		}
	}

	/** Serializes obj into the file, replacing it. */
	public static boolean writeObj2File(File file, Object obj) {
		if (file == null) {
			return false;
		}
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new FileOutputStream(file));
			oos.writeObject(obj);
			oos.flush();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			DataUtils.closeDataObject(oos);
		}
	}
}
