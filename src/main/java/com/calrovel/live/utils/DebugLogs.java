/*
 * Sends all debug output to android.util.Log under one tag, at debug, error, info or verbose
 * level.
 */
package com.calrovel.live.utils;

import android.util.Log;

/**
 * 调试日志，统一用 "DebugLogs" 标签写到 android.util.Log
 */
public class DebugLogs {
    private static final String TAG = "DebugLogs";

    public static void debug(String msg) {
        // String.valueOf turns a null message into the text "null" instead of handing null to Log.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void print(String msg) {
        // Behaves the same as info.
        Log.i(TAG, String.valueOf(msg));
    }
}
