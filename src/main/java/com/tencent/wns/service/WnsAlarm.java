/*
 * Drives the periodic heartbeat with two wake-up alarms on the elapsed-realtime clock and one
 * broadcast receiver registered at runtime. start registers the receiver once and sets both alarms
 * counted from now. Each delivery maps its action to a heartbeat scene, restarts the clock and
 * asks every servant of WnsBinder for a heartbeat. stop cancels both alarms and drops the
 * receiver, and the class lock keeps start and stop apart.
 */
package com.tencent.wns.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.tencent.base.Global;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.debug.WnsLog;

/**
 * The heartbeat clock of the WNS process. The master alarm fires every heartbeat period and sends
 * a scene-3 heartbeat for every account. The slave alarm is set at twice the period as a backstop
 * for a master that was lost; it sends a scene-4 heartbeat. Either one schedules both anew.
 * WnsClient cancels both (request code 0, same actions) when the app process loads it.
 */
public class WnsAlarm {
	private static final String TAG = "WnsAlarm";

	public static final String ACTION_MASTER = "com.tencent.wns.alarm.MASTER";
	public static final String ACTION_SLAVE = "com.tencent.wns.alarm.SLAVE";

	/**
	 * Default heartbeat period: 3 minutes, overridable by the WNS setting "HeartbeatInterval".
	 */
	public static final long DEFAULT_INTERVAL = 3 * 60 * 1000L;

	/**
	 * These are the values of PendingIntent.FLAG_IMMUTABLE and Context.RECEIVER_NOT_EXPORTED.
	 */
	private static final int FLAG_IMMUTABLE = 0x04000000;
	private static final int RECEIVER_NOT_EXPORTED = 0x4;

	/**
	 * Set exactly while ALARM_RECEIVER is registered; it keeps start from registering twice and
	 * stop from unregistering twice.
	 */
	private static BroadcastReceiver receiver;

	private static final BroadcastReceiver ALARM_RECEIVER = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A null Intent or any other action returns without a heartbeat or a reschedule.
			String action = intent == null ? null : intent.getAction();
			WnsLog.i(TAG, "alarm arrived : " + action);
			byte scene;
			if (ACTION_MASTER.equals(action)) {
				scene = 3;
			} else if (ACTION_SLAVE.equals(action)) {
				scene = 4;
			} else {
				return;
			}
			// Rescheduled first, so a failing heartbeat cannot stop the clock.
			start();
			// The list is a copy, so servants added or removed during the loop do not disturb it;
			// anonymous and guest servants get the heartbeat too.
			for (AbstractBizServant servant : WnsBinder.Instance.getBizServants()) {
				servant.heartbeat(scene);
			}
		}
	};

	public static long getInterval() {
		return ConfigManager.getInstance().getWnsSettingCfg("HeartbeatInterval", DEFAULT_INTERVAL);
	}

	/**
	 * (Re)starts the clock: both alarms are replaced, counted from now.
	 */
	public static synchronized void start() {
		Context context = Global.getContext();
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (am == null) {
			WnsLog.e(TAG, "no AlarmManager, alarm not started");
			return;
		}
		registerReceiver(context);
		long interval = getInterval();
		long now = SystemClock.elapsedRealtime();
		// set replaces an alarm with an equal PendingIntent, so every start moves both alarms
		// rather than adding more.
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, now + interval, pendingIntent(context, ACTION_MASTER));
		// Example: with 180,000 ms the master is due in 3 minutes and the slave in 6. Since each
		// delivery calls start again, the slave fires only when no delivery came for two periods.
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, now + 2 * interval, pendingIntent(context, ACTION_SLAVE));
		WnsLog.i(TAG, "alarm started, interval = " + interval);
	}

	public static synchronized void stop() {
		Context context = Global.getContext();
		if (context == null) {
			return;
		}
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (am != null) {
			am.cancel(pendingIntent(context, ACTION_MASTER));
			am.cancel(pendingIntent(context, ACTION_SLAVE));
		}
		if (receiver != null) {
			try {
				context.unregisterReceiver(receiver);
			} catch (Exception e) {
				WnsLog.w(TAG, "unregister alarm receiver failed", e);
			}
			receiver = null;
		}
		WnsLog.i(TAG, "alarm stopped");
	}

	private static PendingIntent pendingIntent(Context context, String action) {
		// Same request code and Intent as WnsClient's cancel, so that cancel matches.
		return PendingIntent.getBroadcast(context, 0, new Intent(action), FLAG_IMMUTABLE);
	}

	private static void registerReceiver(Context context) {
		if (receiver != null) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_MASTER);
		filter.addAction(ACTION_SLAVE);
		// API 33 added this form that takes flags; marking the receiver not exported keeps
		// broadcasts from other apps out.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(ALARM_RECEIVER, filter, RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(ALARM_RECEIVER, filter);
		}
		receiver = ALARM_RECEIVER;
	}
}
