package com.calrovel.live.home;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.activity.NewRoomActivity;
import com.calrovel.live.activity.TabMenuActivity;
import com.calrovel.live.fragment.DeblockingFragmentDialog;
import com.calrovel.live.fragment.TabFragment;
import com.calrovel.live.model.LiveModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Entering a room from a Home list: password rooms ask for it, a host's blacklist refuses, others open with the swipe
 * list (without the hot list's ads).
 */
public class EnterRoomTest extends HomeTestBase {

    @Test
    public void passwordBlacklistAndOpenRoomsFromTheNewStarList() throws Exception {
        addLiveRooms(3);
        synchronized (backend.state()) {
            backend.room(40002).password = "1234";
            backend.room(40003).blacklist.put(10001, System.currentTimeMillis());
        }
        TabMenuActivity tabs = openTabs(10001);
        TabFragment star = showHomeTab(tabs, 2);
        waitFor(() -> rows(star) == 4);
        runFor(300);

        // the host of 主播3 blacklisted the user
        row(star.getView(), "主播3").performClick();
        waitFor(() -> dialogsWith(R.id.comm_message).size() == 1);
        Dialog refused = dialogsWith(R.id.comm_message).get(0);
        assertEquals("禁止进入", ((TextView) refused.findViewById(R.id.comm_title)).getText().toString());
        assertEquals("您已经被该房间列入黑名单了!", ((TextView) refused.findViewById(R.id.comm_message)).getText().toString());
        refused.findViewById(R.id.comm_confirm).performClick();
        assertNull(next(tabs));

        // 主播1 opens with the list's unlocked rooms to swipe through
        row(star.getView(), "主播1").performClick();
        assertRoom(started(tabs), "40001", "40003", "40001", "20003");

        // 主播2's room is locked: a wrong password is refused by the server, the right one opens it alone
        row(star.getView(), "主播2").performClick();
        runFor(200);
        DeblockingFragmentDialog lock = (DeblockingFragmentDialog) star.getFragmentManager().findFragmentByTag("dialog");
        EditText password = lock.getView().findViewById(R.id.tv_import_deblocking_psd);
        password.setText("0000");
        lock.getView().findViewById(R.id.btn_affirm_deblocking).performClick();
        waitFor(() -> "房间密码错误".equals(ShadowToast.getTextOfLatestToast()));
        password.setText("1234");
        lock.getView().findViewById(R.id.btn_affirm_deblocking).performClick();
        assertRoom(started(tabs), "40002", "40002");

        // the hot list ends with the server's ad: a room opened there swipes through the unlocked rooms alone
        TabFragment hot = showHomeTab(tabs, 1);
        waitFor(() -> rows(hot) == 1);
        runFor(300);
        hot.getView().findViewById(R.id.remen_top1).performClick();
        assertRoom(started(tabs), "20001", "20001", "20002", "20003", "40001", "40003");
    }

    private static void assertRoom(Intent toRoom, String host, String... swipeHosts) {
        assertEquals(NewRoomActivity.class.getName(), toRoom.getComponent().getClassName());
        assertEquals(host, ((LiveModel) toRoom.getSerializableExtra("chatRoomMsg")).getHost().getUid());
        List<String> hosts = new ArrayList<>();
        for (Object room : toRoom.getParcelableArrayListExtra("roomList")) {
            hosts.add(((LiveModel) room).getHost().getUid());
        }
        assertEquals(java.util.Arrays.asList(swipeHosts), hosts);
    }
}
