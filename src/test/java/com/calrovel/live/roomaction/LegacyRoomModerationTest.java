/*
 * Covers the legacy room's cards, admin commands and link mic. Each test opens the room through
 * openRoom, which stores the activity in the legacy field that the card helpers read. Backend
 * state is edited under its lock before the app opens, so the room loads with the seeded members
 * or VIP level. Socket commands and signals play the host or admin. Results are checked on the
 * backend, in toasts and dialogs, and in messages to the host.
 */
package com.calrovel.live.roomaction;

import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.calrovel.live.R;
import com.calrovel.live.activity.ChatRoomActivity;
import com.calrovel.live.model.MamberModel;
import com.calrovel.live.room.RoomTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The user card, admin commands and link mic of the legacy room (ChatRoomActivity), opened from a push. */
public class LegacyRoomModerationTest extends RoomTestBase {
    /**
     * Set by openRoom; card and position read it, so they work only after openRoom.
     */
    private ChatRoomActivity legacy;

    /** From the cards the family agent follows and unfollows the host, whispers, gives a viewer a gift and mutes it; then an admin kicks the agent out. */
    @Test
    public void cardActsAndAKickEndsTheVisit() throws Exception {
        // Adds 10002 to the room under the state lock before the app opens it, so the viewer card
        // can find that member.
        synchronized (backend.state()) {
            backend.room(20001).members.add(10002);
        }
        View room = openRoom("13800000030", "20001"); // 星光家族长, agent of the host's family
        View follow = room.findViewById(R.id.btnFollow);
        // Tapping the head opens the host's card, and card() waits until it shows the host's name.
        room.findViewById(R.id.layout_head).performClick();
        View card = card("小美");
        card.findViewById(R.id.btnFollow).performClick();
        // The room's follow button hides on follow and shows again after the card unfollows, so
        // both track the same state.
        waitFor(() -> backend.user(30001).follows.contains(20001) && !follow.isShown());
        assertTrue(hostMessage("266 ").contains("关注了主播") && texts(room).contains("关注了主播"));
        card.findViewById(R.id.btnFollow).performClick();
        waitFor(() -> !backend.user(30001).follows.contains(20001) && follow.isShown());
        card.findViewById(R.id.btnPrivate).performClick();
        // Whisper aims the chat input at the host, as its hint shows.
        assertEquals("你悄悄的对小美说", ((EditText) room.findViewById(R.id.edit)).getHint().toString());

        viewerCard(room).findViewById(R.id.btnSend).performClick();
        waitFor(() -> texts(room).contains("送给 认证用户"));
        GridView gifts = (GridView) ((ViewPager) room.findViewById(R.id.viewpager)).getChildAt(0);
        gifts.performItemClick(gifts.getChildAt(1), 1, 1); // 么么哒, 10 coins
        runFor(100);
        room.findViewById(R.id.btnSendGift).performClick();
        // 1000 - 10 = 990 for the agent, 30001.
        waitFor(() -> backend.coins(30001) == 990);
        // The last backend event is the gift; it must name 30001 as sender and 10002 as receiver.
        Map<String, Object> gift = backend.events().get(backend.events().size() - 1);
        assertEquals("gift 30001 10002", gift.get("type") + " " + gift.get("uid") + " " + gift.get("to"));
        room.findViewById(R.id.giftViewOnClick).performClick();

        card = viewerCard(room);
        // btnMore opens the card's extra actions, and btnMore_click is the mute used here.
        card.findViewById(R.id.btnMore).performClick();
        card.findViewById(R.id.btnMore_click).performClick();
        waitFor(() -> backend.room(20001).isMuted(10002) && ShadowToast.showedToast("已禁言"));
        chat("10002", "刷屏");
        chat("20001", "欢迎");
        waitFor(() -> texts(room).contains("欢迎"));
        // Checked only after the later line shows, since the lines are sent in order and the muted
        // one would already be on screen.
        assertFalse(texts(room).contains("刷屏")); // the muted viewer's lines are hidden here

        command("20001", 270, "{\"userAction\":270,\"userId\":\"10002\",\"msg\":\"踢人\"}");
        // A kick naming another user must not show the kick dialog here.
        assertNull(shownDialog("您已被超管踢出房间")); // someone else's
        command("20001", 270, "{\"userAction\":270,\"userId\":\"30001\",\"msg\":\"踢人\"}");
        dialogWith("您已被超管踢出房间").findViewById(R.id.comm_confirm).performClick();
        // Confirming finishes the activity and the backend drops 30001 from the room.
        waitFor(() -> legacy.isFinishing() && !backend.room(20001).members.contains(30001));
        // Requires only that the host got a message with the 262 prefix.
        hostMessage("262 ");
    }

    /** Unverified the viewer is sent to verification; verified, the host refuses, then accepts, and the viewer ends it. */
    @Test
    public void verifiedViewerLinksWithTheHostAndEnds() throws Exception {
        // VIP 2 with an expiry one day ahead (86400000 ms) passes the nobility check, so
        // verification is the only thing left in the way.
        synchronized (backend.state()) {
            backend.user(10001).vipLevel = 2;
            backend.user(10001).vipExpire = System.currentTimeMillis() + 86400000L;
        }
        View room = openRoom("13800000001", "20001");
        room.findViewById(R.id.btnLinkMic).performClick();
        dialogWith("连麦前需要实名认证").findViewById(R.id.auth_cancel).performClick();
        // Cancelling verification must not send any link request to the host.
        assertFalse(hostMessages.toString().contains("\"userAction\":10001"));
        backend.approveIdentity(10001);
        askToLink(room);
        signal("20001", "10001", "{\"userAction\":10002,\"userId\":\"20001\",\"type\":1,\"result\":2,\"param\":\"{\\\"reason\\\":\\\"主播拒绝了您的连麦请求!\\\"}\"}");
        assertTrue(ShadowToast.showedToast("主播拒绝了您的连麦请求!"));

        // Cleared so the next lookups match only the second request.
        hostMessages.clear();
        askToLink(room);
        signal("20001", "10001", "{\"userAction\":10002,\"userId\":\"20001\",\"type\":1,\"result\":1,\"param\":\"20001\"}");
        assertTrue(ShadowToast.showedToast("主播接受了您的连麦请求，开始连麦"));
        View close = legacy.findViewById(R.id.btnCloseLinkMac);
        View small = legacy.findViewById(R.id.small_video_view); // the host, small
        // The link is up once the close button and the small host view show and the backend lists
        // 10001 as linked.
        waitFor(() -> close.isShown() && small.isShown() && backend.room(20001).linkMic.contains(10001));
        String stream = "/live/20001_" + backend.room(20001).rid;
        String pushed = field(field(legacy, "linkPusher"), "url");
        // The viewer pushes to the room stream plus _10001, with a mix suffix naming session
        // 20001; the player pulls the room stream with bizid=acc.
        assertTrue(pushed, pushed.contains(stream + "_10001?") && pushed.endsWith("&mix=layer:s;t_id:1;session_id:20001"));
        assertTrue(this.<String>field(field(legacy, "linkPlayer"), "url").endsWith(stream + "?bizid=acc"));
        hostMessage("{\"userAction\":10003");
        close.performClick();
        hostMessage("{\"userAction\":10004");
        // Closing must send the end action and hide both views.
        assertFalse(small.isShown());
        assertFalse(close.isShown());
    }

    /** A chat line of uid in the room's group. */
    private static void chat(String uid, String text) throws Exception {
        // The msg field is a JSON string inside JSON, hence the double escaping; text goes in raw,
        // so it must hold no quotes or backslashes.
        command("20001", 260, "{\"userAction\":260,\"userId\":\"" + uid + "\",\"msg\":\"{\\\"level\\\":\\\"1\\\",\\\"whisper_cmd\\\":\\\"0\\\",\\\"normal_Msg\\\":\\\"" + text + "\\\"}\"}");
    }

    /** The link-mic button, then the confirmation; the host gets the request. */
    private void askToLink(View room) throws Exception {
        room.findViewById(R.id.btnLinkMic).performClick();
        dialogWith("确定要和主播连麦吗？").findViewById(R.id.comm_confirm).performClick();
        // The request the host receives must carry the viewer's uid.
        assertTrue(hostMessage("{\"userAction\":10001").contains("\"userId\":\"10001\""));
    }

    /** Opens the host's legacy room as the user of the phone and waits for the room page. */
    private View openRoom(String phone, String hostUid) throws Exception {
        legacy = openPushed(phone, hostUid);
        // Waits for the fragment's view and its entenModel field, so callers get a room that has
        // loaded its entry data.
        waitFor(() -> legacy.linkFragment.getView() != null && field(legacy.linkFragment, "entenModel") != null);
        return legacy.linkFragment.getView();
    }

    /** The user card once it shows the name. */
    private View card(String name) throws Exception {
        // The card is a DialogFragment tagged dialog; waiting for the name skips a card that is
        // still loading or left from before.
        waitFor(() -> {
            DialogFragment card = (DialogFragment) legacy.getSupportFragmentManager().findFragmentByTag("dialog");
            return card != null && card.getView() != null && texts(card.getView()).contains(name);
        });
        // Lets the card finish binding before its view is returned.
        runFor(100);
        return ((DialogFragment) legacy.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
    }

    /** Taps 10002 in the online list and gives its card. */
    private View viewerCard(View room) throws Exception {
        // 10002 must be in memberList before its row can be located.
        waitFor(() -> position("10002") >= 0);
        runFor(100);
        ((RecyclerView) room.findViewById(R.id.grid_online)).findViewHolderForAdapterPosition(position("10002")).itemView.performClick();
        return card("认证用户");
    }

    private int position(String uid) throws Exception {
        List<MamberModel> members = field(legacy.linkFragment, "memberList");
        // Returns the uid's index in memberList, used as the adapter position; -1 when it is
        // absent.
        for (int i = 0; i < members.size(); i++) {
            if (uid.equals(members.get(i).getUid())) {
                return i;
            }
        }
        return -1;
    }
}
