/*
 * Signs in as uid 10001, enters room 20001 and sends room commands from the host's IM session,
 * then checks what the viewer sees after each one: admin mute and ban dialogs appear only for the
 * viewer's own uid, a room mute blocks sending, VIP entrance animations start at level 3, and a
 * blacklist closes the room.
 */
package com.calrovel.live.roomaction;

import android.widget.EditText;
import android.widget.TextView;

import com.calrovel.live.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The commands a viewer's room receives from the server's tools and other viewers (267, 268, 270, 274). */
public class ModerationTest extends RoomActionTestBase {

    @Test
    public void adminCommandsActOnTheirTargetOnly() throws Exception {
        loginAs("13800000001");
        enterRoom("20001");
        // This command targets 10002, so the viewer's own uid 10001 must not raise the dialog.
        command("20001", 270, action("10002", "禁言"));
        assertNull(shownDialog("禁言")); // someone else's
        command("20001", 270, action("10001", "禁言"));
        dialogWith("您已经被超管禁言：10分钟! 如有问题请联系官方客服.").findViewById(R.id.comm_confirm).performClick();
        command("20001", 270, action("10001", "封号"));
        dialogWith("您的账号因违规被管理员封停! 如有问题请联系官方客服.").findViewById(R.id.comm_cancel).performClick();

        // The msg value is itself JSON text, so its quotes are escaped twice; isNoSpeek 1 mutes
        // this viewer in the room.
        command("20001", 274, "{\"userAction\":274,\"msg\":\"{\\\"uid\\\":\\\"10001\\\",\\\"isNoSpeek\\\":1}\"}");
        chat.bottomMenuFragment.getView().findViewById(R.id.btnMsg).performClick();
        ((EditText) chat.bottomMenuFragment.getView().findViewById(R.id.edit)).setText("大家好");
        chat.bottomMenuFragment.getView().findViewById(R.id.btnSend).performClick();
        assertTrue(ShadowToast.showedToast("您已经被禁言了."));
        // The refused line must never reach the host's IM session.
        assertFalse(hostMessages.toString().contains("大家好"));

        TextView entrance = chat.getChildFragmentManager().findFragmentById(R.id.svagFragment).getView().findViewById(R.id.svga_player_name);
        command("20001", 268, entered("测试骑士", "1"));
        assertFalse(entrance.isShown()); // below VIP 3 no animation
        command("20001", 268, entered("认证用户", "3"));
        waitFor(() -> entrance.isShown() && entrance.getText().toString().equals("认证用户 驾临直播间"));

        // The msg carries only the blacklisted uid; the viewer's room must finish and the backend
        // must drop the uid from the members.
        command("20001", 267, "{\"userAction\":267,\"msg\":\"10001\"}");
        assertTrue(ShadowToast.showedToast("您已经被该房间列入黑名单了"));
        waitFor(() -> room.isFinishing() && !backend.room(20001).members.contains(10001));
        hostMessage("262 ");
    }

    /** A 268 command: a VIP viewer came in. */
    private static String entered(String name, String vip) {
        // For example, entered("x", "3") yields
        // {"userAction":268,"nickName":"x","vipLevel":"3","msg":"{\"vipLevel\":\"3\"}"}, with
        // vipLevel both at the top level and inside msg.
        return "{\"userAction\":268,\"nickName\":\"" + name + "\",\"vipLevel\":\"" + vip + "\",\"msg\":\"{\\\"vipLevel\\\":\\\"" + vip + "\\\"}\"}";
    }

    /** A 270 command: the admin's action on uid, site-wide for ten minutes. */
    private static String action(String uid, String action) {
        return "{\"userAction\":270,\"userId\":\"" + uid + "\",\"msg\":\"" + action + "\",\"nickName\":\"是全局\",\"headPic\":\"600\"}";
    }
}
