/*
 * Tests moving between rooms in the vertical pager, first by a swipe built from raw touch events.
 * It then taps a transfer banner and redraws so the pager's smooth scroll completes. Each switch
 * is checked three ways: the host name on screen, the join message and backend membership, and the
 * stream URL the room plays. While a link is active, a swipe must first raise a confirmation
 * dialog.
 */
package com.calrovel.live.room;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.model.LiveModel;
import com.calrovel.live.presenter.NewRoomPresenter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Switching rooms: a vertical swipe, and a tap on a site-wide transfer danmaku. */
public class SwitchRoomTest extends RoomTestBase {

    @Test
    public void aSwipeOpensTheNextRoomButAsksFirstWhileLinked() throws Exception {
        loginAs("13800000001");
        enterRoom("20001");
        List<LiveModel> rooms = field(room, "roomList");
        int at = 0;
        // Finds the current room's index in the pager's list; if 20001 is absent, get throws once
        // the index passes the end.
        while (!rooms.get(at).getHost().getUid().equals("20001")) {
            at++;
        }
        // Wraps to the first room when 20001 is last, e.g. index 4 of 5 rooms gives (4 + 1) % 5 =
        // 0.
        String next = rooms.get((at + 1) % rooms.size()).getHost().getUid();
        hostOnline(next);
        // A negative dy drags up, which moves to the next room.
        swipe(-600);
        waitFor(() -> hostName().equals(backend.user(Integer.parseInt(next)).nickname));
        assertTrue(message(hostMessages, "261 ").contains("进入了直播间"));
        waitFor(() -> !backend.room(20001).members.contains(10001) && backend.room(Integer.parseInt(next)).members.contains(10001));
        // The URL is built from the host uid and the room's rid, so a mismatch means the player
        // kept the old room.
        assertEquals(backend.baseUrl() + "/live/" + next + "_" + backend.room(Integer.parseInt(next)).rid + ".flv", room.flvUrl);

        // the host takes the viewer onto the link: a swipe now first asks
        signal(next, "10001", "{\"userAction\":10002,\"userId\":\"" + next + "\",\"type\":0,\"result\":1,\"param\":\"" + next + "\"}");
        NewRoomPresenter presenter = field(room, "roomPresenter");
        waitFor(() -> presenter.isLinking() && ShadowToast.showedToast("开始连麦"));
        // A downward swipe while linked must stop at the warning dialog instead of switching.
        swipe(600);
        assertTrue(texts(dialog()).contains("切换房间会断开连麦！"));
        dialog().findViewById(R.id.comm_confirm).performClick();
        waitFor(() -> !presenter.isLinking());
        assertTrue(message(hostMessages, "278 ").contains(next));
        // After confirming, the link is ended and the room's host is still next.
        assertEquals(next, room.liveModel.getHost().getUid());
    }

    @Test
    public void aTransferDanmakuLeadsToItsRoom() throws Exception {
        loginAs("13800000001");
        enterRoom("20001");
        hostOnline("20003");
        tapTransferDanmaku(chat.getView());
        dialog().findViewById(R.id.comm_confirm).performClick();
        // Without draws the pager's smooth scroll does not advance under Robolectric, so the new
        // room would not become current.
        drawFrames(room, 1000); // the pager scrolls to that room as the screen redraws
        waitFor(() -> hostName().equals("新人小鹿"));
        assertTrue(message(hostMessages, "261 ").contains("进入了直播间"));
        assertEquals(backend.baseUrl() + "/live/20003_" + backend.room(20003).rid + ".flv", room.flvUrl);
    }

    private String hostName() {
        return ((TextView) chat.getView().findViewById(R.id.adminUserName)).getText().toString();
    }

    /** A quick vertical drag from the middle of the room, by dy pixels (up is negative: the next room). */
    private void swipe(int dy) throws Exception {
        View pager = field(room, "viewPager");
        long t = SystemClock.uptimeMillis();
        // Starting at the pager's centre leaves travel in both directions.
        float x = pager.getWidth() / 2f, y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves 10 ms apart cover dy in equal fifths; for dy = -600 each moves 120 px, ending
        // 600 px up at 60 ms, a short quick drag.
        for (int i = 1; i <= 5; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 5f, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Lets the pager settle and the new room load.
        runFor(500);
    }
}
