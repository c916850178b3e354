/*
 * Reports the CPU core count, cpu0's maximum frequency and total memory, each computed once and
 * cached in a static field. Frequency and memory come from running cat on sysfs and procfs files
 * through Console.execute. A cached 0 means not yet read, while -1 means the read failed and is
 * never retried.
 */
package com.tencent.wns.util;

import android.text.TextUtils;

import com.tencent.base.os.Console;
import com.tencent.wns.debug.WnsTracer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;

public class PerformanceUtil {
	private static final String TAG = "PerformanceUtil";
	
	private static int sCoreNum = 0;
	private static volatile long sCpuFrequence = 0;
	private static volatile long sTotalMemo = 0;
	
	public static int getNumCores() {
		if(sCoreNum == 0) {
			sCoreNum = Runtime.getRuntime().availableProcessors();
		}
		return sCoreNum;
	}
	
	public static long getCpuFrequence() {
		if(sCpuFrequence != 0) {
			return sCpuFrequence;
		}
		// Set to -1 before reading, so a concurrent caller gets -1 instead of starting a second
		// read, and any failure leaves -1 permanently.
		sCpuFrequence = -1;

		BufferedReader reader = null;
		try {
			String stdout = Console.execute("cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", 500);
			if(stdout != null) {
				reader = new BufferedReader(new StringReader(stdout));

				String freq = reader.readLine();
				if(!TextUtils.isEmpty(freq)) {
					sCpuFrequence = Long.parseLong(freq);
				}
			}
		}
		catch(Throwable e) {
		    WnsTracer.autoTrace(16, TAG, "", e);
		}
		finally {
			if(reader != null) {
				try {
					reader.close();
				}
				catch(Throwable t) {
				    WnsTracer.autoTrace(16, TAG, "", t);
				}
			}
		}
		return sCpuFrequence;
	}
	
	public static long getTotalMemory() {
		if(sTotalMemo != 0) {
			return sTotalMemo;
		}
		// Same sentinel scheme as the frequency: -1 during the read and after any failure.
		sTotalMemo = -1;

		try 
		{
			String stdout = Console.execute("cat /proc/meminfo", 500);
			if(stdout != null) {
				BufferedReader reader = new BufferedReader(new StringReader(stdout), 8192);

				String buf = reader.readLine();
				if (buf != null) {
					String[] parts = buf.split("\\s+");
					// Only the first line is used: "MemTotal: 2048000 kB" splits into three parts
					// and gives 2048000 * 1024 = 2097152000 bytes; a line with fewer than two
					// parts throws and is caught.
					sTotalMemo = Long.valueOf(parts[1]) * 1024;
				}
				reader.close();
			}
		}
		catch(Throwable e)
		{
		    WnsTracer.autoTrace(16, TAG, "", e);
		}
		finally
		{
			try
			{
				if (null != null)
				{
					((FileReader) null).close();
				}
			}
			catch (IOException e)
			{
                WnsTracer.autoTrace(16, TAG, "", e);
			}
		}
		return sTotalMemo;
	}
}
