/*
 * Tests the legacy room activity, opened as a push notification would open it. The tests cover
 * watching and leaving, the daily tasks dialog, chat, danmaku and world broadcast, a rocket bought
 * from the hot rank dialog, and switching rooms from a transfer danmaku. Entry and exit are
 * checked on the server through room membership and in the host's message stream through the 261
 * and 262 lines. Private fields are read with the reflective field helper where the activity
 * exposes no getter.
 */
package com.calrovel.live.room;

import android.view.KeyEvent;
import android.view.View;

import com.calrovel.live.R;
import com.calrovel.live.activity.ChatRoomActivity;
import com.calrovel.live.application.App;
import com.calrovel.live.view.danmu.DanmuBase.DanmakuChannel;
import com.google.gson.JsonObject;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.rtmp.TXLivePlayer;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The legacy room (ChatRoomActivity), opened from a push notification as MyReceiver posts it. */
public class LegacyRoomTest extends RoomTestBase {

    @Test
    public void aPushedRoomIsWatchedAndLeft() throws Exception {
        ChatRoomActivity legacy = openPushed("13800000001", "20001");
        waitFor(() -> legacy.linkFragment.getView() != null && texts(legacy.linkFragment.getView()).contains("小美|1521人观看中"));
        assertTrue(texts(legacy.linkFragment.getView()).contains("ID:20001|8.80万"));
        // The player's stream URL is read reflectively and must combine the host id with the
        // room's current rid.
        TXLivePlayer player = field(legacy, "livePlayer");
        assertEquals(backend.baseUrl() + "/live/20001_" + backend.room(20001).rid + ".flv", field(player, "url"));
        assertTrue(message(hostMessages, "261 ").contains("进入了直播间"));
        assertTrue(backend.room(20001).members.contains(10001));
        legacy.findViewById(R.id.btnLock).performClick(); // page 0, the bare video: no go-live panel for a viewer
        runFor(100);
        assertEquals(View.GONE, legacy.findViewById(R.id.startPanel).getVisibility());

        // The back key is the leave path. The server drops the viewer from the room, the host gets
        // the 262 leave line, and the activity finishes.
        legacy.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> !backend.room(20001).members.contains(10001));
        assertTrue(message(hostMessages, "262 ").contains("离开了"));
        assertTrue(legacy.isFinishing());
    }

    /** The room's daily tasks dialog closes, though this room sets it no task listener. */
    @Test
    public void theDailyTasksDialogCloses() throws Exception {
        ChatRoomActivity legacy = openPushed("13800000001", "20001");
        waitFor(() -> legacy.linkFragment.getView() != null && texts(legacy.linkFragment.getView()).contains("小美"));
        legacy.linkFragment.getView().findViewById(R.id.dailtBtn).performClick();
        dialogWith("观看30分钟").findViewById(R.id.btnClose).performClick();
        runFor(200);
        // After the close button, shownDialog no longer finds a dialog with the tasks text.
        assertNull(shownDialog("观看30分钟"));
    }

    @Test
    public void theLegacyRoomChatsSellsPropsAndShowsNotices() throws Exception {
        backend.user(10001).exp = 0; // level 1
        ChatRoomActivity legacy = openPushed("13800000001", "20001");
        waitFor(() -> legacy.linkFragment.getView() != null && texts(legacy.linkFragment.getView()).contains("小美"));
        View panel = legacy.linkFragment.getView();
        // Sending starts only after the panel's entenModel field has been filled in.
        waitFor(() -> field(legacy.linkFragment, "entenModel") != null);
        send(panel, R.id.btnMsg, "大家好");
        // Ordinary chat goes to the host as a 260 action JSON line.
        assertTrue(message(hostMessages, "{\"userAction\":260").contains("\"normal_Msg\":\"大家好\""));
        send(panel, R.id.btnMsg, "大家好");
        // This room's limit is a level-3 minimum for repeating, and the viewer is level 1.
        assertTrue(ShadowToast.showedToast("3级以下不能重复发言"));

        send(panel, R.id.btnMessage, "弹幕来了"); // paid with a 小喇叭 from the backpack
        assertTrue(message(hostMessages, "258 ").contains("弹幕来了"));
        send(panel, R.id.btnWorld, "全站广播");
        // The broadcast costs 100 coins, taking the balance from 5000 to 4900. Both the server
        // balance and the locally cached coin must show the new value.
        waitFor(() -> backend.coins(10001) == 4900 && "4900".equals(App.currentUser.coin));
        DanmakuChannel danmu = legacy.findViewById(R.id.danmu);
        waitFor(() -> danmu.entity != null && danmu.entity.msg.equals("全站广播"));
    }

    /** The hot rank label opens its dialog; a rocket (10000 coins) puts the room on top of the hot list. */
    @Test
    public void aRocketFromTheHotRankDialogTopsTheHotList() throws Exception {
        // A balance of 20000 less the 10000 rocket leaves the 10000 awaited below.
        backend.user(10001).coin = 20000;
        backend.room(20001).gain = 100000;
        // With gains of 100000 and 50 for the other two rooms, room 20003 starts third, with 0
        // vitality.
        backend.room(20002).gain = 50;
        ChatRoomActivity legacy = openPushed("13800000001", "20003");
        waitFor(() -> legacy.linkFragment.getView() != null && texts(legacy.linkFragment.getView()).contains("热3 "));
        legacy.linkFragment.getView().findViewById(R.id.hotRank).performClick();
        View hot = dialogWith("活力值：0");
        // The dialog lists the rank, the gain of 50 above it and the end-of-list line.
        assertTrue(texts(hot).contains("热3|") && texts(hot).contains("|50|") && texts(hot).contains("已经到底了"));
        hot.findViewById(R.id.btnSend).performClick();
        dialogWith("要送出火箭吗？").findViewById(R.id.comm_confirm).performClick();
        waitFor(() -> backend.coins(10001) == 10000);
        assertTrue(message(hostMessages, "257 ").contains("\"name\":\"火箭\""));

        legacy.linkFragment.getView().findViewById(R.id.hotRank).performClick();
        View top = dialogWith("小火箭置顶倒计时");
        // After the rocket the room is ranked first, and the dialog switches to the rocket
        // countdown.
        assertTrue(texts(top).contains("热1"));
        // The pattern matches 500 to 599 S, which means the countdown of the rocket's 600 seconds
        // has started but less than 100 seconds have passed.
        waitFor(() -> texts(top).matches(".*\\|5\\d\\dS\\|.*")); // counts down the rocket's 600 s
    }

    @Test
    public void aTransferDanmakuOpensItsRoomWhichKeepsItsChat() throws Exception {
        ChatRoomActivity first = openPushed("13800000001", "20001");
        waitFor(() -> first.linkFragment.getView() != null && texts(first.linkFragment.getView()).contains("小美"));
        // The first room's host messages are kept aside, because its leave line is checked on this
        // list after the switch.
        List<String> firstHost = hostMessages;
        hostOnline("20003");
        tapTransferDanmaku(first.linkFragment.getView());
        assertTrue(texts(dialog()).contains("是否退出当前直播间"));
        dialog().findViewById(R.id.comm_confirm).performClick();
        // The second room is opened from the intent the first room started when the transfer was
        // confirmed.
        ChatRoomActivity second = open(ChatRoomActivity.class, started(first));
        // opened is the reflective list of controllers for the activities the test opened. Only
        // the first room's controller is torn down.
        for (ActivityController<?> c : this.<List<ActivityController<?>>>field(this, "opened")) {
            if (c.get() == first) {
                c.pause().stop().destroy(); // the old room goes once the new one shows
            }
        }
        // Destroying the first room must send its host the 262 leave line.
        assertTrue(message(firstHost, "262 ").contains("离开了"));
        waitFor(() -> second.linkFragment.getView() != null && texts(second.linkFragment.getView()).contains("新人小鹿"));
        assertTrue(message(hostMessages, "261 ").contains("进入了直播间"));
        // Each line is sent through the new room's IM group and awaited before the next one, so
        // both lines must reach the second room's chat.
        for (String line : new String[]{"欢迎", "常来"}) { // the host chats: both lines arrive
            JsonObject msg = new JsonObject();
            // The four addressing fields are left empty so the lines arrive as plain chat.
            for (String key : new String[]{"whisper_cmd", "whisperToId", "sendToName", "atString"}) {
                msg.addProperty(key, "");
            }
            msg.addProperty("normal_Msg", line);
            JsonObject chatLine = new JsonObject();
            // A 260 action from the host's own id, carrying the inner msg JSON as a string.
            chatLine.addProperty("userAction", 260);
            chatLine.addProperty("userId", "20003");
            chatLine.addProperty("nickName", "新人小鹿");
            chatLine.addProperty("msg", msg.toString());
            TIMTextElem text = new TIMTextElem();
            text.setText(chatLine.toString());
            TIMMessage message = new TIMMessage();
            message.addElement(text);
            TIMManager.getInstanceById("20003").getConversation(TIMConversationType.Group, "20003").sendMessage(message, null);
            waitFor(() -> texts(second.linkFragment.getView()).contains(line));
        }
    }
}
