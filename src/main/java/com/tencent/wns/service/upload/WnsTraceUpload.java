/*
 * Uploads a time-bounded slice of trace logs on a thread pool. Each send creates an instance whose
 * constructor normalises the time range, and start hands it to WnsThreadPool. run then asks
 * WnsTracer to prepare a log file covering that range and passes it to WnsUploader.uploadFile with
 * the primary and backup server URLs. The optional UploadCallback receives false when the file is
 * missing or empty, and otherwise receives the uploader's result. The setters change fields that
 * run reads, so they affect the upload only if they are called before the task runs.
 */
package com.tencent.wns.service.upload;

import com.tencent.base.os.WnsThreadPool;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.debug.WnsTracer;

import java.io.File;

public class WnsTraceUpload implements Runnable {
    private final static String TAG = "TraceSender";

    /**
     * Short form with no callback, so title, content and category stay null.
     */
    public static void send(long uin, String url, String url_ip, long startTime, long endTime, int level,
                            long batchid, String attachInfo) {
        new WnsTraceUpload(uin, url, url_ip, startTime, endTime, level, batchid, attachInfo).start();
    }

    /**
     * userID, mail and source reach the uploader as title, content and category.
     */
    public static void send(long uin, String url, String url_ip, long startTime, long endTime, int level,
                            String userID, String mail, int uploadID, String source, long batchid, String attachInfo,
                            UploadCallback listener) {
        new WnsTraceUpload(uin, url, url_ip, startTime, endTime, level, userID, mail, uploadID, source, batchid,
                attachInfo, listener).start();
    }

    private long uin = 999;
    private String serverUrl;
    private String backupServerUrl;
    private long startTime = -1;
    private long endTime = -1;
    private int level = -1;

    private String title;
    private String content;
    private UploadCallback listener;
    private String category;
    private long batchid = 0;
    private String attachInfo;

    public WnsTraceUpload(long uin, String url, String url_ip, long startTime, long endTime, int level, long batchid,
            String attachInfo) {
        this.uin = uin;
        this.serverUrl = url;
        this.backupServerUrl = url_ip;
        this.startTime = startTime;
        this.endTime = endTime;
        this.level = level;
        this.batchid = batchid;
        this.attachInfo = attachInfo;
        // Runs after every field is assigned, because it rewrites startTime and endTime in place.
        checkTimespan();
    }

    public WnsTraceUpload(long uin, String url, String url_ip, long startTime, long endTime, int level, String userID,
            String email, int uploadID, String source, long batchid, String attachInfo, UploadCallback listener) {
        this.uin = uin;
        this.serverUrl = url;
        this.backupServerUrl = url_ip;
        this.startTime = startTime;
        this.endTime = endTime;
        this.level = level;
        this.title = userID;
        this.content = email;
        this.listener = listener;
        this.category = source;
        this.batchid = batchid;
        this.attachInfo = attachInfo;
        checkTimespan();
    }

    /**
     * Normalises the range: it swaps reversed bounds (an endTime <= 0 is not a bound), uses the
     * current time when endTime <= 0, and uses one day before end when startTime <= 0
     * (1440*60*1000 = 86400000 ms).
     */
    private void checkTimespan() {
        if (endTime > 0 && this.startTime > endTime) {
            long t = this.startTime;
            this.startTime = endTime;
            endTime = t;
        }
        if (endTime > System.currentTimeMillis()) {
        }

        // Example: startTime 5000 and endTime 0 are not swapped; endTime then becomes the current
        // time and startTime stays 5000.
        if (endTime <= 0) {
            endTime = System.currentTimeMillis();
        }

        if (this.startTime <= 0) {
            this.startTime = endTime - 1440 * 60 * 1000;
        }
    }

    public void start() {
        WnsThreadPool.getInstance().execute(this);
    }

    @Override
    public void run() {
        WnsLog.i(TAG, "BEGIN TraceUpload of " + this.getUin() + " with SERVER = " + serverUrl);
        // The tracer gets the end time plus the span length. abs keeps the span non-negative even
        // if setters reversed the bounds after construction; for example, 2000 to 5000 gives a
        // span of 3000.
        File traceFile = WnsTracer.prepareReportLogFileByTime(getEndTime(), Math.abs(getEndTime() - getStartTime()));

        WnsLog.i(TAG, String.format("Upload LogTime from [%s] to [%s]", WnsTracer.printTimeStr(getEndTime()), WnsTracer.printTimeStr(getStartTime())));
        // A null, missing or empty file skips the upload and reports failure to the callback.
        if (null == traceFile || !traceFile.exists() || traceFile.length() == 0) {
            WnsLog.e(TAG, "END TraceUpload of " + this.getUin() + " With File Error : " + traceFile);
            if (listener != null) {
                listener.onComplete(false);
            }
            return;
        }

        /* 上传跟踪文件，提供上传结果回调 */
        boolean isSuccess = WnsUploader.uploadFile(uin, getServerUrl(), traceFile, title, content, category,
                getBackupServerUrl(), getBatchid(), getAttachInfo());
        if (listener != null) {
            listener.onComplete(isSuccess);
        }
    }

    public long getUin() {
        return uin;
    }

    public void setUin(long uin) {
        this.uin = uin;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getBackupServerUrl() {
        return backupServerUrl;
    }

    public void setBackupServerUrl(String serverUrlBackup) {
        this.backupServerUrl = serverUrlBackup;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getBatchid() {
        return batchid;
    }

    public void setBatchid(long batchid) {
        this.batchid = batchid;
    }

    public String getAttachInfo() {
        return attachInfo;
    }

    public void setAttachInfo(String attachInfo) {
        this.attachInfo = attachInfo;
    }
}
