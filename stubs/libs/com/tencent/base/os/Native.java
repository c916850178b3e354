// Stand-in for the Tencent base library's Native: loads a native library shipped with the app, if there is one.
package com.tencent.base.os;

import android.content.Context;

import com.tencent.base.Global;

import java.io.File;

public final class Native {

	/** A native library could not be found or loaded. */
	public static class NativeException extends Exception {
		private static final long serialVersionUID = 1L;

		public NativeException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	private Native() {
	}

	/**
	 * Loads lib&lt;libName&gt;.so from the app's native library folder, then from files/&lt;folder&gt;, then by the
	 * system search path. Returns false (and loads nothing) if none of them has it.
	 */
	public static boolean prepareLibForBuild(String libName, String folder) {
		try {
			load(libName, folder);
			return true;
		} catch (NativeException e) {
			return false;
		}
	}

	private static void load(String libName, String folder) throws NativeException {
		String fileName = System.mapLibraryName(libName);
		Context ctx = Global.getContext();
		if (ctx != null) {
			File[] candidates = {
					ctx.getApplicationInfo().nativeLibraryDir == null ? null
							: new File(ctx.getApplicationInfo().nativeLibraryDir, fileName),
					new File(new File(ctx.getFilesDir(), folder), fileName) };
			for (File f : candidates) {
				if (f != null && f.isFile()) {
					try {
						System.load(f.getAbsolutePath());
						return;
					} catch (Throwable e) {
						throw new NativeException("load " + f + " failed", e);
					}
				}
			}
		}
		try {
			System.loadLibrary(libName);
		} catch (Throwable e) {
			throw new NativeException("no native library " + libName, e);
		}
	}
}
