/*
 * Enters room 20002 as 10001 and taps the shown follow button. It then checks the backend's follow
 * set and the chat notice, that the button hides, and that the host gets a message with the 266
 * prefix.
 */
package com.calrovel.live.roomaction;

import android.view.View;

import com.calrovel.live.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Following the host with the room's follow button. */
public class FollowHostTest extends RoomActionTestBase {

    @Test
    public void followingTheHostTellsTheRoom() throws Exception {
        loginAs("13800000001");
        enterRoom("20002");
        View follow = chat.getView().findViewById(R.id.btnFollow);
        assertTrue(follow.isShown());
        follow.performClick();
        waitFor(() -> backend.user(10001).follows.contains(20002));
        waitFor(() -> texts(chat.getView()).contains("关注了主播"));
        assertEquals(View.GONE, follow.getVisibility());
        assertTrue(hostMessage("266 ").contains("关注了主播"));
    }
}
