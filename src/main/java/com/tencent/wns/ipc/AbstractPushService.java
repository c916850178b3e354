/*
 * Base Android service for push clients: each start command hands its intent to PushUtil for
 * asynchronous processing, and binding is refused by returning null.
 */
package com.tencent.wns.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class AbstractPushService extends Service implements IPushClient {
    public static final String TAG = "AbstractPushService";
    /**
     * Does nothing by default; subclasses override it to react.
     */
    public void onRebornTime() {}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushUtil.asyncProcessPushIntent(this, intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public  IBinder onBind(Intent intent) {
        return null;
    }
}
