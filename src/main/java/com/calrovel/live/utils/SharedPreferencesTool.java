/*
 * Static helpers that write and read single values in a named SharedPreferences file opened with
 * mode 0, the private mode. put() picks the typed setter from the value's runtime class. Each
 * typed getter returns a fixed default when the key is absent.
 */
package com.calrovel.live.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesTool {

    public static void clear(Context context, String name) {
        // Removes every key in the file; apply() updates memory at once and writes to disk in the
        // background.
        SharedPreferences.Editor edit = context.getSharedPreferences(name, 0).edit();
        edit.clear();
        edit.apply();
    }

    /**
     * A null context makes this a no-op. A null value fails on getClass(), and any type other than
     * Integer, Boolean, String, Long or Float throws RuntimeException before anything is written.
     */
    public static void put(Context context, String name, String key, Object value) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(name, 0);
            SharedPreferences.Editor editor = prefs.edit();
            // Matching on the simple class name means only the boxed types listed below are
            // accepted.
            String str = value.getClass().getSimpleName();
            if ("Integer".equals(str)) {
                editor.putInt(key, (Integer) value);
            } else if ("Boolean".equals(str)) {
                editor.putBoolean(key, ((Boolean) value).booleanValue());
            } else if ("String".equals(str)) {
                editor.putString(key, (String) value);
            } else if ("Long".equals(str)) {
                editor.putLong(key, (Long) value);
            } else if ("Float".equals(str)) {
                editor.putFloat(key, (Float) value);
            } else {
                throw new RuntimeException();
            }

            editor.apply();
        }
    }

    /**
     * A missing key reads as -1, the same as a stored -1; getLong2 and getFloat2 also default to
     * -1.
     */
    public static int getInt2(Context context, String name, String key) {
        return context.getSharedPreferences(name, 0).getInt(key, -1);
    }

    public static String getString2(Context context, String name,
                                    String key) {
        return context.getSharedPreferences(name, 0).getString(key, null);
    }

    public static boolean getBoolean2(Context context, String name,
                                      String key) {
        // Defaults to true when the key is absent.
        return context.getSharedPreferences(name, 0).getBoolean(key, true);
    }

    public static long getLong2(Context context, String name, String key) {
        return context.getSharedPreferences(name, 0).getLong(key, -1L);
    }

    public static float getFloat2(Context context, String name, String key) {
        return context.getSharedPreferences(name, 0).getFloat(key, -1.0F);
    }
}
