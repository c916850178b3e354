package com.calrovel.live.roomaction;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.calrovel.live.R;
import com.calrovel.live.activity.ChatRoomActivity;
import com.calrovel.live.jpush.MyReceiver;
import com.calrovel.live.room.RoomTestBase;
import com.calrovel.live.utils.JsonUtil;

import org.junit.Test;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** [R5, R6] Gifts and following in the legacy room, opened from a push notification. */
public class LegacyRoomActionsTest extends RoomTestBase {

    @Test
    public void legacyRoomSendsGiftsAndFollows() throws Exception {
        loginAs("13800000001");
        hostOnline("20002");
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        push.putExtra(JPushInterface.EXTRA_EXTRA, JsonUtil.getInstance().toJson(liveModel("20002")));
        new MyReceiver().onReceive(tabs, push);
        Notification notification = shadowOf((NotificationManager) tabs.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(4);
        ChatRoomActivity legacy = open(ChatRoomActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
        waitFor(() -> legacy.linkFragment.getView() != null && legacy.linkFragment.getView().findViewById(R.id.btnFollow).isShown());
        View room = legacy.linkFragment.getView();

        room.findViewById(R.id.btnGift).performClick();
        runFor(300);
        assertTrue(texts(room).contains("送给 阿杰"));
        GridView grid = (GridView) ((ViewPager) room.findViewById(R.id.viewpager)).getChildAt(0);
        grid.performItemClick(grid.getChildAt(1), 1, 1); // 么么哒, 10 coins
        runFor(100);
        room.findViewById(R.id.btnSendGift).performClick();
        waitFor(() -> backend.coins(10001) == 4990 && texts(room).contains("4990金币"));
        assertTrue(hostMessage("257 ").contains("\"name\":\"么么哒\""));

        room.findViewById(R.id.giftViewOnClick).performClick();
        room.findViewById(R.id.btnFollow).performClick();
        waitFor(() -> backend.user(10001).follows.contains(20002) && texts(room).contains("关注了主播"));
        assertTrue(hostMessage("266 ").contains("关注了主播"));
    }
}
