/*
 * Checks both sides of a noble viewer's entrance. The entrance fragment inside the chat fragment
 * shows the viewer's name line and the animation player, and the host receives a 268 message that
 * carries the same name.
 */
package com.calrovel.live.rank;

import android.view.View;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.roomaction.RoomActionTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A noble viewer's entrance animation in the room. The other VIP gates are shown where their jobs are tested: whisper
 * (room/ChatTest, roomaction/UserCardTest), link mic (roomaction/LinkMicTest), noble and lucky gifts
 * (roomaction/GiftTest), private rooms (golive/GoLiveGateTest).
 */
public class VipEntranceTest extends RoomActionTestBase {

    @Test
    public void aNobleViewerEntersWithTheAnimationAndTellsTheRoom() throws Exception {
        loginAs("13800000002"); // VIP 3
        enterRoom("20001");
        View entrance = chat.getChildFragmentManager().findFragmentById(R.id.svagFragment).getView();
        TextView name = entrance.findViewById(R.id.svga_player_name);
        // The name view is shown only once the animation starts, so asserting on its text before
        // this wait could fail.
        waitFor(() -> name.isShown());
        assertEquals("认证用户 驾临直播间", name.getText().toString());
        assertTrue(entrance.findViewById(R.id.svga_player_view).isShown());
        assertTrue(hostMessage("268 ").contains("认证用户"));
    }
}
