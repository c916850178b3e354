/*
 * Shows status bar notifications through a notice builder. Each uses the launcher icon as small
 * and large icon, cancels itself when tapped, and uses the default sound, vibration and lights.
 */
package com.calrovel.live.utils;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;

import com.calrovel.live.R;
import com.telmevik.notification.NoticeManager;

import java.io.Serializable;

public class NotificationUtil {
    /**
     * 发送下拉通知栏的通知
     */
    public static void showNotification(Context mContext, int id, String title, String text, Class<? extends Activity> cls, String key, Serializable type, String key2, Serializable type2) {
        // Notification tapped to open cls with two extras.
        NoticeManager.from(mContext).newNotice().setTitle(title).setText(text)
                .setId(id).setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(R.mipmap.ic_launcher).setAutoCancel(true)
                .setActivity(null, cls, key, type, key2, type2)
                .setDefaults(Notification.DEFAULT_ALL).build().show();
    }

    /**
     * 发送下拉通知栏的通知
     */
    public static void showSimpleNotification(Context mContext, int id, String title, String text, String subText) {
        // Like showNotification, but with a sub text and no setActivity call, so no target
        // activity or extras are attached.
        NoticeManager.from(mContext).newNotice().setTitle(title).setText(text)
                .setId(id).setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(R.mipmap.ic_launcher).setSubText(subText).setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL).build().show();
    }
}
