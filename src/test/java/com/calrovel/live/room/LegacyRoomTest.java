package com.calrovel.live.room;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.calrovel.live.R;
import com.calrovel.live.activity.ChatRoomActivity;
import com.calrovel.live.application.App;
import com.calrovel.live.jpush.MyReceiver;
import com.calrovel.live.utils.JsonUtil;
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

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The legacy room (ChatRoomActivity), opened from a push notification as MyReceiver posts it. */
public class LegacyRoomTest extends RoomTestBase {

    /** [R1] */
    @Test
    public void aPushedRoomIsWatchedAndLeft() throws Exception {
        ChatRoomActivity legacy = openPushed("20001");
        waitFor(() -> legacy.linkFragment.getView() != null && texts(legacy.linkFragment.getView()).contains("小美|1521人观看中"));
        assertTrue(texts(legacy.linkFragment.getView()).contains("ID:20001|8.80万"));
        TXLivePlayer player = field(legacy, "livePlayer");
        assertEquals(backend.baseUrl() + "/live/20001_" + backend.room(20001).rid + ".flv", field(player, "url"));
        assertTrue(message(hostMessages, "261 ").contains("进入了直播间"));
        assertTrue(backend.room(20001).members.contains(10001));

        legacy.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> !backend.room(20001).members.contains(10001));
        assertTrue(message(hostMessages, "262 ").contains("离开了"));
        assertTrue(legacy.isFinishing());
    }

    /** [R3, R4, R12] */
    @Test
    public void theLegacyRoomChatsSellsPropsAndShowsNotices() throws Exception {
        backend.user(10001).exp = 0; // level 1
        ChatRoomActivity legacy = openPushed("20001");
        waitFor(() -> legacy.linkFragment.getView() != null && texts(legacy.linkFragment.getView()).contains("小美"));
        View panel = legacy.linkFragment.getView();
        waitFor(() -> field(legacy.linkFragment, "entenModel") != null);
        send(panel, R.id.btnMsg, "大家好");
        assertTrue(message(hostMessages, "{\"userAction\":260").contains("\"normal_Msg\":\"大家好\""));
        send(panel, R.id.btnMsg, "大家好");
        assertTrue(ShadowToast.showedToast("3级以下不能重复发言"));

        send(panel, R.id.btnMessage, "弹幕来了"); // paid with a 小喇叭 from the backpack
        assertTrue(message(hostMessages, "258 ").contains("弹幕来了"));
        send(panel, R.id.btnWorld, "全站广播");
        waitFor(() -> backend.coins(10001) == 4900 && "4900".equals(App.currentUser.coin));
        deliverNotices();
        DanmakuChannel danmu = legacy.findViewById(R.id.danmu);
        waitFor(() -> danmu.entity != null && danmu.entity.msg.equals("全站广播"));
    }

    /** [R2] */
    @Test
    public void aTransferDanmakuOpensItsRoomWhichKeepsItsChat() throws Exception {
        ChatRoomActivity first = openPushed("20001");
        waitFor(() -> first.linkFragment.getView() != null && texts(first.linkFragment.getView()).contains("小美"));
        List<String> firstHost = hostMessages;
        hostOnline("20003");
        tapTransferDanmaku(first.linkFragment.getView());
        assertTrue(texts(dialog()).contains("是否退出当前直播间"));
        dialog().findViewById(R.id.comm_confirm).performClick();
        ChatRoomActivity second = open(ChatRoomActivity.class, started(first));
        for (ActivityController<?> c : this.<List<ActivityController<?>>>field(this, "opened")) {
            if (c.get() == first) {
                c.pause().stop().destroy(); // the old room goes once the new one shows
            }
        }
        assertTrue(message(firstHost, "262 ").contains("离开了"));
        waitFor(() -> second.linkFragment.getView() != null && texts(second.linkFragment.getView()).contains("新人小鹿"));
        assertTrue(message(hostMessages, "261 ").contains("进入了直播间"));
        for (String line : new String[]{"欢迎", "常来"}) { // the host chats: both lines arrive
            JsonObject msg = new JsonObject();
            for (String key : new String[]{"whisper_cmd", "whisperToId", "sendToName", "atString"}) {
                msg.addProperty(key, "");
            }
            msg.addProperty("normal_Msg", line);
            JsonObject chatLine = new JsonObject();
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

    /** Logs in, gets the server's push about the host's room, and opens it from the notification. */
    private ChatRoomActivity openPushed(String hostUid) throws Exception {
        loginAs("13800000001");
        hostOnline(hostUid);
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        push.putExtra(JPushInterface.EXTRA_EXTRA, JsonUtil.getInstance().toJson(liveModel(hostUid)));
        new MyReceiver().onReceive(tabs, push);
        Notification notification = shadowOf((NotificationManager) tabs.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(4);
        return open(ChatRoomActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
    }
}
