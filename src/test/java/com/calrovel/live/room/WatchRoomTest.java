/*
 * Follows one viewer through room 20001. Entering shows the host header, coins and audience,
 * starts the player on the room's stream and joins the socket. A second viewer's HTTP entry must
 * reach the member list through the socket. The back key then reports the exit and finishes the
 * activity. The text and member helpers read the chat fragment's views and its private member
 * list.
 */
package com.calrovel.live.room;

import android.view.KeyEvent;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.model.MamberModel;
import com.calrovel.live.utils.SocketIOUtils;
import com.telmevik.web.handle.HttpBusinessCallback;
import com.tencent.rtmp.TXLivePlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Watching a room. */
public class WatchRoomTest extends RoomTestBase {

    @Test
    public void watchingShowsTheRoomAndLeavingReportsTheExit() throws Exception {
        // Zeroed so the later wait can tell that the room set a fresh time.
        App.lastTime = 0;
        loginAs("13800000001");
        enterRoom("20001");
        assertEquals("小美", text(R.id.adminUserName));
        assertEquals("ID:20001", text(R.id.showHostId));
        assertEquals("8.80万", text(R.id.strMyCoins));
        TXLivePlayer player = field(field(room, "roomPresenter"), "mainPlayer");
        assertEquals(backend.baseUrl() + "/live/20001_" + backend.room(20001).rid + ".flv", field(player, "url"));
        assertTrue(player.isPlaying());
        assertFalse(ShadowToast.showedToast("主播拒绝了您的连麦请求"));
        assertTrue(message(hostMessages, "261 ").contains("进入了直播间"));
        // The member list and the count arrive by socket after entering, so they are waited for
        // rather than asserted at once.
        waitFor(() -> member("10001") && text(R.id.watchNum).equals("1521人在看"));
        assertTrue(SocketIOUtils.getInstance().isConnected());

        // another viewer comes in: the socket pushes the new list
        HttpAction.getInstance().getRoomState(AppConfig.enterRoomUrl, "20001", "10002", backend.user(10002).token, new HttpBusinessCallback());
        waitFor(() -> member("10002"));
        waitFor(() -> App.lastTime > 0);

        // The back key goes through onKeyDown so the room's own exit path sends the leave message
        // and finishes.
        room.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> !backend.room(20001).members.contains(10001));
        assertTrue(message(hostMessages, "262 ").contains("离开了"));
        assertTrue(room.isFinishing());
    }

    private String text(int id) {
        return ((TextView) chat.getView().findViewById(id)).getText().toString();
    }

    private boolean member(String uid) throws Exception {
        // A linear scan of the fragment's private list by uid; false when the list is empty or
        // lacks the uid.
        List<MamberModel> members = field(chat, "members");
        for (MamberModel m : members) {
            if (uid.equals(m.getUid())) {
                return true;
            }
        }
        return false;
    }
}
