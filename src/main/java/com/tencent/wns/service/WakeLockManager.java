/*
 * Maps sequence numbers to timed partial wake locks. acquire makes and takes a new lock and
 * returns its number; release looks the number up, forgets it and lets go of the lock if it is
 * still held. Both methods are synchronized on the one instance, so the counter and the map change
 * together.
 */
package com.tencent.wns.service;

import android.content.Context;
import android.os.PowerManager;
import android.util.SparseArray;

import com.tencent.wns.debug.WnsLog;

/**
 * Hands out partial wake locks by sequence number, so a heartbeat posted in the background keeps
 * the CPU awake until it has run and releases its own lock.
 */
public class WakeLockManager {
	private static final String TAG = "WakeLockManager";

	/**
	 * A lock not released by then is released by the system, so a lost release cannot drain the
	 * battery: 60 s.
	 */
	private static final long MAX_HOLD_TIME = 60 * 1000L;

	private static WakeLockManager instance = new WakeLockManager();

	private final SparseArray<PowerManager.WakeLock> locks = new SparseArray<PowerManager.WakeLock>();
	private int seq = 0;

	public static WakeLockManager getInstance() {
		return instance;
	}

	/**
	 * @return the sequence to pass to release, or -1 when no lock could be taken
	 */
	public synchronized int acquire(Context context) {
		try {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			if (pm == null) {
				return -1;
			}
			PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wns:heartbeat");
			// The lock is not reference counted, so a single release ends the hold.
			lock.setReferenceCounted(false);
			lock.acquire(MAX_HOLD_TIME);
			// The sequence wraps before it turns negative, since -1 means no lock.
			seq = (seq == Integer.MAX_VALUE) ? 1 : seq + 1;
			locks.put(seq, lock);
			WnsLog.v(TAG, "wakelock acquired, seq = " + seq);
			return seq;
		} catch (Exception e) {
			WnsLog.e(TAG, "acquire wakelock failed", e);
			return -1;
		}
	}

	/**
	 * An unknown sequence (including -1) does nothing.
	 */
	public synchronized void release(int wakelockSeq) {
		// The entry is dropped before releasing, so a second release of the same number does
		// nothing even if the first one threw.
		PowerManager.WakeLock lock = locks.get(wakelockSeq);
		if (lock != null) {
			locks.remove(wakelockSeq);
			try {
				// The timed hold may already have ended after 60 s, which is why isHeld is
				// checked.
				if (lock.isHeld()) {
					lock.release();
				}
				WnsLog.v(TAG, "wakelock released, seq = " + wakelockSeq);
			} catch (Exception e) {
				WnsLog.e(TAG, "release wakelock failed", e);
			}
		}
	}
}
