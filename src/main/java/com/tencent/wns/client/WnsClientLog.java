/*
 * Logs client messages through a single lazily created instance built on WnsTracer. The static v,
 * d, i, w and e helpers forward to trace with levels 1, 2, 4, 8 and 16 and an optional Throwable.
 * packLogs zips the service trace and the client trace into one archive, and ensureLogsToFile
 * flushes pending output.
 */
package com.tencent.wns.client;

import com.tencent.base.debug.FileTracer;
import com.tencent.base.debug.FileTracerReader;
import com.tencent.base.util.FileUtils;
import com.tencent.wns.debug.WnsTracer;

import java.io.File;

/**
 * Implementation of logger
 *
 */
public class WnsClientLog extends WnsTracer
{
    /**
     * Created on first use by getInstance. The second null check runs under the class lock, so
     * concurrent first callers of getInstance build only one instance.
     */
    public static WnsClientLog instance = null;
    public static WnsClientLog getInstance() {
        if (instance == null) {
            synchronized (WnsClientLog.class) {
                if (instance == null) {
                    instance = new WnsClientLog();
                }
            }
        }
        return instance;
    }
    // Trace levels: 1 verbose, 2 debug, 4 info, 8 warn, 16 error
    public static final void v(String tag, String message) { getInstance().trace(1, tag, message, null); }
    public static final void v(String tag, String message, Throwable tr) { getInstance().trace(1, tag, message, tr); }
    public static final void d(String tag, String message) { getInstance().trace(2, tag, message, null); }
    public static final void d(String tag, String message, Throwable tr) { getInstance().trace(2, tag, message, tr); }
    public static final void i(String tag, String message) { getInstance().trace(4, tag, message, null); }
    public static final void i(String tag, String message, Throwable tr) { getInstance().trace(4, tag, message, tr); }
    public static final void w(String tag, String message) { getInstance().trace(8, tag, message, null); }
    public static final void w(String tag, String message, Throwable tr) { getInstance().trace(8, tag, message, tr); }

    public static final void e(String tag, String message) { getInstance().trace(16, tag, message, null); }
    public static final void e(String tag, String message, Throwable tr) { getInstance().trace(16, tag, message, tr); }

    public static boolean packLogs(long uin, File zipName, File finalZip)
    {
        return getInstance().pack(uin, zipName, finalZip);
    }

    public static void ensureLogsToFile()
    {
        // Flushes the tracer's buffered entries to its file.
        getInstance().flush();
    }

    public WnsClientLog()
    {
        // Default tracer configuration: CLIENT_CONFIG
        fileTracer = new FileTracer(CLIENT_CONFIG);
        // Registers itself as the WnsTracer instance and then calls onSharedPreferenceChanged once
        // with null arguments.
        WnsTracer.setInstance(this);
        onSharedPreferenceChanged(null, null);
    }

    public boolean pack(long uin, File zipName, File finalZip)
    {
        // Packs the service-config log and then the client-config log for uin, each into zipName,
        // and zips both results into finalZip. The method returns the result of FileUtils.zip.
        return FileUtils.zip(new File[]{new FileTracerReader(SERVICE_CONFIG).pack(uin, zipName, false), new FileTracerReader(CLIENT_CONFIG).pack(uin, zipName, false)}, finalZip);
    }
}
