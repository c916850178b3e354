/*
 * Builds a PendingIntent that opens the given activity class. The intent carries the single-top
 * flag, the given action, the app's own package and up to two Serializable extras.
 */
package com.telmevik.notification.pendingintent;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * Description: Activity挂起
 */

public class ActivityPendingIntent {
    private final Class<?> activityClass;
    protected Context context;
    /**
     * 意图标志
     */
    private int flags = Intent.FLAG_ACTIVITY_SINGLE_TOP;

    public ActivityPendingIntent(Context context, Class<?> activityClass) {
        this.context = context;
        this.activityClass = activityClass;
    }

    public PendingIntent createPendingIntent(int requestCode, String action,
                                             String reqKey, Serializable reqValue,
                                             String reqKey2, Serializable reqValue2) {
        Intent intent = new Intent(context, activityClass);
        intent.addFlags(flags);
        intent.setAction(action);
        intent.setPackage(context.getPackageName());
        // An extra is added only when both its key and its value are non-null, so either pair can
        // be left out by passing null.
        if (reqKey != null && reqValue != null) {
            intent.putExtra(reqKey, reqValue);
        }
        if (reqKey2 != null && reqValue2 != null) {
            intent.putExtra(reqKey2, reqValue2);
        }
        // With FLAG_UPDATE_CURRENT, if a matching PendingIntent already exists for this
        // requestCode (same action, component and package), the system keeps it and replaces its
        // extras with these.
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
