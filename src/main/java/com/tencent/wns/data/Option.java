/*
 * Wraps one SharedPreferences file with static typed getters and putters. Reads go straight to the
 * preferences, while every put and remove goes to a single shared Editor that is created lazily
 * and reused. Nothing reaches the preferences until commit() or apply() runs, so a get right after
 * an uncommitted put still returns the old value. Global.getContext() must be available before the
 * first call.
 */
package com.tencent.wns.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.base.Global;

/**
 * Small persistent key/value options of the WNS code (bind wait times, push times, lifetime
 * counters). Every put goes to one shared Editor, so callers may chain
 * {@code Option.putLong(k, v).commit()} or write several values and call {@link #commit()} or
 * {@link #apply()} once.
 */
public class Option {

    private static final String PREFS_NAME = "wns_option";

    private static SharedPreferences preferences;
    /**
     * One Editor serves all callers and threads. Pending changes from different callers mix and
     * are written together by whichever commit or apply runs first.
     */
    private static SharedPreferences.Editor editor;

    /**
     * Synchronized so two threads cannot both open the file and create separate instances on first
     * use.
     */
    private static synchronized SharedPreferences prefs() {
        if (preferences == null) {
            // Both the app process and the WNS process use the file, each for its own keys.
            preferences = Global.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
        }
        return preferences;
    }

    private static synchronized SharedPreferences.Editor editor() {
        if (editor == null) {
            editor = prefs().edit();
        }
        return editor;
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static SharedPreferences.Editor putInt(String key, int value) {
        return editor().putInt(key, value);
    }

    public static SharedPreferences.Editor putLong(String key, long value) {
        return editor().putLong(key, value);
    }

    public static SharedPreferences.Editor putString(String key, String value) {
        return editor().putString(key, value);
    }

    public static SharedPreferences.Editor remove(String key) {
        return editor().remove(key);
    }

    /**
     * Writes the pending changes synchronously.
     */
    public static boolean commit() {
        return editor().commit();
    }

    /**
     * Writes the pending changes in the background; reads see them at once.
     */
    public static void apply() {
        editor().apply();
    }
}
