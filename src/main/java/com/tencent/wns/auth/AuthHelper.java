/*
 * Base class for sign-in strategies. Subclasses implement auth. They share two helpers: one turns
 * an outside account code into a stable non-negative numeric id, the other uploads recent trace
 * logs after a failure.
 */
package com.tencent.wns.auth;

import android.os.RemoteException;

import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.config.Settings;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.ipc.IRemoteCallback;
import com.tencent.wns.ipc.RemoteData;
import com.tencent.wns.service.upload.WnsTraceUpload;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One way of signing an account in. auth answers the callback with the result bundle of its kind
 * and returns 0 when the sign-in was started, -1 when it was refused at once.
 */
public abstract class AuthHelper {
    private static final String TAG = "AuthHelper";

    /**
     * A failed sign-in uploads the trace log of the last 30 minutes.
     */
    protected static final long FAIL_LOG_SPAN = 30 * 60 * 1000L;

    public abstract int auth(RemoteData.AuthArgs args, IRemoteCallback callback) throws RemoteException;

    /**
     * The uin an outside account (open id or sign-in code) is known by before the server gives it
     * one: the first 8 bytes of MD5(code) as a positive long. Null or empty gives 0.
     */
    public static long generateCodeId(String code) {
        // Null and empty both give 0 without hashing, so callers cannot tell a missing code from a
        // code whose masked digest happens to be 0.
        if (code == null || code.length() < 1) {
            return 0L;
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(code.getBytes(Charset.forName("UTF-8")));
            long id = 0L;
            for (int i = 0; i < 8; i++) {
                // Folds digest bytes 0 to 7 big-endian into the long. The & 0xFF stops a byte such
                // as 0x9A from sign-extending to 0xFFFFFF9A, which would overwrite the bits
                // already shifted in.
                id = (id << 8) | (md5[i] & 0xFF);
            }
            // Clears only the top bit, so digests starting 0x9A and 0x1A with equal remaining
            // bytes give the same id, and the result is never negative.
            return id & Long.MAX_VALUE;
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected; it fails loudly
            // instead of returning a made-up id.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Uploads the trace log of the last FAIL_LOG_SPAN for uin to the log server of the WNS settings
     * ("LogUploadUrl", backup "LogUploadUrlBak"), in the background.
     */
    protected void uploadFailLog(long uin) {
        Settings settings = ConfigManager.getInstance().getSetting();
        String url = settings.getString("LogUploadUrl", null);
        String backupUrl = settings.getString("LogUploadUrlBak", null);
        // The uploaded window is [now - 1,800,000 ms, now], read once so both ends use the same
        // clock value.
        long now = System.currentTimeMillis();

        WnsLog.i(TAG, "auth of " + uin + " failed, upload log to " + url);
        WnsTraceUpload.send(uin, url, backupUrl, now - FAIL_LOG_SPAN, now, 0, 0L, "auth failed");
    }
}
