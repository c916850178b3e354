/*
 * Process-wide state shared by every thread through static volatile fields: the bound client, the
 * process start time, and the foreground flag with the moment it last went to the background.
 * setForeground stamps that moment when the app moves to the background and clears it on return.
 * isPowerSave measures against the stamp on the same clock, so power-save begins five minutes
 * after the switch and ends at once when the app comes back.
 */
package com.tencent.wns.service;

import android.os.SystemClock;

import com.tencent.wns.data.Client;

/**
 * State of the WNS process: the client that bound it, when the process started and whether the
 * app is in the foreground.
 */
public class WnsGlobal {

	/**
	 * Background time after which the process counts as power-saving: 5 minutes.
	 */
	public static final long POWER_SAVE_TIMESPAN = 5 * 60 * 1000L;

	private static volatile Client client;
	/**
	 * Set when the class loads, so startupTimespan gives a value even before init runs; init then
	 * restarts the count.
	 */
	private static volatile long startupTime = SystemClock.elapsedRealtime();
	private static volatile boolean foreground = true;
	private static volatile long backgroundSince = 0L;

	/**
	 * Called once by WnsMain.onCreate; the start time is the process start.
	 */
	public static void init() {
		startupTime = SystemClock.elapsedRealtime();
	}

	public static Client getClient() {
		return client;
	}

	public static void setClient(Client c) {
		client = c;
	}

	public static boolean isForeground() {
		return foreground;
	}

	public static void setForeground(boolean isForeground) {
		// Only a change moves the background start time.
		if (foreground != isForeground) {
			foreground = isForeground;
			// elapsedRealtime keeps counting through deep sleep and is not moved by wall-clock
			// changes, so the five-minute test in isPowerSave holds across both.
			backgroundSince = isForeground ? 0L : SystemClock.elapsedRealtime();
		}
	}

	/**
	 * True when the app has been in the background for at least POWER_SAVE_TIMESPAN.
	 */
	public static boolean isPowerSave() {
		return !foreground && SystemClock.elapsedRealtime() - backgroundSince >= POWER_SAVE_TIMESPAN;
	}

	public static long getStartupTime() {
		return startupTime;
	}

	/**
	 * Milliseconds since the WNS process started.
	 */
	public static long startupTimespan() {
		return SystemClock.elapsedRealtime() - startupTime;
	}
}
