/*
 * Downloads one URL with an HTTP GET into saveDir/fileName and reports through an
 * HttpFileListener. run first checks the network, the arguments and the URL scheme, then creates
 * the directory and replaces any existing file. It then streams the body in 8 KB chunks. On
 * success the listener gets onProgress(100), onSuccess and then onFinish. On a bad status or an
 * exception it gets onFinish and then onError(file, null). A failed first check goes through
 * reportError, which also drops the listener.
 */
package com.calrovel.live.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFileUtil extends HttpCommon{
    private String url;
    private String saveDir;
    private String fileName;
    /**
     * Read from the Content-Length header only when showProgress is set; a value of 0 or below,
     * such as -1 for an unknown length, turns progress reporting off.
     */
    private long contentLength;
    private HttpFileListener listener;
    private long downloadedBytes;
    private boolean showProgress;

    public HttpFileUtil(String url, String saveDir, String fileName,HttpFileListener baseListener,boolean showProgress) {
        this.url = url;
        this.saveDir = saveDir;
        this.fileName = fileName;
        this.listener =baseListener;
        this.showProgress = showProgress;
    }
    @Override
    public void run() {
        if(!VideoDeviceUtil.isNetworkAvailable(VideoUtil.getContext())||TextUtils.isEmpty(url)||TextUtils.isEmpty(saveDir)||TextUtils.isEmpty(fileName)
                ||!url.startsWith("http")){
            reportError(null, 0);
            return;
        }
        boolean successed = true;
        Exception error = null;
        File dir = new File(saveDir);
        if(!dir.exists()){
            dir.mkdirs();
        }else if(dir.isFile() && listener!=null){
            listener.onError(dir,null);
            return;
        }
        File f = new File(saveDir+File.separator+fileName);
        HttpURLConnection connection = null;
        InputStream is = null;
        FileOutputStream fos = null;
        int responseCode = 0;
        try {
            if (f.exists()) {
                f.delete();
            }
            f.createNewFile();
            URL u = new URL(url);
            connection =(HttpURLConnection)u.openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setDoInput(true);
            connection.setRequestMethod("GET");
            responseCode = connection.getResponseCode();
            successed = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            if(!successed){
                // A status other than 200, for example 404, is turned into an exception so it
                // takes the same catch path as I/O failures.
                throw new HttpStatusException("http status got exception. code = "+responseCode);
            }
            if(showProgress){
                contentLength = connection.getContentLength();
                if(!VideoDeviceUtil.hasEnoughStorage(contentLength)){
                    if(listener!=null) {
                        listener.onError(f,null);
                    }
                    // Returning inside try still runs the finally block, so onFinish follows this
                    // onError, but the onError check after the block is not reached.
                    return;
                }
            }
            is = connection.getInputStream();
            byte[] bytes = new byte[8 * 1024];
            int len;
            fos = new FileOutputStream(f);
            downloadedBytes = 0;
            while ((len = is.read(bytes)) != -1) {
                fos.write(bytes, 0, len);

                if(showProgress && contentLength > 0) {
                    // prog is the percent before this chunk and nowProg the percent after it, so
                    // onProgress fires only when the whole percent changes. With contentLength
                    // 100000, a first 8192-byte read gives 0 and then 8, and reports 8.
                    int prog = (int) (downloadedBytes * 100 / contentLength);
                    downloadedBytes += len;
                    int nowProg = (int) (downloadedBytes * 100 / contentLength);
                    if (prog != nowProg && listener != null) {
                        listener.onProgress(nowProg);
                    }
                }
            }
            fos.flush();
            if(listener!=null){
                listener.onProgress(100);
                listener.onSuccess(f);
            }
        } catch (Exception e) {
            error = e;
            successed =false;

        }  finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is!=null) {
                    is.close();
                }
                if (connection!=null) {
                    connection.disconnect();
                }
                if (listener != null) {
                    listener.onFinish();
                }
            } catch (IOException e) {

            }
        }
        if (!successed || error!=null) {
            // Failures are reported after onFinish, with the file but without the exception.
            if(listener!=null)listener.onError(f,null);
        }
    }

    /**
     * Passes the exception, which is null at its one call here, to onError, then clears listener
     * so that no later callback on this instance reaches it.
     */
    private void reportError(Exception e, int errpr) {
        if (listener != null) {
            listener.onError(null,e);
        }
        listener = null;
    }
}
