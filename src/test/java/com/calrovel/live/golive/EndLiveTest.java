/*
 * Host 10002 goes live, receives two entering viewers and a red-envelope purchase, then ends the
 * broadcast. The end-of-broadcast summary must match the backend. Viewers join by sending the 261
 * room command from other signed-in users. The red-envelope request goes straight through
 * HttpAction with 10001's backend token, and the test waits for its callback before closing.
 */
package com.calrovel.live.golive;

import android.view.View;

import com.calrovel.live.R;
import com.calrovel.live.activity.NewRoomActivity;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.telmevik.web.handle.HttpBusinessCallback;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The host ends the broadcast and sees the server's summary. */
public class EndLiveTest extends GoLiveBase {

    @Test
    public void closingShowsDurationTodaysTotalCoinsAndWatchers() throws Exception {
        NewRoomActivity room = openRoom();
        startLive(room, "夜聊");
        // %s fills the user id and the nickname of the entering user, in that order.
        String entered = "{\"userAction\":261,\"userId\":\"%s\",\"nickName\":\"%s\",\"msg\":\"{}\"}";
        roomCommand("10001", "10002", 261, String.format(entered, "10001", "测试用户"));
        // Two different users entering gives an expected watcher count of 2.
        roomCommand("20001", "10002", 261, String.format(entered, "20001", "小美"));
        final boolean[] sent = new boolean[1];
        HttpAction.getInstance().grabRedEnvelope(AppConfig.buyGrabUrl, "10002", true, "10001", backend.user(10001).token, "4", "2",
                new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        sent[0] = true;
                    }
                });
        // The callback sets a one-element array because a lambda or anonymous class can only write
        // to an effectively final local through an array slot.
        waitFor(() -> sent[0]);
        // This gives the room time to process pending messages before the close tap, so the
        // summary reflects them.
        runFor(200);

        room.findViewById(R.id.ivClose).performClick();
        dialogWith("请问您要结束直播吗").findViewById(R.id.custom_confirm).performClick();
        waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("EndLiveFragment") != null
                && room.getSupportFragmentManager().findFragmentByTag("EndLiveFragment").getView() != null);
        View summary = room.getSupportFragmentManager().findFragmentByTag("EndLiveFragment").getView();
        // The pattern checks only the mm:ss format of the elapsed time, since the exact time
        // depends on how long the test ran.
        assertTrue(text(summary, R.id.strLiveTime).matches("直播时长:\\d\\d:\\d\\d"));
        assertTrue(text(summary, R.id.strCountTime).matches("今日累计:\\d\\d:\\d\\d:\\d\\d"));
        assertEquals("2", text(summary, R.id.watchPeople));
        assertEquals("520", text(summary, R.id.todayCoins));
        assertEquals("520", text(summary, R.id.inComeCoins));
        assertEquals("200000", text(summary, R.id.strCoins));
        // Confirming the end also marks the room as no longer live on the server.
        assertFalse(backend.room(10002).live);

        summary.findViewById(R.id.btnConfirm).performClick();
        assertTrue(room.isFinishing());
    }
}
