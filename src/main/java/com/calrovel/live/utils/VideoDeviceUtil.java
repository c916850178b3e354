/*
 * Checks device state: whether a network is connected and whether external storage has room.
 */
package com.calrovel.live.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

/**
 * 设备状态：网络、存储空间
 */
public class VideoDeviceUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 外部存储的可用空间能否放下 size 字节
     */
    public static boolean hasEnoughStorage(long size) {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Strictly greater, so exactly size bytes free is not enough; getAvailableBytes needs API
        // 18 or later.
        return statFs.getAvailableBytes() > size;
    }
}
