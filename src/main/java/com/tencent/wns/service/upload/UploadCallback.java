/*
 * Receives the trace upload outcome: true only when the upload succeeded.
 */
package com.tencent.wns.service.upload;

public interface UploadCallback {
    void onComplete(boolean success);
}
