/*
 * Sends the push library's notification-received broadcast to the app with a room as its extra
 * JSON. It then checks that one notification was posted with the pushed text, and that its
 * PendingIntent opens ChatRoomActivity for that room. The room's host and stream URLs go in as
 * nested JSON strings inside the extra, and the assertions read them back as LiveModel fields.
 */
package com.calrovel.live.home;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calrovel.live.activity.ChatRoomActivity;
import com.calrovel.live.model.LiveModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push (the broadcast reaching MyReceiver as the manifest registers it) posts a notification whose tap opens the
 * pushed room; the room itself is covered by room/LegacyRoomTest.
 */
public class PushTest extends HomeTestBase {

    @Test
    public void pushedRoomNotificationOpensTheRoom() throws Exception {
        // "host" and "steamurl" are stored as strings holding JSON, not as nested objects.
        JSONObject room = new JSONObject()
                .put("title", "晚间聊天").put("avRoomId", "20001").put("chatRoomId", "20001").put("room_password", "0").put("pre", "0")
                .put("host", new JSONObject().put("uid", "20001").put("username", "小美").put("avatar", backend.baseUrl() + "/img/a20001.png").toString())
                .put("steamurl", new JSONArray().put(backend.baseUrl() + "/live/20001_1.flv").toString());
        Context app = RuntimeEnvironment.getApplication();
        // The category is the app's package name and the notification id is 7. The title the
        // receiver shows comes from the content-title extra.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7)
                .putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "小美开播啦")
                .putExtra(JPushInterface.EXTRA_EXTRA, room.toString()));
        // Lets the receiver handle the broadcast and post its notification.
        runFor(100);

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("小美开播啦", shadowOf(shown.get(0)).getContentText());
        // The saved intent is the one the notification opens when tapped.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(ChatRoomActivity.class.getName(), tap.getComponent().getClassName());
        LiveModel pushed = (LiveModel) tap.getSerializableExtra("chatRoomMsg");
        assertEquals("20001", pushed.getAvRoomId());
        assertEquals("小美", pushed.getHost().getUsername());
        // The pushed room is sent as a swipe list with just that room.
        assertEquals(1, ((List<?>) tap.getSerializableExtra("roomList")).size());
    }
}
