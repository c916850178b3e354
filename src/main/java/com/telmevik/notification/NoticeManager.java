/*
 * Builds and posts system notifications on a single channel. from() keeps the application context,
 * and newNotice() starts an inner Builder that wraps NotificationCompat.Builder and remembers an
 * id. build() freezes the Notification together with that id into a Notice, and show() posts it,
 * first creating the channel on Android 8.0 and later. Each step returns an object bound to the
 * same manager's context, so the chain runs in that order.
 */
package com.telmevik.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.telmevik.notification.pendingintent.ActivityPendingIntent;

import java.io.Serializable;

/**
 * 通知栏通知：NoticeManager.from(context).newNotice() 开始一条通知，链式设置后 .build() 生成，再 .show() 发出。
 */
public class NoticeManager {
    /**
     * Every notice uses this one channel id, so all of them share that channel's importance and
     * user settings.
     */
    private static final String CHANNEL_ID = "notice";

    private final Context context;

    private NoticeManager(Context context) {
        // Only the application context is kept, so a Builder or Notice that is held for a long
        // time does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    public static NoticeManager from(Context context) {
        return new NoticeManager(context);
    }

    /**
     * 开始一条新通知
     */
    public Builder newNotice() {
        return new Builder();
    }

    public class Builder {
        /**
         * Created with the outer manager's context and channel, so a Builder can only be obtained
         * through newNotice().
         */
        private final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        /**
         * Stays 0 when setId is never called, so all such notices replace one another.
         */
        private int id;

        /**
         * 标题
         */
        public Builder setTitle(String title) {
            builder.setContentTitle(title);
            return this;
        }

        /**
         * 正文
         */
        public Builder setText(String text) {
            builder.setContentText(text);
            return this;
        }

        /**
         * 副文本
         */
        public Builder setSubText(String subText) {
            builder.setSubText(subText);
            return this;
        }

        /**
         * 通知 id，同一 id 的新通知替换旧的；也用作点击意图的请求码
         */
        public Builder setId(int id) {
            // Call this before setActivity, which reads id as the request code at the moment it is
            // called; a later setId changes only the notification id.
            this.id = id;
            return this;
        }

        /**
         * 状态栏小图标
         */
        public Builder setSmallIcon(int smallIcon) {
            builder.setSmallIcon(smallIcon);
            return this;
        }

        /**
         * 大图标
         */
        public Builder setLargeIcon(int largeIcon) {
            // Decodes the resource into a Bitmap right away, on the calling thread.
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
            return this;
        }

        /**
         * 点击后是否自动消失
         */
        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /**
         * 声音、震动、灯光，-1 为全部默认
         */
        public Builder setDefaults(int defaults) {
            builder.setDefaults(defaults);
            return this;
        }

        /**
         * 点击时打开 activityClass，带上两个附加值（键或值为 null 的不带）
         */
        public Builder setActivity(String action, Class<?> activityClass, String key, Serializable value, String key2, Serializable value2) {
            // The PendingIntent is built immediately, so its request code is whatever id holds at
            // this call.
            builder.setContentIntent(new ActivityPendingIntent(context, activityClass).createPendingIntent(id, action, key, value, key2, value2));
            return this;
        }

        /**
         * 生成通知
         */
        public Notice build() {
            // Each call builds a new Notification from the same wrapped builder, so setters used
            // between two builds carry over to the second one.
            return new Notice(id, builder.build());
        }
    }

    public class Notice {
        private final int id;
        private final Notification notification;

        private Notice(int id, Notification notification) {
            this.id = id;
            this.notification = notification;
        }

        /**
         * 发出通知（Android 8.0 起先建通知渠道）
         */
        public void show() {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Without the notification service nothing is posted and no error is raised.
            if (manager == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel with an id that already exists makes no duplicate, so this
                // runs on every show. The channel is named after the app's label and has default
                // importance.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
            }
            manager.notify(id, notification);
        }
    }
}
