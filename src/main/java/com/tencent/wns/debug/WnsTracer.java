/*
 * Holds one tracer per process in a static field, created lazily or installed with setInstance,
 * and fans each traced line out to logcat and the file tracer. The file side is filtered by a bit
 * mask read from a preferences file and kept current by listening for changes to its key. Static
 * helpers flush and zip the log files of both configs for a time window, and format times for
 * reports.
 */
package com.tencent.wns.debug;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.tencent.base.Global;
import com.tencent.base.debug.FileTracer;
import com.tencent.base.debug.FileTracerConfig;
import com.tencent.base.util.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Process-wide tracer: each line goes to logcat when {@link Global#isLogcatEnable()} and, if its level is in the
 * trace-level mask, to the file tracer. The client process uses {@link com.tencent.wns.client.WnsClientLog}
 * (CLIENT_CONFIG); any other process gets a tracer on SERVICE_CONFIG the first time something is traced.
 */
public class WnsTracer implements SharedPreferences.OnSharedPreferenceChangeListener
{
    // Trace levels: 1 verbose, 2 debug, 4 info, 8 warn, 16 error
    public static final int LEVEL_ALL = 1 | 2 | 4 | 8 | 16;

    /** Preferences file and key that hold the trace-level mask for the file tracer. */
    public static final String PREF_NAME = "wns_data";
    public static final String KEY_TRACE_LEVEL = "wns.trace.level";

    /**
     * Seven days in milliseconds (604,800,000), given to both file configs.
     */
    private static final long KEEP_PERIOD = 7 * 24 * 3600 * 1000L;

    public static final FileTracerConfig CLIENT_CONFIG = new FileTracerConfig("client", KEEP_PERIOD);
    public static final FileTracerConfig SERVICE_CONFIG = new FileTracerConfig("service", KEEP_PERIOD);

    /**
     * volatile so the double-checked creation in getInstance publishes a fully built tracer.
     */
    private static volatile WnsTracer instance = null;

    protected FileTracer fileTracer;
    /**
     * Read on every trace without locking; volatile makes a mask set by the listener visible to
     * all threads.
     */
    private volatile int traceLevel = LEVEL_ALL;
    /**
     * Assigned once, under this tracer's lock, so the listener is registered at most once.
     */
    private SharedPreferences listenedPreferences = null;

    public static void setInstance(WnsTracer tracer)
    {
        // Later autoTrace calls go to this tracer instead of one built by getInstance.
        instance = tracer;
    }

    private static WnsTracer getInstance()
    {
        if (instance == null) {
            synchronized (WnsTracer.class) {
                if (instance == null) {
                    WnsTracer tracer = new WnsTracer();
                    // The file tracer and first mask are set before instance is assigned, so no
                    // thread sees a tracer without them.
                    tracer.fileTracer = new FileTracer(SERVICE_CONFIG);
                    // With no context yet, the mask stays LEVEL_ALL and no listener is registered.
                    tracer.onSharedPreferenceChanged(null, null);
                    instance = tracer;
                }
            }
        }
        return instance;
    }

    public static void autoTrace(int level, String tag, String msg, Throwable tr)
    {
        getInstance().trace(level, tag, msg, tr);
    }

    public void trace(int level, String tag, String msg, Throwable tr)
    {
        if (Global.isLogcatEnable()) {
            // Logcat gets every level while it is enabled; the mask filters only the file output.
            Log.println(priorityOf(level), tag, tr == null ? String.valueOf(msg) : msg + '\n' + Log.getStackTraceString(tr));
        }
        // Read once into a local so the null check and the call use the same tracer.
        FileTracer tracer = fileTracer;
        // Example: a mask of 24 (8 | 16) writes warn and error lines to the file and drops level 4
        // info.
        if (tracer != null && (level & traceLevel) != 0) {
            tracer.trace(level, tag, msg, tr);
        }
    }

    public void flush()
    {
        FileTracer tracer = fileTracer;
        if (tracer != null) {
            tracer.flush();
        }
    }

    /**
     * Reloads the trace-level mask. Null arguments load it the first time and start listening to the
     * preferences file; afterwards only changes of KEY_TRACE_LEVEL matter.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Changes to other keys of the same file are ignored; a null key means the first load.
        if (key != null && !KEY_TRACE_LEVEL.equals(key)) {
            return;
        }
        SharedPreferences prefs = sharedPreferences;
        if (prefs == null) {
            Context ctx = Global.getContext();
            if (ctx == null) {
                return;
            }
            prefs = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            synchronized (this) {
                if (listenedPreferences == null) {
                    listenedPreferences = prefs;
                    prefs.registerOnSharedPreferenceChangeListener(this);
                }
            }
        }
        // A missing key means LEVEL_ALL.
        traceLevel = prefs.getInt(KEY_TRACE_LEVEL, LEVEL_ALL);
    }

    /**
     * Zips the client and service log files whose hour overlaps [time - span, time] into the cache folder.
     * Returns the zip, or null when there is no such file or it could not be written.
     */
    public static File prepareReportLogFileByTime(long time, long span)
    {
        // Flushed first so buffered lines reach the files before they are collected.
        getInstance().flush();
        Context ctx = Global.getContext();
        if (ctx == null) {
            return null;
        }
        List<File> files = new ArrayList<File>();
        // Service files come first in the list, then client files.
        files.addAll(SERVICE_CONFIG.getFilesIn(time - span, time));
        files.addAll(CLIENT_CONFIG.getFilesIn(time - span, time));
        if (files.isEmpty()) {
            return null;
        }
        // The name uses time, so two reports for the same time write to the same file.
        File report = new File(new File(ctx.getCacheDir(), "wns_report"), "wns_log_" + time + ".zip");
        report.getParentFile().mkdirs();
        // A failed zip returns null.
        return FileUtils.zip(files.toArray(new File[files.size()]), report) ? report : null;
    }

    public static String printTimeStr(long time)
    {
        // SimpleDateFormat is not thread-safe, so one is made per call. Locale.US keeps the digits
        // ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(time);
    }

    private static int priorityOf(int level)
    {
        // Any value besides 1, 2, 4 and 8, including 16 or a combined mask, maps to ERROR.
        switch (level) {
            case 1:
                return Log.VERBOSE;
            case 2:
                return Log.DEBUG;
            case 4:
                return Log.INFO;
            case 8:
                return Log.WARN;
            default:
                return Log.ERROR;
        }
    }
}
