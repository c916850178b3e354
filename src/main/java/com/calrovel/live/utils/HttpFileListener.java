/*
 * Callbacks for a file download: progress, success, error and finish.
 */
package com.calrovel.live.utils;

import java.io.File;

/**
 * 文件下载的回调
 */
public interface HttpFileListener {

    void onProgress(int progress);

    void onSuccess(File file);

    void onError(File file, Exception e);

    void onFinish();
}
