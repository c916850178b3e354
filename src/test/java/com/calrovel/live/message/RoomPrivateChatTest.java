/*
 * Drives the legacy watch room end to end under Robolectric. Two peers message the logged-in user,
 * who opens the private-chat list from the link fragment's foot bar, opens one conversation in a
 * dialog, sends one message that goes through and one that is refused, then closes both layers.
 * RoomTestBase supplies login, the online host, waiting and reflection helpers, and LoggedInTest
 * supplies peer managers and row lookup. The steps must run in this order because each later check
 * reads state left by the one before, such as the unread dot and the dialog's listener hand-back.
 */
package com.calrovel.live.message;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.activity.ChatRoomActivity;
import com.calrovel.live.room.RoomTestBase;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMTextElem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.calrovel.live.message.LoggedInTest.peer;
import static com.calrovel.live.message.LoggedInTest.say;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The private messages of the legacy room (ChatRoomActivity), opened from its foot bar. */
public class RoomPrivateChatTest extends RoomTestBase {

    @Test
    public void theRoomListsPrivateChatsAndChatsInADialog() throws Exception {
        loginAs("13800000001");
        TIMManager jie = peer("20002", "阿杰");
        say(jie, "10001", "在直播间吗");
        say(peer("20003", "新人小鹿"), "10001", "来捧场");
        hostOnline("20001");
        Intent watch = new Intent(tabs, ChatRoomActivity.class)
                .putExtra("chatRoomMsg", (java.io.Serializable) liveModel("20001")).putExtra("chatAvRoomId", "20001").putExtra("chatInitRoom", 1);
        ChatRoomActivity legacy = Robolectric.buildActivity(ChatRoomActivity.class, watch).setup().visible().get();
        // The unread dot must already be showing, raised by the two incoming messages, before the
        // list is opened.
        waitFor(() -> legacy.linkFragment.getView() != null && legacy.linkFragment.getView().findViewById(R.id.newPot).isShown());

        legacy.linkFragment.getView().findViewById(R.id.btnPrivateChat).performClick();
        runFor(100);
        // Both layers are looked up by fragment tag, so a changed tag in ChatRoomActivity makes
        // these lookups null and the test stops with a NullPointerException rather than a failed
        // assertion.
        Fragment chats = legacy.getSupportFragmentManager().findFragmentByTag("PrivateChatListFragment");
        RecyclerView list = chats.getView().findViewById(R.id.recyclerview);
        waitFor(() -> row(list, "阿杰") != null && row(list, "新人小鹿") != null);
        row(list, "阿杰").performClick();
        runFor(100);
        View dialog = ((DialogFragment) legacy.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        RecyclerView lines = dialog.findViewById(R.id.recyclerview);
        waitFor(() -> row(lines, "在直播间吗") != null);
        assertEquals("阿杰", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        ((EditText) dialog.findViewById(R.id.editPrivateMsg)).setText("在的");
        dialog.findViewById(R.id.btnSend).performClick();
        waitFor(() -> row(lines, "在的") != null);
        // Checks that the message reached the other side, not just the local list: the peer's C2C
        // conversation with 10001 must hold it as its latest message.
        assertEquals("在的", ((TIMTextElem) jie.getConversation(TIMConversationType.C2C, "10001").getLastMsgs(1).get(0).getElement(0)).getText());
        // Sensitive words are global TIMManager state, which is why the finally block resets them
        // so that later tests can send freely.
        TIMManager.setSensitiveWords("违禁词");
        try {
            ((EditText) dialog.findViewById(R.id.editPrivateMsg)).setText("违禁词");
            dialog.findViewById(R.id.btnSend).performClick();
            waitFor(() -> "消息发送失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            TIMManager.setSensitiveWords();
        }

        dialog.findViewById(R.id.btnExit).performClick();
        runFor(100);
        // the closed dialog hears no more; the room has its link-mic listener back
        say(jie, "10001", "还在吗");
        runFor(100);
        // Reads the private field by reflection: once the dialog is closed, the activity itself
        // must again be the link-mic manager's listener.
        assertSame(legacy, field(legacy.linkMicMgr, "linkMicListener"));
        chats.getView().findViewById(R.id.btnBack).performClick();
        runFor(100);
        assertNull(legacy.getSupportFragmentManager().findFragmentByTag("PrivateChatListFragment"));
        assertTrue(!legacy.linkFragment.isPrivateChatShowing);
        // the peer left unread (新人小鹿) keeps the dot
        assertTrue(legacy.linkFragment.getView().findViewById(R.id.newPot).isShown());
    }

    private static View row(RecyclerView list, String text) {
        // Delegates to the shared lookup so that both test classes find rows by their visible text
        // in the same way.
        return LoggedInTest.row(list, text);
    }
}
