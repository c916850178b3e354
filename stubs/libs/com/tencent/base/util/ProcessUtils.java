// Stand-in for the Tencent base library's ProcessUtils: name of the current process and whether it is the app's main or WNS process.
package com.tencent.base.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public final class ProcessUtils {

	/** Suffix of the process the WNS service (com.tencent.wns.service.WnsMain) runs in: "<package>:wns". */
	public static final String WNS_PROCESS_SUFFIX = ":wns";

	private ProcessUtils() {
	}

	/** The current process's name, from the running processes, the framework or /proc/self/cmdline; null if none says. */
	public static String myProcessName(Context context) {
		String name = null;
		if (context != null) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
			if (list != null) {
				int pid = Process.myPid();
				for (ActivityManager.RunningAppProcessInfo info : list) {
					if (info.pid == pid && info.processName != null) {
						name = info.processName;
						break;
					}
				}
			}
		}
		if (name == null && Build.VERSION.SDK_INT >= 28) {
			name = Application.getProcessName();
		}
		if (name == null) {
			name = readCmdline();
		}
		return name != null && name.length() > 0 ? name : null;
	}

	/** The main process carries the package name. */
	public static boolean isMainProcess(Context context) {
		return context != null && context.getPackageName().equals(myProcessName(context));
	}

	public static boolean isWnsProcess(Context context) {
		return context != null && (context.getPackageName() + WNS_PROCESS_SUFFIX).equals(myProcessName(context));
	}

	private static String readCmdline() {
		FileInputStream in = null;
		try {
			in = new FileInputStream("/proc/self/cmdline");
			byte[] buf = new byte[256];
			int n = in.read(buf);
			int len = 0;
			while (len < n && buf[len] != 0) {
				len++;
			}
			return len > 0 ? new String(buf, 0, len, "UTF-8").trim() : null;
		} catch (IOException e) {
			return null;
		} finally {
			DataUtils.closeDataObject(in);
		}
	}
}
