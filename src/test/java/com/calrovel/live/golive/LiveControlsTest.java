/*
 * Operates the host's controls and checks the effect on the fields of the pusher that
 * roomPresenter holds. Commands from another user come in through TIM room messages, and network
 * faults are sent by calling the pusher's listener directly. The first test covers beauty, camera
 * and mirror before and during the broadcast, then a link-mic request. The second checks that a
 * ban warning and a lost connection leave the room live on the server, and that only the 269 close
 * command ends it.
 */
package com.calrovel.live.golive;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.calrovel.live.R;
import com.calrovel.live.activity.NewRoomActivity;
import com.calrovel.live.fragment.EndLiveFragment;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLiveConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host's controls while preparing and live, and the commands and faults that end a broadcast. */
public class LiveControlsTest extends GoLiveBase {

    @Test
    public void beautyCameraMirrorAndLinkMicReachThePusher() throws Exception {
        NewRoomActivity room = openRoom();
        View panel = room.findViewById(R.id.layoutFaceBeauty);
        room.findViewById(R.id.btn_use_beauty).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, room.findViewById(R.id.startPanel).getVisibility());
        ((ViewGroup) ((ViewGroup) ((ViewGroup) panel).getChildAt(0)).getChildAt(0)).getChildAt(2).performClick();
        SeekBar smoothing = (SeekBar) ((ViewGroup) ((ViewGroup) panel).getChildAt(2)).getChildAt(1);
        // The listener is called directly with fromUser set to true, just as a drag to 8 would.
        shadowOf(smoothing).getOnSeekBarChangeListener().onProgressChanged(smoothing, 8, true);
        assertEquals(2, pusher(room, "beautyStyle"));
        assertEquals(8, pusher(room, "beautyLevel"));
        room.findViewById(R.id.view_beauty).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, room.findViewById(R.id.startPanel).getVisibility());
        room.findViewById(R.id.tv_switch_camera).performClick();
        // Switching once from the start panel turns the front camera off. The later tap on
        // btnCamera while live turns it back on.
        assertEquals(false, pusher(room, "frontCamera"));

        startLive(room, "夜聊");
        room.findViewById(R.id.btnBeautyClick).performClick();
        room.findViewById(R.id.btnMirror).performClick();
        assertEquals("你跟观众画面左右相反", ShadowToast.getTextOfLatestToast());
        // The mirror tap turns mirroring off and shows a toast explaining the flipped image.
        assertEquals(false, pusher(room, "mirror"));
        room.findViewById(R.id.btnCamera).performClick();
        assertEquals(true, pusher(room, "frontCamera"));
        room.findViewById(R.id.btnBeautyClick).performClick();
        room.findViewById(R.id.btnBeauty).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        room.findViewById(R.id.view_hide).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        // viewer 10001 asks to link; the host accepts
        TIMManager viewer = TIMManager.getInstanceById("10001");
        viewer.login("10001", "sig", null);
        final List<String> answers = new ArrayList<>();
        // Every text message the viewer receives is collected, so the host's reply can be found by
        // content.
        viewer.addMessageListener(messages -> {
            for (TIMMessage m : messages) answers.add(((TIMTextElem) m.getElement(0)).getText());
            return false;
        });
        TIMTextElem ask = new TIMTextElem();
        ask.setText("{\"userAction\":10001,\"userId\":\"10001\",\"nickName\":\"测试用户\",\"type\":0}");
        TIMMessage request = new TIMMessage();
        request.addElement(ask);
        viewer.getConversation(TIMConversationType.C2C, "10002").sendMessage(request, null);
        // The request dialog is found by the viewer's nickname from the JSON.
        dialogWith("测试用户").findViewById(R.id.acceptMac).performClick();
        waitFor(() -> answers.toString().contains("\"result\":1"));
        assertTrue(room.isPlaying());
    }

    @Test
    public void banAndLostNetworkWarnAndTheCloseCommandEndsTheLive() throws Exception {
        NewRoomActivity room = openRoom();
        startLive(room, "夜聊");
        // %d fills the command number and %s fills the message. The same number goes into both the
        // desc and the JSON.
        String admin = "{\"userAction\":%d,\"userId\":\"10002\",\"nickName\":\"不是全局\",\"headPic\":\"600\",\"msg\":\"%s\"}";
        roomCommand("90001", "10002", 270, String.format(admin, 270, "禁播"));
        dialogWith("您已经被家族长禁播：10分钟!");
        ((ITXLivePushListener) pusher(room, "listener")).onPushEvent(TXLiveConstants.PUSH_ERR_NET_DISCONNECT, new Bundle());
        dialogWith("直播意外结束了！请更换一个稳定的网络环境在尝试开播！");
        // Neither the ban warning nor the network fault tells the server to close the room.
        assertTrue(backend.room(10002).live);

        roomCommand("90001", "10002", 269, String.format(admin, 269, ""));
        dialogWith("直播间已被关闭!请文明直播").findViewById(R.id.comm_confirm).performClick();
        waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("EndLiveFragment") instanceof EndLiveFragment);
        assertFalse(backend.room(10002).live);
        assertFalse((Boolean) pusher(room, "pushing"));
    }
}
