/*
 * Push intents are handed to a background looper. asyncProcessPushIntent posts the work to the
 * handler that getHandler picks. processPushIntent then reads the type extra and either reports a
 * timer, or decodes the pushes, delivers them and acknowledges the handled ones. The service's own
 * push thread is used while it is alive; otherwise one fallback HandlerThread, held in a static
 * field, is shared by all callers. Work posted to one thread runs in posting order, so intents are
 * processed one at a time.
 */
package com.tencent.wns.ipc;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.wns.client.WnsClient;
import com.tencent.wns.data.PushData;
import com.tencent.wns.debug.WnsLog;

/**
 * Turns the intents WnsNotify sends to the client's push service into IPushClient calls: timers
 * ("push.type" 3, id in "push.data", "push.expired") go to onWnsTimer, pushes (PushData.toIntent)
 * go to onPushReceived. The work runs on the service's push thread, never on the main thread.
 */
public class PushUtil {

    private static final String TAG = "PushUtil";

    /**
     * Value of the "push.type" extra that marks a timer intent; every other value goes down the
     * push path.
     */
    public static final int PUSH_TYPE_TIMER = 3;

    /** Bit of PushData.getFlag() marking a push sent to every user rather than to one account. */
    public static final int FLAG_BROADCAST = 0x1;

    /**
     * Created lazily under the PushUtil class lock and replaced only after it has died.
     */
    private static HandlerThread fallbackThread;

    /**
     * A push addressed to everyone: it skips the per-account de-duplication and is never cached
     * for redelivery.
     */
    public static boolean isBroadcastPush(PushData pushData) {
        return pushData != null && (pushData.getFlag() & FLAG_BROADCAST) != 0;
    }

    public static void asyncProcessPushIntent(final AbstractPushService service, final Intent intent) {
        if (service == null || intent == null) {
            return;
        }
        getHandler(service).post(new Runnable() {
            @Override
            public void run() {
                processPushIntent(service, intent);
            }
        });
    }

    static void processPushIntent(AbstractPushService service, Intent intent) {
        try {
            int type = intent.getIntExtra(PushData.EXTRA_PUSH_TYPE, PushData.PUSH_TYPE_DATA);
            if (type == PUSH_TYPE_TIMER) {
                String id = intent.getStringExtra(PushData.EXTRA_PUSH_DATA);
                boolean expired = intent.getBooleanExtra("push.expired", false);
                WnsLog.i(TAG, "timer " + id + " expired=" + expired);
                service.onWnsTimer(id, expired);
                return;
            }

            PushData[] pushes = PushData.fromIntent(intent);
            // Falls back to 0 when the extra is absent; the same uin is used for every
            // acknowledgement sent for this intent.
            long uin = intent.getLongExtra("uin", 0L);
            if (pushes.length == 0) {
                WnsLog.i(TAG, "push intent without pushes, uin=" + uin);
                return;
            }
            WnsLog.i(TAG, "deliver " + pushes.length + " pushes, uin=" + uin);
            boolean handled = service.onPushReceived(pushes);
            if (handled) {
                // Handled pushes are acknowledged so the service drops them from its cache; broadcast
                // pushes are never cached.
                WnsClient client = service.getWnsClient();
                if (client != null) {
                    for (PushData push : pushes) {
                        if (!isBroadcastPush(push)) {
                            client.ackPush(uin, push.getAddTime());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including one thrown by the service callbacks, is logged and swallowed,
            // so the handler thread keeps serving later intents; acknowledgements sent before the
            // failure stay sent.
            WnsLog.e(TAG, "process push intent failed", e);
        }
    }

    private static Handler getHandler(AbstractPushService service) {
        HandlerThread thread = service.getPushHandleThread();
        if (thread == null || !thread.isAlive()) {
            // Checked again under the lock so that concurrent callers start at most one fallback
            // thread.
            synchronized (PushUtil.class) {
                if (fallbackThread == null || !fallbackThread.isAlive()) {
                    fallbackThread = new HandlerThread("Tencent_Wns.Push.Handler");
                    fallbackThread.start();
                }
                thread = fallbackThread;
            }
        }
        // A new Handler is made on every call, but it posts to the chosen thread's looper, so
        // ordering follows the thread rather than the Handler.
        return new Handler(thread.getLooper());
    }
}
