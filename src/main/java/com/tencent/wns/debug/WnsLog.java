/*
 * Thin static front for WnsTracer. Each method fixes one trace level and forwards tag, message and
 * an optional throwable to WnsTracer.autoTrace, which creates the tracer on first use.
 */
package com.tencent.wns.debug;

/**
 * Logging of the WNS side: each call goes through {@link WnsTracer#autoTrace}, so to logcat when
 * logcat is enabled and to the current tracer's log files.
 */
public class WnsLog
{
    // Trace levels: 1 verbose, 2 debug, 4 info, 8 warn, 16 error
    public static void v(String tag, String msg) { WnsTracer.autoTrace(1, tag, msg, null); }
    public static void d(String tag, String msg) { WnsTracer.autoTrace(2, tag, msg, null); }
    public static void i(String tag, String msg) { WnsTracer.autoTrace(4, tag, msg, null); }
    public static void w(String tag, String msg) { WnsTracer.autoTrace(8, tag, msg, null); }
    /**
     * The Throwable overloads let the tracer append the stack trace to the logcat line and pass it
     * on to the file tracer.
     */
    public static void w(String tag, String msg, Throwable tr) { WnsTracer.autoTrace(8, tag, msg, tr); }
    public static void e(String tag, String msg) { WnsTracer.autoTrace(16, tag, msg, null); }
    public static void e(String tag, String msg, Throwable tr) { WnsTracer.autoTrace(16, tag, msg, tr); }
}
