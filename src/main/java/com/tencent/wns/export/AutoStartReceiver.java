/*
 * Maps the action of an incoming system broadcast to a numeric start scene and always starts
 * EmptyService in the same package with that scene attached.
 */
package com.tencent.wns.export;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.tencent.wns.debug.WnsLog;

public class AutoStartReceiver extends BroadcastReceiver
{
    private static final String TAG = "AutoStartReceiver";

    public void onReceive(Context context, Intent intent) {

        // 启动场景，无法识别时为-2
        int scene = -2;
        if(null != intent) {
            String intentAction = intent.getAction();
            WnsLog.i(TAG, "recv broadcast " + intentAction);

            // A null intent, an empty action or any action not listed below keeps -2, so
            // unrecognised broadcasts still start the service.
            if (!TextUtils.isEmpty(intentAction)) {

                if (intentAction.equals(Intent.ACTION_BOOT_COMPLETED)) {
                    scene = 4;
                } else if (intentAction.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    scene = 5;
                } else if (intentAction.equals(Intent.ACTION_PACKAGE_ADDED)) {
                    scene = 6;
                } else if (intentAction.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                    scene = 7;
                } else if (intentAction.equals(Intent.ACTION_PACKAGE_REPLACED)) {
                    scene = 8;
                } else if (intentAction.equals(Intent.ACTION_USER_PRESENT)) {
                    scene = 10;
                } else if (intentAction.equals("android.net.wifi.WIFI_STATE_CHANGED")) {
                    // Matched by its literal string, which is the value of
                    // WifiManager.WIFI_STATE_CHANGED_ACTION.
                    scene = 9;
                }
            }
        }

        // EmptyService.startMe reads the scene back under the param_scene key, so it is tried
        // before any start_source extra.
        startEmptyService(context, scene);
        return;
    }
    private void startEmptyService(Context context, int scene) {
        Intent intent = new Intent();
        // Naming the class inside the caller's own package makes this an explicit intent.
        intent.setClassName(context.getPackageName(),
                "com.tencent.wns.export.EmptyService");
        intent.putExtra(EmptyService.PARAM_SCENE, scene);
        context.startService(intent);
    }
}
