/*
 * Exercises the messages tab and the one-to-one chat page as user 10001. Peers' IM sessions are
 * created with peer and send text to 10001 with say before the screens open, and the checks look
 * at the rows shown as well as at the IM and backend records. messagesPage logs in, taps the tab
 * bar's messages button and then one of the page's two tab buttons, and returns the child fragment
 * that is shown. chatWith instead hosts the chat fragment directly, with the same extras the
 * conversation list sends. Popup menus are reached through each fragment's popupWindow field, read
 * by reflection.
 */
package com.calrovel.live.message;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.activity.TabMenuActivity;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.fragment.ChatPrivateFragment;
import com.calrovel.live.fragment.MessageChatFragment;
import com.calrovel.live.model.PrivateChatListModel;
import com.calrovel.live.model.WebTransportModel;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The messages tab: conversations, notices, one-to-one chat, followees. */
public class MessagesTest extends LoggedInTest {

    /** Logs in as user 10001, opens the messages tab and returns the page the given tab button shows. */
    private Fragment messagesPage(int tab) throws Exception {
        login("13800000001");
        TabMenuActivity tabs = Robolectric.buildActivity(TabMenuActivity.class).setup().visible().get();
        // The tab bar's layout_active button switches to the messages page; each runFor(100) lets
        // the fragment transaction settle before the lookup.
        tabs.findViewById(R.id.layout_active).performClick();
        runFor(100);
        ChatPrivateFragment chat = (ChatPrivateFragment) tabs.getSupportFragmentManager().findFragmentByTag("chatPrivateFragment");
        chat.getView().findViewById(tab).performClick();
        runFor(100);
        // tab_1 maps to child fragment 0 and any other id to 1, so only tab_1 and tab_2 are
        // meaningful arguments.
        return chat.getChildFragmentManager().getFragments().get(tab == R.id.tab_1 ? 0 : 1);
    }

    @Test
    public void conversationsListPeersWithUnreadCountsAndLongPressDeletes() throws Exception {
        // Each peer's messages go to 10001 before the page opens, so the list loads them as
        // existing conversations.
        say(peer("20001", "小美"), "10001", "在吗");
        TIMManager jie = peer("20002", "阿杰");
        say(jie, "10001", "你好");
        say(jie, "10001", "今晚开播吗");
        say(peer("10000", "官方客服"), "10001", "欢迎");
        MessageChatFragment page = (MessageChatFragment) messagesPage(R.id.tab_1);
        RecyclerView list = page.getView().findViewById(R.id.lv_message_chat);
        waitFor(() -> row(list, "阿杰") != null && row(list, "小美") != null);
        // the customer service talks under its own header, not as a row
        assertNull(row(list, "欢迎"));
        // 阿杰 sent two messages, neither of them read, so the badge shows 2.
        assertEquals("2", ((TextView) row(list, "阿杰").findViewById(R.id.tv_private_chat_msg_count)).getText().toString());
        assertEquals("在吗", ((TextView) row(list, "小美").findViewById(R.id.tv_private_chat_msg)).getText().toString());
        String today = new SimpleDateFormat("MM-dd", Locale.CHINA).format(new Date());
        // The row's time starts with today's month and day in MM-dd form.
        assertEquals(true, ((TextView) row(list, "小美").findViewById(R.id.tv_private_chat_time)).getText().toString().startsWith(today));

        row(list, "小美").performClick();
        Intent chat = nextStarted(page.getActivity());
        assertEquals("FullScreenChatFragment", chat.getStringExtra("FRAGMENTNAME"));
        // The chat page receives a PrivateChatListModel whose peer is the tapped row's uid.
        assertEquals("20001", ((PrivateChatListModel) chat.getSerializableExtra("chatlist")).peer);
        // The customer-service header is still found by its name and opens the chat with peer
        // 10000.
        row(list, "官方客服").performClick();
        assertEquals("10000", ((PrivateChatListModel) nextStarted(page.getActivity()).getSerializableExtra("chatlist")).peer);

        row(list, "阿杰").performLongClick();
        PopupWindow menu = field(page, "popupWindow");
        menu.getContentView().findViewById(R.id.tv_jubao_user1).performClick();
        // Deleting from the long-press menu removes both the row and the IM conversation with
        // 20002.
        waitFor(() -> row(list, "阿杰") == null);
        for (TIMConversation c : TIMManager.getInstance().getConversationList()) {
            assertEquals(false, "20002".equals(c.getPeer()));
        }
    }

    @Test
    public void officialNoticesListAndOpenTheirPages() throws Exception {
        MessageChatFragment page = (MessageChatFragment) messagesPage(R.id.tab_1);
        RecyclerView list = page.getView().findViewById(R.id.lv_message_chat);
        waitFor(() -> row(list, "系统消息") != null);
        row(list, "系统消息").performClick();
        // host builds the page the intent names and returns its fragment; the notice list is read
        // from it.
        Fragment notices = host(nextStarted(page.getActivity()));
        RecyclerView rows = notices.getView().findViewById(R.id.rv_official_notice);
        waitFor(() -> row(rows, "系统升级公告") != null && row(rows, "贵族特权上线") != null);
        row(rows, "贵族特权上线").performClick();
        Intent web = nextStarted(notices.getActivity());
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        WebTransportModel shown = (WebTransportModel) web.getSerializableExtra("msgBanner");
        assertEquals("贵族特权上线", shown.title);
        // The second notice opens /web/notice2 in WebActivity under its own title.
        assertEquals(backend.baseUrl() + "/web/notice2", shown.url);
    }

    /** Opens the chat with a peer as the conversation list does. */
    private Fragment chatWith(String peer, String name) {
        // peer and userName are the fields the chat page reads from the chatlist extra.
        PrivateChatListModel model = new PrivateChatListModel();
        model.peer = peer;
        model.userName = name;
        return host(new Intent(RuntimeEnvironment.getApplication(), FragmentTransparentActivtiy.class)
                .putExtra("chatlist", model).putExtra("FRAGMENTNAME", "FullScreenChatFragment"));
    }

    @Test
    public void chatShowsPastMessagesSendsTextAndRefusesEmpty() throws Exception {
        login("13800000001");
        TIMManager mei = peer("20001", "小美");
        say(mei, "10001", "在吗");
        say(mei, "10001", "来看直播");
        Fragment chat = chatWith("20001", "小美");
        RecyclerView rows = chat.getView().findViewById(R.id.rv_full_chat);
        assertEquals("小美", ((TextView) chat.getView().findViewById(R.id.tv_full_chat_title)).getText().toString());
        waitFor(() -> row(rows, "在吗") != null && row(rows, "来看直播") != null);
        // Child order matches send order, so the earlier message sits above the later one.
        assertEquals(true, rows.indexOfChild(row(rows, "在吗")) < rows.indexOfChild(row(rows, "来看直播")));
        row(rows, "在吗").performClick();
        // Tapping a received message opens a page whose userinfo extra is the sender's uid, 20001.
        assertEquals("20001", nextStarted(chat.getActivity()).getStringExtra("userinfo"));

        EditText input = chat.getView().findViewById(R.id.et_private_msg);
        // Sending with an empty input gives the empty-content toast and sends nothing.
        chat.getView().findViewById(R.id.iv_message_send).performClick();
        runFor(100);
        assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());
        input.setText("马上来");
        chat.getView().findViewById(R.id.iv_message_send).performClick();
        waitFor(() -> row(rows, "马上来") != null);
        // The sent text arrives as the last message in 小美's C2C conversation with 10001, and the
        // input is cleared afterwards.
        TIMMessage got = mei.getConversation(TIMConversationType.C2C, "10001").getLastMsgs(1).get(0);
        assertEquals("马上来", ((TIMTextElem) got.getElement(0)).getText());
        assertEquals("", input.getText().toString());
        // A sensitive word makes the IM send fail with the send-failed toast; the finally block
        // empties the list again so later sends are unaffected.
        TIMManager.setSensitiveWords("违禁词");
        try {
            input.setText("违禁词");
            chat.getView().findViewById(R.id.iv_message_send).performClick();
            waitFor(() -> "消息发送失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            TIMManager.setSensitiveWords();
        }

        // A message that arrives while the chat is open is added to the list.
        say(mei, "10001", "好的");
        waitFor(() -> row(rows, "好的") != null);
    }

    @Test
    public void moreMenuFollowsBlocksAndReports() throws Exception {
        login("13800000001");
        Fragment chat = chatWith("20003", "新人小鹿");
        chat.getView().findViewById(R.id.tv_full_chat_more).performClick();
        View menu = ((PopupWindow) field(chat, "popupWindow")).getContentView();
        TextView follow = menu.findViewById(R.id.tv_follow);
        TextView block = menu.findViewById(R.id.tv_add_blacklist);
        follow.performClick();
        waitFor(() -> "已关注".equals(follow.getText().toString()));
        // The follow is recorded as the backend's latest event, of type follow.
        assertEquals("follow", backend.events().get(backend.events().size() - 1).get("type"));
        block.performClick();
        waitFor(() -> "已加入黑名单".equals(block.getText().toString()));
        assertEquals(true, backend.user(10001).blacklist.contains(20003));
        menu.findViewById(R.id.tv_jubao_user).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The report is recorded in the backend with ruid 20003, the chat's peer.
        assertEquals(20003, backend.reports().get(backend.reports().size() - 1).get("ruid"));
    }

    @Test
    public void followeesListAndOpenTheChat() throws Exception {
        synchronized (backend.state()) {
            // This adds 20002 to 10001's follows, next to 小美, whom the seed data already includes,
            // so the list shows both.
            backend.user(10001).follows.add(20002);
        }
        Fragment page = messagesPage(R.id.tab_2);
        RecyclerView list = page.getView().findViewById(R.id.lv_message_concern);
        waitFor(() -> row(list, "小美") != null && row(list, "阿杰") != null);
        row(list, "阿杰").performClick();
        Intent chat = nextStarted(page.getActivity());
        assertEquals("FullScreenChatFragment", chat.getStringExtra("FRAGMENTNAME"));
        PrivateChatListModel peer = (PrivateChatListModel) chat.getSerializableExtra("chatlist");
        // The followee row opens the chat with that user's uid and nickname.
        assertEquals("20002", peer.peer);
        assertEquals("阿杰", peer.userName);
    }
}
