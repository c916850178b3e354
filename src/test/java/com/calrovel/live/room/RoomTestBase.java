/*
 * Adds shared room steps on top of RoomActionTestBase. It types and sends chat input, redraws a
 * window over simulated time, and opens the legacy room from a push notification. It also finds a
 * host's live-room model and taps a site-wide transfer banner. These helpers advance Robolectric's
 * main looper themselves; nothing on screen moves unless they idle it, draw or run tasks.
 */
package com.calrovel.live.room;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.calrovel.live.R;
import com.calrovel.live.activity.ChatRoomActivity;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.jpush.MyReceiver;
import com.calrovel.live.model.LiveModel;
import com.calrovel.live.roomaction.RoomActionTestBase;
import com.calrovel.live.utils.JsonUtil;
import com.telmevik.web.handle.HttpBusinessCallback;

import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;

import static org.robolectric.Shadows.shadowOf;

/** The room tests' shared steps beside those of RoomActionTestBase: private fields, chat input, redraws. */
public abstract class RoomTestBase extends RoomActionTestBase {

    /** Taps the opener (if any) of the panel holding the chat input, types the text and sends it. */
    protected static void send(View panel, int opener, String text) throws Exception {
        // An opener of 0 means the panel already shows its input.
        if (opener != 0) {
            panel.findViewById(opener).performClick();
        }
        ((EditText) panel.findViewById(R.id.edit)).setText(text);
        panel.findViewById(R.id.btnSend).performClick();
        // Gives the send request and its UI update 100 ms to run before the caller checks the
        // results.
        runFor(100);
    }

    /** Draws the activity's window frame by frame for ms of clock time, as the screen would: smooth scrolls advance. */
    protected static void drawFrames(Activity activity, long ms) {
        // A 1×1 bitmap is enough: the draw pass is what drives scroll animation, and its pixels
        // are never read.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // 16 ms steps stand in for frames at about 60 fps; 1000 ms gives 63 draws (t = 0 through
        // 992).
        for (long t = 0; t < ms; t += 16) {
            activity.getWindow().getDecorView().draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
        }
    }

    /** Logs in, gets the server's push about the host's room, and opens the legacy room from the notification. */
    protected ChatRoomActivity openPushed(String phone, String hostUid) throws Exception {
        loginAs(phone);
        hostOnline(hostUid);
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        push.putExtra(JPushInterface.EXTRA_EXTRA, JsonUtil.getInstance().toJson(liveModel(hostUid)));
        new MyReceiver().onReceive(tabs, push);
        // The receiver posts the room notification under id 4, and its content intent is what
        // opens the room.
        Notification notification = shadowOf((NotificationManager) tabs.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(4);
        return open(ChatRoomActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
    }

    /** The host's room as the live list shows it. */
    protected static LiveModel liveModel(String hostUid) throws Exception {
        for (LiveModel model : liveRooms()) {
            if (model.getHost().getUid().equals(hostUid)) {
                return model;
            }
        }
        // Thrown when no live room has this host, so callers must bring the host online first.
        throw new AssertionError("not live: " + hostUid);
    }

    /** 10002 sends a transfer to room 20003; the notice reaches the room under root, whose transfer banner is tapped. */
    protected void tapTransferDanmaku(View root) throws Exception {
        // Baseline balance: the transfer has been charged once the balance changes.
        long coins = backend.coins(10002);
        HttpAction.getInstance().updateProfileField(AppConfig.useePropUrl, "20003", "transfer", "快来看", "10002", backend.user(10002).token,
                new HttpBusinessCallback());
        // Waits on the real clock, up to 500 × 20 ms = 10 s, for the charge. The main looper is
        // not run during this wait.
        for (int i = 0; i < 500 && backend.coins(10002) == coins; i++) {
            Thread.sleep(20); // the main looper stays still until the banner is watched for
        }
        View lane = root.findViewById(R.id.danmu_quanzhan);
        // Runs the main looper one task at a time, up to 1000 tasks, until the banner view is in
        // the lane; idling in bigger steps could let it fly past and be removed before the click.
        for (int i = 0; i < 1000 && lane.findViewById(R.id.chuansong) == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // catch the banner while it flies by
        }
        // Throws NullPointerException if the banner did not appear within the limits above.
        lane.findViewById(R.id.chuansong).performClick();
    }
}
