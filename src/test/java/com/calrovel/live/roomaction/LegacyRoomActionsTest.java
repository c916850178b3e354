/*
 * Opens the legacy ChatRoomActivity through openPushed and works in its link fragment. Picking the
 * second grid gift must charge 10 coins, message the host and show the flying banner. Following
 * must then update the backend and the chat. The local named room is the fragment's view, not an
 * activity.
 */
package com.calrovel.live.roomaction;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.calrovel.live.R;
import com.calrovel.live.activity.ChatRoomActivity;
import com.calrovel.live.room.RoomTestBase;

import org.junit.Test;


import static org.junit.Assert.assertTrue;

/** Gifts (with their flying banner) and following in the legacy room, opened from a push notification. */
public class LegacyRoomActionsTest extends RoomTestBase {

    @Test
    public void legacyRoomSendsGiftsAndFollows() throws Exception {
        ChatRoomActivity legacy = openPushed("13800000001", "20002");
        waitFor(() -> legacy.linkFragment.getView() != null && legacy.linkFragment.getView().findViewById(R.id.btnFollow).isShown());
        View room = legacy.linkFragment.getView();

        room.findViewById(R.id.btnGift).performClick();
        runFor(300);
        assertTrue(texts(room).contains("送给 阿杰"));
        // The first page of the gift pager; position 1 is the gift picked.
        GridView grid = (GridView) ((ViewPager) room.findViewById(R.id.viewpager)).getChildAt(0);
        grid.performItemClick(grid.getChildAt(1), 1, 1); // 么么哒, 10 coins
        runFor(100);
        room.findViewById(R.id.btnSendGift).performClick();
        // 5000 - 10 = 4990, on the server and on the panel's label.
        waitFor(() -> backend.coins(10001) == 4990 && texts(room).contains("4990金币"));
        assertTrue(hostMessage("257 ").contains("\"name\":\"么么哒\""));
        waitFor(() -> room.findViewById(R.id.ly_gift_view_s).isShown() && texts(room.findViewById(R.id.ly_gift_view_s)).contains("测试用户|送出 么么哒")); // the flying banner

        room.findViewById(R.id.giftViewOnClick).performClick();
        room.findViewById(R.id.btnFollow).performClick();
        waitFor(() -> backend.user(10001).follows.contains(20002) && texts(room).contains("关注了主播"));
        assertTrue(hostMessage("266 ").contains("关注了主播"));
    }
}
