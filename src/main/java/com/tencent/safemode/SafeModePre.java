/*
 * Wraps a single SharedPreferences file named after the current process, so each process keeps
 * separate safe-mode values. Loading the class reads the context and channel id from
 * SafeModeManagerClient, so that client must already have a context; the static block then wipes
 * stored values whenever the saved qua is empty or differs from the current channel id, and stores
 * the new one. Every put, remove and clear goes through one shared Editor and takes effect only
 * when commit or apply runs on it.
 */
package com.tencent.safemode;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.text.TextUtils;

import com.tencent.base.util.ProcessUtils;

import java.util.Map;

public class SafeModePre {
    private static final String TAG = "safe_mode_" + ProcessUtils.myProcessName(SafeModeManagerClient.getContext());

    private static SharedPreferences.Editor editor = null;
    private static SharedPreferences preferences = null;

    static {
        preferences = SafeModeManagerClient.getContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        editor = preferences.edit();
        try {
            String qua = SafeModeManagerClient.getChannelId(SafeModeManagerClient.getContext());

            // Editor applies clear before any puts in the same batch, so the apply below leaves
            // qua as the only key. Example: stored qua A, current B: clear, put B, apply.
            if (TextUtils.isEmpty(getString("qua", ""))) {           // may be first install of the apk
                // trace log and remove all
                SafeModeLog.trace(8, TAG, "no qua , clear prefs", null);
                clear();
            } else if ((qua != null) && !qua.equals(getString("qua", ""))) {// qua not match with tag
                // trace log and remove all except tag
                SafeModeLog.trace(8, TAG, " qua not match, clear prefs", null);
                clear();
            }
            SafeModeLog.trace(8, TAG, "valid prefs loaded", null);
            // A null channel id makes putString act as remove, so qua ends up absent and the next
            // load clears everything again.
            putString("qua", qua).apply();
        } catch (Exception e) {
            android.util.Log.d(TAG, e.getMessage(), e);
        }
    }

    /**
     * Runs the same wipe-and-rewrite as the static block, using the current channel id; apply
     * writes to disk asynchronously.
     */
    public static void removeAllExceptTag(){
        clear();
        putString("qua", SafeModeManagerClient.getChannelId(SafeModeManagerClient.getContext())).apply();
    }

    public static Map<String, ?> getAll() {
        return preferences.getAll();
    }

    public static String getString(final String key, final String defValue) {
        return preferences.getString(key, defValue);
    }

    public static int getInt(final String key, final int defValue) {
        return preferences.getInt(key, defValue);
    }

    public static long getLong(final String key, final long defValue) {
        return preferences.getLong(key, defValue);
    }

    public static float getFloat(final String key, final float defValue) {
        return preferences.getFloat(key, defValue);
    }

    public static boolean getBoolean(final String key, final boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static boolean contains(final String key) {
        return preferences.contains(key);
    }

    public static void startListen(final OnSharedPreferenceChangeListener listener) {
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public static void stopListen(final OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Returns the shared editor, so callers chain apply or commit on it; edits from different
     * callers accumulate until either runs.
     */
    public static Editor putString(final String key, final String value) {
        return editor.putString(key, value);
    }

    public static Editor putInt(final String key, final int value) {
        return editor.putInt(key, value);
    }

    public static Editor putLong(final String key, final long value) {
        return editor.putLong(key, value);
    }

    public static Editor putFloat(final String key, final float value) {
        return editor.putFloat(key, value);
    }

    public static Editor putBoolean(final String key, final boolean value) {
        return editor.putBoolean(key, value);
    }

    public static Editor remove(final String key) {
        return editor.remove(key);
    }

    /**
     * Only stages the wipe on the shared editor; nothing is removed until commit or apply, and any
     * puts in that same batch survive it.
     */
    public static Editor clear() {
        return editor.clear();
    }

    public static boolean commit() {
        return editor.commit();
    }

    @Deprecated
    public static boolean isMainProcess(Context context) {
        return ProcessUtils.isMainProcess(context);
    }

    @Deprecated
    public static String myProcessName(Context context) {
        return ProcessUtils.myProcessName(context);
    }
}
