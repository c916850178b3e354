/*
 * Sends service events to a client through a stored Messenger, and delivers push data and timer
 * notices as intents addressed to the app's own package. setMessenger stores the Messenger in a
 * static field that getMessenger reads. Until it is set, every sendEvent call only logs and
 * returns false. The shorter sendEvent overloads fill the missing arguments with 0 and null and
 * all funnel into the four-argument form. sendPush both starts a service and broadcasts the same
 * intent, while sendTimer only starts a service.
 */
package com.tencent.wns.service;

import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.tencent.base.Global;
import com.tencent.wns.data.PushData;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.ipc.IPushClient;

import java.io.Serializable;

public class WnsNotify {
    static final String TAG = "WnsNotify";
    /**
     * Shared by all callers; it stays null until setMessenger is called.
     */
    private static Messenger CLIENT_MESSENGER = null;

    public final static boolean sendEvent(int event) {
        return sendEvent(event, 0, null);
    }

    public final static boolean sendEvent(int event, int arg1) {
        return sendEvent(event, arg1, null);
    }

    public final static boolean sendEvent(int event, int arg1, Object obj) {
        return sendEvent(event, arg1, obj, null);
    }

    /**
     * send event to internal client
     */
    public static boolean sendEvent(int event, int arg1, Object obj, String ext) {
        Messenger m = getMessenger();
        if (m != null) {
            Message msg = Message.obtain();
            msg.what = event;
            msg.arg1 = arg1;
            // The runtime type is tested in order. String and Long go under "event.extra", Integer
            // goes into arg2 instead of the bundle, and any other Serializable goes under
            // "event.extra". Objects of any other type are dropped. String and Long are also
            // Serializable, so they must be tested first to keep their typed bundle entries.
            if (obj != null) {
                if (obj instanceof String) {
                    msg.getData().putString("event.extra", obj.toString());
                } else if (obj instanceof Integer) {
                    msg.arg2 = (Integer) obj;
                } else if (obj instanceof Long) {
                    msg.getData().putLong("event.extra", (Long) obj);
                } else if (obj instanceof Serializable) {
                    msg.getData().putSerializable("event.extra", (Serializable) obj);
                }
            }

            if (ext != null) {
                msg.getData().putString("event.extra2", ext);
            }

            // True means only that send did not throw; a RemoteException is logged and reported as
            // false.
            try {
                m.send(msg);
                return true;
            } catch (RemoteException e) {
                WnsLog.e(TAG, "sendEvent failed", e);
                return false;
            }
        }
        WnsLog.i(TAG, "sendEvent messenger is null , event=" + event + ",arg1=" + arg1 + "obj=" + obj + ",ext=" + ext);
        return false;
    }

    public static void sendPush(PushData[] pushList, long uin) {
        Intent intent = new Intent(IPushClient.PUSH_ACTION);
        intent.setPackage(Global.getPackageName());
        PushData.toIntent(intent, pushList);
        intent.putExtra("uin", uin);
        try {
            // A SecurityException from either call is logged and swallowed; if startService
            // throws, the broadcast is not sent.
            Global.startService(intent); //发给自己的Client
            Global.sendBroadcast(intent);
        } catch (SecurityException e) {
            WnsLog.e(TAG, "", e);
        }
    }

    public static void sendTimer(String id, boolean expired) {
        Intent intent = new Intent(IPushClient.PUSH_ACTION);
        intent.setPackage(Global.getPackageName());
        // Unlike sendPush, this path sends no broadcast and catches no SecurityException.
        intent.putExtra("push.type", 3);
        intent.putExtra("push.data", id);
        intent.putExtra("push.expired", expired);
        Global.startService(intent);
    }

    /**
     * Package-private, so only code in this package can install the client messenger.
     */
    static void setMessenger(Messenger m) {
        CLIENT_MESSENGER = m;
    }

    public static Messenger getMessenger() {
        return CLIENT_MESSENGER;
    }
}
