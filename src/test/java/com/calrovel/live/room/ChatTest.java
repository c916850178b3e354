/*
 * Tests room chat as seen by the host's message stream. A level-1 viewer runs into the repeat,
 * length, whisper and mute limits, while a VIP whispers and then hits the IM layer's silence and
 * sensitive-word refusals. say() types through the bottom menu. sent() waits for a host line with
 * the given text and decodes it in two steps, first to ChatLineModel and then its msg string to
 * MsgModel, so the test can check the addressing fields.
 */
package com.calrovel.live.room;

import android.support.v4.app.DialogFragment;

import com.calrovel.live.R;
import com.calrovel.live.model.ChatLineModel;
import com.calrovel.live.model.MsgModel;
import com.calrovel.live.utils.JsonUtil;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Room chat from the bottom menu. */
public class ChatTest extends RoomTestBase {

    @Test
    public void aLowLevelViewerChatsWithinTheLimits() throws Exception {
        backend.user(10001).exp = 0; // level 1, no VIP
        loginAs("13800000001");
        enterRoom("20001");
        say(R.id.btnMsg, "大家好");
        assertEquals("大家好", sent("大家好").normal_Msg);
        waitFor(() -> texts(chat.getView()).contains("大家好"));
        // A 0 opener follows a call that has already opened the input.
        say(0, "大家好");
        assertTrue(ShadowToast.showedToast("请不要重复发言"));
        // The text is 21 characters long, one more than the 20 the toast names.
        say(0, "一二三四五六七八九十一二三四五六七八九十一");
        assertTrue(ShadowToast.showedToast("发言不能超过20个字"));

        chat.getView().findViewById(R.id.layout_head).performClick(); // the host's card: talk to her
        runFor(100);
        DialogFragment card = (DialogFragment) chat.getFragmentManager().findFragmentByTag("dialog");
        waitFor(() -> card.getView() != null && texts(card.getView()).contains("小美"));
        // The card's button addresses the next line to the host.
        card.getView().findViewById(R.id.btnHomePage).performClick();
        say(0, "主播晚上好");
        MsgModel at = sent("主播晚上好");
        // whisperToId is the host's id and atString is her name. whisper_cmd is 0 here, compared
        // with 1 for the VIP whisper below.
        assertEquals("20001|小美|0", at.whisperToId + "|" + at.atString + "|" + at.whisper_cmd);

        chat.bottomMenuFragment.getView().findViewById(R.id.btnEdit).performClick();
        say(R.id.btnRoom, "悄悄话");
        assertTrue(ShadowToast.showedToast("贵族才能发送悄悄话，快去开通吧"));

        // A 274 command mutes user 10001 through isNoSpeek 1. Its msg field is itself a JSON
        // string, which is why the inner quotes are escaped twice.
        command("20001", 274, "{\"userAction\":274,\"msg\":\"{\\\"uid\\\":\\\"10001\\\",\\\"isNoSpeek\\\":1}\"}");
        say(R.id.btnMsg, "还在吗");
        assertTrue(ShadowToast.showedToast("您已经被禁言了."));
        runFor(300);
        // The pause gives any stray send time to reach the host before the test checks that the
        // muted line never arrived.
        assertTrue(hostMessages.toString(), !hostMessages.toString().contains("还在吗"));
    }

    @Test
    public void aVipWhispersToTheHostAndTheImRefusals() throws Exception {
        loginAs("13800000002");
        enterRoom("20001");
        chat.bottomMenuFragment.getView().findViewById(R.id.btnEdit).performClick();
        say(R.id.btnRoom, "悄悄话");
        MsgModel whisper = sent("悄悄话");
        assertEquals("1|20001", whisper.whisper_cmd + "|" + whisper.whisperToId);

        // The IM group silences user 10002 for 600 seconds, and the app must show the IM refusal.
        // Setting the silence back to 0 lets the next send get through.
        TIMGroupManager.getInstanceById("20001").modifyGroupMemberInfoSetSilence("20001", "10002", 600, null);
        say(R.id.btnMsg, "嗨");
        waitFor(() -> ShadowToast.showedToast("您已被禁言"));
        TIMGroupManager.getInstanceById("20001").modifyGroupMemberInfoSetSilence("20001", "10002", 0, null);
        // The sensitive word list applies only to this send. The finally block clears it so other
        // tests are unaffected.
        TIMManager.setSensitiveWords("违禁词");
        try {
            say(0, "这是违禁词");
            waitFor(() -> ShadowToast.showedToast("消息含有敏感词，发送失败"));
        } finally {
            TIMManager.setSensitiveWords();
        }
    }

    private void say(int opener, String text) throws Exception {
        send(chat.bottomMenuFragment.getView(), opener, text);
    }

    /** The chat line the host received with the given text. */
    private MsgModel sent(String text) throws Exception {
        String line = null;
        waitFor(() -> hostMessages.toString().contains("\"normal_Msg\":\"" + text + "\""));
        // The loop keeps the last matching line, so a text sent more than once yields its latest
        // copy.
        for (String m : hostMessages) {
            if (m.contains("\"normal_Msg\":\"" + text + "\"")) {
                line = m;
            }
        }
        // The host line is a ChatLineModel whose msg field is a JSON string. That string is
        // decoded again into the MsgModel.
        return JsonUtil.getInstance().fromJson(JsonUtil.getInstance().fromJson(line, ChatLineModel.class).msg, MsgModel.class);
    }
}
