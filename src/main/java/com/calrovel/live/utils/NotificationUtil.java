package com.calrovel.live.utils;

import android.app.Activity;
import android.content.Context;

import com.calrovel.live.R;
import com.telmevik.notification.NoticeManager;

import java.io.Serializable;

public class NotificationUtil {
    /**
     * 发送下拉通知栏的通知
     */
    public static void showNotification(Context mContext, int id, String title, String text, Class<? extends Activity> cls, String key, Serializable type, String key2, Serializable type2) {
        // Notification tapped to open cls with two extras; the builder calls are named by one
        // letter, so their effect is set by that library.
        NoticeManager.a(mContext).a().a(title).b(text)
                .a(id).b(R.mipmap.ic_launcher)
                .c(R.mipmap.ic_launcher).a(true)
                .a(null, cls, key, type, key2, type2)
                .d(-1).a().a();
    }

    /**
     * 发送下拉通知栏的通知
     */
    public static void showSimpleNotification(Context mContext, int id, String title, String text, String subText) {
        // Same notification with a subtext and no target activity.
        NoticeManager.a(mContext).a().a(title).b(text)
                .a(id).b(R.mipmap.ic_launcher)
                .c(R.mipmap.ic_launcher).c(subText).a(true)
                .d(-1).a().a();
    }
}
