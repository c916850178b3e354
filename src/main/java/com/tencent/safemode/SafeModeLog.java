/*
 * Routes safe-mode trace messages to WnsTracer, but only after initLogger has switched the static
 * enable flag on, which it does just in the main process or the WNS process as ProcessUtils
 * reports them.
 */
package com.tencent.safemode;

import android.content.Context;

import com.tencent.base.util.ProcessUtils;
import com.tencent.wns.client.WnsClientLog;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.debug.WnsTracer;

public class SafeModeLog {

    private static final String TAG = "SafeMode";
    public static boolean enable = false;

    /**
     * Silently drops the message while enable is false.
     */
    public static void trace(int level, String tag, String msg, Throwable throwable) {
        if (enable) {
            WnsTracer.autoTrace(level, tag, msg, throwable);
        }
    }

    public static void initLogger(Context context) {
        if (ProcessUtils.isMainProcess(context)) {
            WnsClientLog.v(TAG, "initlog");
            enable = true;
        } else if (ProcessUtils.isWnsProcess(context)) {
            WnsLog.v(TAG, "initlog");
            enable = true;
        }
    }
}
