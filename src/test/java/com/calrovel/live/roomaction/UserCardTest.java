/*
 * Exercises the user card opened from a room's online list and the room actions it starts: follow
 * and unfollow, addressing a viewer in the chat input, whispering, gifting, opening the homepage,
 * and an agent's mute and report. Each test first adds user 10002 to the members of room 20001
 * under the backend state lock, so the card has a second viewer to show. Results are checked at
 * both ends: the card's own views and toasts on one side, and the backend's user, room and event
 * records or the message the host receives on the other.
 */
package com.calrovel.live.roomaction;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.activity.FollewOrFansActivity;

import org.junit.Test;

import java.util.Map;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The user card of a viewer in the online list, and what its actions do in the room. */
public class UserCardTest extends RoomActionTestBase {

    @Test
    public void cardFollowsWhispersTalksGivesAndOpensTheHomepage() throws Exception {
        synchronized (backend.state()) {
            backend.room(20001).members.add(10002); // 认证用户 watches too
        }
        loginAs("13800000001");
        enterRoom("20001");
        View card = openCard("10002");
        TextView follow = card.findViewById(R.id.btnFollow);
        follow.performClick();
        // A follow changes both the backend follows set and the button text; the second click
        // reverses both.
        waitFor(() -> backend.user(10001).follows.contains(10002) && follow.getText().toString().equals("已关注"));
        follow.performClick();
        waitFor(() -> !backend.user(10001).follows.contains(10002) && follow.getText().toString().equals("+关注"));
        card.findViewById(R.id.btnClose).performClick();

        View menu = chat.bottomMenuFragment.getView();
        EditText edit = menu.findViewById(R.id.edit);
        // btnHomePage does not open a page here. It sets the chat input's hint so that the next
        // line is addressed to that viewer, while the homepage itself opens from headImg further
        // down.
        openCard("10002").findViewById(R.id.btnHomePage).performClick();
        runFor(200);
        assertEquals("你对认证用户说", edit.getHint().toString());
        edit.setText("你好");
        menu.findViewById(R.id.btnSend).performClick();
        String said = hostMessage("{\"userAction\":260");
        // The host message nests a JSON string, so the whisper target appears with escaped quotes.
        assertTrue(said, said.contains("你好") && said.contains("whisperToId\\\":\\\"10002"));

        openCard("10002").findViewById(R.id.btnPrivate).performClick();
        runFor(200); // the input, still open, now whispers
        edit.setText("悄悄话");
        menu.findViewById(R.id.btnSend).performClick();
        // The whisper is refused for a sender without noble rank, and nothing is checked on the
        // host side.
        assertTrue(ShadowToast.showedToast("贵族才能发送悄悄话，快去开通吧")); // VIP 0

        openCard("10002").findViewById(R.id.btnSend).performClick();
        View panel = chat.getFragmentManager().findFragmentByTag("GiftViewFragment").getView();
        waitFor(() -> texts(panel).contains("送给 认证用户"));
        // No gift is picked, so the first one in the list is sent; the balance falls by one coin,
        // 5000 → 4999.
        panel.findViewById(R.id.btnSendGift).performClick(); // 玫瑰, the first gift
        waitFor(() -> backend.coins(10001) == 4999);
        // The newest backend event must be this gift, with sender 10001 and receiver 10002.
        Map<String, Object> gift = backend.events().get(backend.events().size() - 1);
        assertEquals("gift 10001 10002", gift.get("type") + " " + gift.get("uid") + " " + gift.get("to"));

        openCard("10002").findViewById(R.id.headImg).performClick();
        Intent homepage = started(room);
        assertEquals(FollewOrFansActivity.class.getName(), homepage.getComponent().getClassName());
        assertEquals("10002", homepage.getStringExtra("userinfo"));
    }

    @Test
    public void theFamilyAgentMutesAViewerButNotTheHost() throws Exception {
        synchronized (backend.state()) {
            backend.room(20001).members.add(10002);
        }
        loginAs("13800000030"); // 星光家族长, agent of the host's family
        enterRoom("20001");
        chat.getView().findViewById(R.id.layout_head).performClick(); // the host's card
        waitFor(() -> card() != null && card().getView() != null && texts(card().getView()).contains("小美"));
        // The host's card hides btnMore, so the agent gets no mute or report action there.
        assertEquals(View.GONE, card().getView().findViewById(R.id.btnMore).getVisibility());
        card().getView().findViewById(R.id.btnClose).performClick();
        View card = openCard("10002");
        card.findViewById(R.id.btnMore).performClick();
        card.findViewById(R.id.btnMore_click).performClick();
        waitFor(() -> backend.room(20001).isMuted(10002));
        // The mute notice to the host carries isNoSpeek 1 for 10002 inside an escaped JSON string.
        assertTrue(hostMessage("274 ").contains("{\\\"uid\\\":\\\"10002\\\",\\\"isNoSpeek\\\":1}"));
        assertTrue(ShadowToast.showedToast("已禁言"));
        // A chat line from the muted viewer is replayed through the room's command path.
        command("20001", 260, "{\"userAction\":260,\"userId\":\"10002\",\"nickName\":\"认证用户\",\"msg\":\"{}\",\"normal_Msg\":\"刷屏\"}");
        assertFalse(texts(chat.getView()).contains("刷屏")); // the muted viewer's lines are hidden here
    }

    @Test
    public void aReportOrMuteAnsweredAfterTheCardClosedStillSaysSo() throws Exception {
        synchronized (backend.state()) {
            backend.room(20001).members.add(10002);
        }
        loginAs("13800000030");
        enterRoom("20001");
        View card = openCard("10002");
        // The lock is held across the report, the choice of reason and the close, so the request
        // only completes after the card's views are closed; the success toast must still appear
        // afterwards.
        synchronized (backend.state()) { // the server answers only once the card is gone
            card.findViewById(R.id.btnReport).performClick();
            ListView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.dialogList);
            // Clicks position 2 with id 2 and a null view, so the dialog must take the choice from
            // the position alone.
            reasons.performItemClick(null, 2, 2); // 广告骚扰
            card.findViewById(R.id.btnClose).performClick();
            runFor(100);
        }
        waitFor(() -> !backend.reports().isEmpty() && ShadowToast.showedToast("举报成功"));

        card = openCard("10002");
        card.findViewById(R.id.btnMore).performClick();
        // Same pattern for the mute: it is sent and the card is closed while the backend is held.
        synchronized (backend.state()) {
            card.findViewById(R.id.btnMore_click).performClick();
            card.findViewById(R.id.btnClose).performClick();
            runFor(100);
        }
        waitFor(() -> backend.room(20001).isMuted(10002) && ShadowToast.showedToast("已禁言"));
    }
}
