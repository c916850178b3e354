/*
 * Checks, on a clock that fires every 30 seconds, whether the process has run longer than a
 * configured span while in power-save mode. When it has, the process either asks the client
 * through WnsNotify to handle it or exits. setEnabled starts or stops the SimpleClock whose
 * listener runs the check. setTimespan changes the threshold that isSuicideTime compares against.
 */
package com.tencent.wns.service;

import android.os.Process;

import com.tencent.base.os.clock.Clock;
import com.tencent.base.os.clock.OnClockListener;
import com.tencent.base.os.clock.SimpleClock;

public class WnsSuicide {
    private final static long INTERVAL_CHECK_SUICIDE = 30 * 1000;

	private static boolean SUICIDE_ENABLED = true;
	private static long SUICIDE_TIMESPAN = 12 * 60 * 60 * 1000; //12小时自杀

    private static SimpleClock SUICIDE_CLOCK = null;
    private static OnClockListener SUICIDE_CLOCK_LISTENER = new OnClockListener() {
        @Override
        public boolean onClockArrived(Clock clock) {
            if (isSuicideTime()) {
                // If event 4 carrying this pid cannot be delivered, whether because no messenger
                // is set or because the send fails, the process exits on its own.
                if (!WnsNotify.sendEvent(4, Process.myPid())) {
                    System.exit(0);
                }
            }
            return true;
        }
    };

    public static final void setEnabled(boolean enabled) {
        SUICIDE_ENABLED = enabled;
        if (SUICIDE_CLOCK != null) {
            SUICIDE_CLOCK.cancel();
        }
        // The previous clock is cancelled first, so repeated enabling never leaves two clocks
        // running.
        SUICIDE_CLOCK = enabled ? SimpleClock.set(INTERVAL_CHECK_SUICIDE, SUICIDE_CLOCK_LISTENER) : null;
    }

    public static final void setTimespan(long timespan) {
        SUICIDE_TIMESPAN = timespan;
    }

    /**
     * All three conditions must hold; the default span is 43,200,000 ms.
     */
    public static boolean isSuicideTime() {
        return SUICIDE_ENABLED &&
               WnsGlobal.startupTimespan() > SUICIDE_TIMESPAN &&
               WnsGlobal.isPowerSave();
    }
}
