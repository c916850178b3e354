/*
 * Posts one file together with describing text fields to an HTTP server. uploadFile checks the
 * file, then calls upload for the main URL, and only if that returns false, calls it once more for
 * a different backup URL. upload builds the multipart body by hand: writeField writes each text
 * part, the file is streamed in as the last part, and only a 200 answer counts as success. The app
 * id and QUA are added only while WnsGlobal holds a bound client.
 */
package com.tencent.wns.service.upload;

import android.text.TextUtils;

import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.service.WnsGlobal;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a trace file with its description as one multipart/form-data POST. The main URL is
 * tried first and the backup URL only when the main one fails.
 */
public class WnsUploader {
    private static final String TAG = "WnsUploader";
    private static final String BOUNDARY = "----WnsUploadBoundary7d4a6d158c9";
    private static final String LINE_END = "\r\n";
    private static final int CONNECT_TIMEOUT = 20 * 1000;
    private static final int READ_TIMEOUT = 60 * 1000;

    /**
     * @return true when a server answered the upload with HTTP 200
     */
    public static boolean uploadFile(long uin, String url, File file, String title, String content, String category,
            String backupUrl, long batchId, String attachInfo) {
        // A null or missing file fails before any connection is made, so neither URL is tried.
        if (file == null || !file.exists()) {
            WnsLog.e(TAG, "upload file not exists : " + file);
            return false;
        }
        // An empty main URL goes straight to the backup.
        if (!TextUtils.isEmpty(url) && upload(url, uin, file, title, content, category, batchId, attachInfo)) {
            return true;
        }
        // A backup equal to the main URL is not tried again; for example url "a" and backupUrl "a"
        // give false after one attempt. Otherwise the backup's result is returned as it is.
        if (!TextUtils.isEmpty(backupUrl) && !backupUrl.equals(url)) {
            WnsLog.w(TAG, "upload to " + url + " failed, try backup " + backupUrl);
            return upload(backupUrl, uin, file, title, content, category, batchId, attachInfo);
        }
        return false;
    }

    private static boolean upload(String url, long uin, File file, String title, String content, String category,
            long batchId, String attachInfo) {
        HttpURLConnection conn = null;
        try {
            // openConnection gives an HttpsURLConnection for an https URL, which is also an
            // HttpURLConnection, so the cast holds for both schemes.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            // Asks the server to drop the connection after this one reply, so nothing is kept open
            // for reuse.
            conn.setRequestProperty("Connection", "close");
            // The boundary named here must be the same one that opens every part and ends the body
            // below and in writeField.
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            writeField(out, "uin", String.valueOf(uin));
            writeField(out, "title", title);
            writeField(out, "content", content);
            writeField(out, "category", category);
            writeField(out, "batchid", String.valueOf(batchId));
            writeField(out, "attachinfo", attachInfo);
            if (WnsGlobal.getClient() != null) {
                writeField(out, "appid", String.valueOf(WnsGlobal.getClient().getAppId()));
                writeField(out, "qua", WnsGlobal.getClient().getQUA());
            }

            // The file part comes after all text parts and carries the file's own name.
            out.writeBytes("--" + BOUNDARY + LINE_END);
            out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END);
            out.writeBytes("Content-Type: application/octet-stream" + LINE_END + LINE_END);
            InputStream in = new FileInputStream(file);
            try {
                // The file is copied in 8 KB chunks, so this loop never holds the whole file in
                // memory.
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            // The line end closes the file data, and the boundary followed by two dashes marks the
            // end of the whole body.
            out.writeBytes(LINE_END + "--" + BOUNDARY + "--" + LINE_END);
            out.flush();
            out.close();

            // This waits for the server's status line, bounded by READ_TIMEOUT.
            int code = conn.getResponseCode();
            WnsLog.i(TAG, "upload " + file.getName() + " (" + file.length() + " bytes) to " + url + " => " + code);
            // Any other status counts as failure, including other 2xx codes, and lets uploadFile
            // try the backup.
            return code == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            WnsLog.e(TAG, "upload to " + url + " failed", e);
            return false;
        } finally {
            if (conn != null) {
                // Runs on every path, including an IOException partway through the body.
                conn.disconnect();
            }
        }
    }

    private static void writeField(DataOutputStream out, String name, String value) throws IOException {
        // A null value is left out of the form.
        if (value == null) {
            return;
        }
        out.writeBytes("--" + BOUNDARY + LINE_END);
        out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END);
        out.writeBytes("Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
        // Values go out as UTF-8 bytes, matching the charset in their part header. The header
        // lines are written with writeBytes, one byte per char.
        out.write(value.getBytes("UTF-8"));
        out.writeBytes(LINE_END);
    }
}
