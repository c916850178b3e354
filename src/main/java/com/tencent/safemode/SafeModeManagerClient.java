/*
 * Keeps the crash bookkeeping and safe-mode decisions for one process in SafeModePre, behind a
 * lazily created singleton. init must run first so that getContext has a context. triggerSafeMode
 * then dispatches an operation code such as CRASH_INC to the matching method, stores the scene and
 * sends a JSON report. The crash count lives in a time window opened by the first crash. crashInc
 * adds to it, and once the count reaches the restart limit, enterSafeMode asks the listener
 * through notifyRestrict to show its options.
 */
package com.tencent.safemode;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.tencent.base.Global;
import com.tencent.base.util.ProcessUtils;
import com.tencent.wns.account.storage.DBHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The safe-mode engine of one process. It counts crashes in SafeModePre, runs the ISafeMode
 * operations (by code through triggerSafeMode) and tells the host through its SafeModeListener
 * what to show (DisplayBit) and what happened (reportToMM).
 */
public class SafeModeManagerClient implements ISafeMode {
    private static final String TAG = "SafeModeManagerClient";

    /** Keys in SafeModePre. */
    private static final String KEY_RESTART_DURATION = "restart_duration_threshold";
    private static final String KEY_RESTART_MAX_TIMES = "restart_max_times";
    private static final String KEY_UPDATE_URL = "update_url";
    /**
     * The count and the window start always change together: crashInc and autoClear each write
     * both.
     */
    private static final String KEY_CRASH_COUNT = "crash_count";
    private static final String KEY_CRASH_WINDOW_BEGIN = "crash_window_begin";
    private static final String KEY_LAST_SCENE = "last_scene";

    /** Five restarts (or crashes) within five minutes enter safe mode unless setConfig says otherwise. */
    public static final long DEFAULT_RESTART_DURATION = 5 * 60 * 1000L;
    public static final int DEFAULT_RESTART_MAX_TIMES = 5;

    /**
     * Static and volatile, so an init on one thread is seen by callers on other threads. The
     * singleton has no instance fields; all other state is in SafeModePre.
     */
    private static volatile Context context = null;
    private static volatile SafeModeListener listener = null;
    private static volatile SafeModeManagerClient instance = null;

    private SafeModeManagerClient() {
    }

    /**
     * Hands in the process's context and the host's listener (may be null) and starts safe-mode
     * logging in the main and WNS processes.
     */
    public static void init(Context ctx, SafeModeListener safeModeListener) {
        Context app = ctx.getApplicationContext();
        // Falls back to ctx itself when getApplicationContext returns null.
        context = app != null ? app : ctx;
        listener = safeModeListener;
        SafeModeLog.initLogger(context);
    }

    /** The context given to init, else the one Global holds. */
    public static Context getContext() {
        Context ctx = context;
        return ctx != null ? ctx : Global.getApplicationContext();
    }

    /** Identifies the installed build: "versionName_versionCode" of the app, or null if unknown. */
    @SuppressWarnings("deprecation")
    public static String getChannelId(Context ctx) {
        if (ctx == null) {
            return null;
        }
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            // For example, versionName 2.1 and versionCode 21 give "2.1_21"; a null versionName
            // gives "null_21".
            return info.versionName + "_" + info.versionCode;
        } catch (Exception e) {
            SafeModeLog.trace(16, TAG, "getChannelId failed", e);
            return null;
        }
    }

    public static SafeModeManagerClient getInstance() {
        // Because instance is volatile, the double check never hands out an object that is only
        // half built.
        if (instance == null) {
            synchronized (SafeModeManagerClient.class) {
                if (instance == null) {
                    instance = new SafeModeManagerClient();
                }
            }
        }
        return instance;
    }

    /** Stores the restart window, the restart limit and the update address for this process. */
    public void setConfig(long restartDurationThreshold, int restartMaxTimes, String updateUrl) {
        SafeModePre.putLong(KEY_RESTART_DURATION, restartDurationThreshold);
        SafeModePre.putInt(KEY_RESTART_MAX_TIMES, restartMaxTimes);
        SafeModePre.putString(KEY_UPDATE_URL, updateUrl);
        // Nothing is stored until commit, so the three values are written in one go.
        SafeModePre.commit();
    }

    /** Length in ms of the window restarts are counted in; 0 turns counting off. */
    public long getRestartDurationThreshold() {
        return SafeModePre.getLong(KEY_RESTART_DURATION, DEFAULT_RESTART_DURATION);
    }

    /** How many restarts within the window trigger safe mode. */
    public int getRestartMaxTimes() {
        return SafeModePre.getInt(KEY_RESTART_MAX_TIMES, DEFAULT_RESTART_MAX_TIMES);
    }

    /**
     * Runs the ISafeMode operation with the given code for the scene, then records the scene and
     * reports what was done to the listener.
     */
    public void triggerSafeMode(int op, SafeModeConst.SafeModeScene scene) {
        SafeModeLog.trace(8, TAG, "triggerSafeMode op=" + op + ", scene=" + scene, null);
        // Only START_CRASH_NATIVE counts as a native crash; every other scene, including null, is
        // treated as a Java crash.
        SafeModeConst.CrashType type = scene == SafeModeConst.SafeModeScene.START_CRASH_NATIVE
                ? SafeModeConst.CrashType.NATIVE_CRASH : SafeModeConst.CrashType.JAVA_CRASH;
        // Read before the switch, so the notify operations and the report use the count as it
        // stood, even after AUTO_CLEAR_CRASH resets it. CRASH_INC replaces it with the updated
        // count.
        int crashCount = SafeModePre.getInt(KEY_CRASH_COUNT, 0);
        switch (op) {
            case CRASH_INC:
                crashCount = crashInc(1, type);
                break;
            case AUTO_CLEAR_CRASH:
                autoClear();
                autoClearNotify(crashCount);
                break;
            case AUTO_CLEAR_NOTIFY:
                autoClearNotify(crashCount);
                break;
            case ENTER_SAFEMODE:
                enterSafeMode();
                break;
            case GET_UPDATE_URL:
                SafeModeLog.trace(4, TAG, "update url=" + getUpdateUrl(), null);
                break;
            case ONE_KEY_RECOVERY_NOTIFY:
                oneKeyRecoveryNotify(crashCount);
                break;
            case UPDATE_NOTIFY:
                updateNotify();
                break;
            case CLEAR_TICKET:
                clearTicket();
                break;
            // An unknown code returns before the scene is saved and before any report is sent.
            default:
                SafeModeLog.trace(16, TAG, "unknown safe mode op " + op, null);
                return;
        }
        // Written only after a known operation has run, so last_scene always names the scene of
        // the last handled operation.
        SafeModePre.putString(KEY_LAST_SCENE, String.valueOf(scene)).commit();
        report(op, scene, crashCount);
    }

    @Override
    public int crashInc(long crashCount, SafeModeConst.CrashType type) {
        return crashInc(System.currentTimeMillis(), crashCount, type);
    }

    /**
     * Adds crashCount crashes at crashTime to the current window (a new window starts when the
     * last one is over) and enters safe mode when the window holds the restart limit. Returns the
     * count in the window.
     */
    @Override
    public int crashInc(long crashTime, long crashCount, SafeModeConst.CrashType type) {
        long duration = getRestartDurationThreshold();
        long begin = SafeModePre.getLong(KEY_CRASH_WINDOW_BEGIN, 0);
        int count = SafeModePre.getInt(KEY_CRASH_COUNT, 0);
        // With a 5-minute window, a crash at minute 0 opens it and crashes at minutes 2 and 4
        // bring the count to 3. A crash at minute 6 is more than 5 minutes past the start, so the
        // window restarts at minute 6 with count 1. A time before begin, or begin 0 after a reset,
        // also opens a new window.
        if (begin <= 0 || crashTime < begin || crashTime - begin > duration) {
            begin = crashTime;
            count = 0;
        }
        count += (int) crashCount;
        SafeModePre.putLong(KEY_CRASH_WINDOW_BEGIN, begin);
        SafeModePre.putInt(KEY_CRASH_COUNT, count).commit();
        SafeModeLog.trace(8, TAG, type + " crash, count=" + count + " since " + begin, null);
        // The limit is checked on every increment, so each further crash in a full window calls
        // enterSafeMode again. A duration of 0 or less never triggers it.
        if (duration > 0 && count >= getRestartMaxTimes()) {
            enterSafeMode();
        }
        return count;
    }

    @Override
    public void autoClearNotify(int crashCount) {
        SafeModeLog.trace(8, TAG, "data cleared after " + crashCount + " crashes", null);
        notifyRestrict(SafeModeConst.DisplayBit.AUTO_REPAIR);
    }

    @Override
    public void oneKeyRecoveryNotify(int crashCount) {
        SafeModeLog.trace(8, TAG, "offer one-key recovery after " + crashCount + " crashes", null);
        notifyRestrict(SafeModeConst.DisplayBit.ONE_KEY_RECOVERY);
    }

    @Override
    public void updateNotify() {
        // Offered only when an update address has been stored through setConfig.
        if (!TextUtils.isEmpty(getUpdateUrl())) {
            notifyRestrict(SafeModeConst.DisplayBit.UPDATE_URL);
        }
    }

    @Override
    public String getUpdateUrl() {
        return SafeModePre.getString(KEY_UPDATE_URL, null);
    }

    /** Offers every option the host can show (no update without an address). */
    private void enterSafeMode() {
        // Starts from all display bits and clears only the update bit when getUpdateUrl is null or
        // empty.
        int bits = SafeModeConst.DisplayBit.ALL_OP;
        if (TextUtils.isEmpty(getUpdateUrl())) {
            bits &= ~SafeModeConst.DisplayBit.UPDATE_URL;
        }
        notifyRestrict(bits);
    }

    /**
     * Clears the application data, keeping this process's safe-mode preferences file, and starts
     * counting afresh.
     */
    private void autoClear() {
        Context ctx = getContext();
        SafeModeOp.cleanApplicationData(ctx, "safe_mode_" + ProcessUtils.myProcessName(ctx) + ".xml");
        // The counters are reset after the wipe, so the next crash opens a new window with count
        // 1.
        SafeModePre.putInt(KEY_CRASH_COUNT, 0);
        SafeModePre.putLong(KEY_CRASH_WINDOW_BEGIN, 0).commit();
    }

    /** Drops the stored tickets and accounts (the WNS account database). */
    private void clearTicket() {
        Context ctx = getContext();
        if (ctx != null) {
            // deleteDatabase returns false when no such database exists; the result is only
            // logged.
            boolean deleted = ctx.deleteDatabase(DBHelper.DATABASE_NAME);
            SafeModeLog.trace(8, TAG, "clear ticket db, deleted=" + deleted, null);
        }
    }

    private void notifyRestrict(int bits) {
        // Copies the volatile listener once, so a concurrent init cannot swap it between the null
        // check and the call.
        SafeModeListener l = listener;
        if (l != null) {
            l.notifyRestrict(bits);
        }
    }

    private void report(int op, SafeModeConst.SafeModeScene scene, int crashCount) {
        SafeModeListener l = listener;
        if (l == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("op", op);
            json.put("scene", String.valueOf(scene));
            json.put("crashCount", crashCount);
            json.put("time", System.currentTimeMillis());
            json.put("process", ProcessUtils.myProcessName(getContext()));
            // Sends the JSON with the build id from getChannelId, which may be null.
            l.reportToMM(getChannelId(getContext()), json.toString());
        } catch (JSONException e) {
            SafeModeLog.trace(16, TAG, "report failed", e);
        }
    }
}
