/*
 * Tests link mic from both sides. As a viewer in the new room it asks for video or audio, is
 * refused, is accepted, ends the link, and meets a full room. As the host it goes live and answers
 * requests from two viewers. Viewer gating is covered too: without nobility the button leads to
 * the upgrade page, and without verification to the identity page. Socket signals play the other
 * party, and outcomes are read from toasts, views and the backend's linkMic set.
 */
package com.calrovel.live.roomaction;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.calrovel.live.R;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.activity.NewRoomActivity;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.fragment.IdentityAuthFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Linking a viewer's mic and camera with the host. */
public class LinkMicTest extends RoomActionTestBase {

    @Test
    public void viewerAsksForVideoIsRefusedThenLinksByAudioAndEnds() throws Exception {
        loginAs("13800000002"); // 认证用户: VIP 3, verified
        enterRoom("20001");
        askToLink(R.id.iv_video_linkmic);
        // The first request, for video, names 10002.
        assertTrue(hostMessage("{\"userAction\":10001").contains("\"userId\":\"10002\""));
        signal("20001", "10002", "{\"userAction\":10002,\"userId\":\"20001\",\"type\":0,\"result\":2,\"param\":\"{\\\"reason\\\":\\\"主播拒绝了您的连麦请求!\\\"}\"}");
        assertTrue(ShadowToast.showedToast("主播拒绝了您的连麦请求!"));

        // Cleared so the next lookup matches only the audio request.
        hostMessages.clear();
        askToLink(R.id.iv_audio_linkmic);
        // The audio option sends type 1, matching the type in the acceptance signal below.
        assertTrue(hostMessage("{\"userAction\":10001").contains("\"type\":1"));
        signal("20001", "10002", "{\"userAction\":10002,\"userId\":\"20001\",\"type\":1,\"result\":1,\"param\":\"20001\"}");
        assertTrue(ShadowToast.showedToast("开始连麦"));
        hostMessage("{\"userAction\":10003"); // pushing to the URL the server gave
        // Once the link is accepted, the backend lists the viewer as linked.
        assertTrue(backend.room(20001).linkMic.contains(10002));
        View audio = room.findViewById(R.id.rl_audio_linkmic);
        View close = room.findViewById(R.id.ivCloseAudioLinkMac);
        waitFor(() -> audio.isShown() && close.isShown());

        // Closing sends the end action and a 278 message to the host, hides the audio view and
        // toasts.
        close.performClick();
        hostMessage("{\"userAction\":10004");
        hostMessage("278 ");
        waitFor(() -> !audio.isShown());
        assertTrue(ShadowToast.showedToast("连麦已结束"));
    }

    @Test
    public void aFullRoomLeavesTheViewerFreeToAskAgain() throws Exception {
        synchronized (backend.state()) {
            // With three guests already linked, the accepted fourth viewer must not show the small
            // video view and must be able to ask again.
            backend.room(20001).linkMic.addAll(Arrays.asList(10001, 20002, 30001)); // three guests already linked
        }
        loginAs("13800000002");
        enterRoom("20001");
        askToLink(R.id.iv_video_linkmic);
        hostMessage("{\"userAction\":10001");
        signal("20001", "10002", "{\"userAction\":10002,\"userId\":\"20001\",\"type\":0,\"result\":1,\"param\":\"20001\"}");
        runFor(500); // the server refuses the push URL
        assertFalse(room.findViewById(R.id.small_video_view).isShown());
        hostMessages.clear();
        askToLink(R.id.iv_video_linkmic);
        // The second request reaches the host, so the failed attempt left nothing pending.
        hostMessage("{\"userAction\":10001");
    }

    @Test
    public void hostRefusesBlocksAcceptsAndEndsALink() throws Exception {
        loginAs("13900000001"); // 小美, live in room 20001
        // Waits for the login reply to fill vip_level before the go-live button is used.
        waitFor(() -> !TextUtils.isEmpty(App.currentUser.vip_level));
        tabs.findViewById(R.id.img_live).performClick(); // go live, in a public room
        waitFor(() -> tabs.getFragmentManager().findFragmentByTag("dialog") != null);
        ((android.app.DialogFragment) tabs.getFragmentManager().findFragmentByTag("dialog")).getDialog().findViewById(R.id.secret_public).performClick();
        room = open(NewRoomActivity.class, started(tabs));
        waitFor(() -> room.findViewById(R.id.startLive).hasOnClickListeners()); // the start panel, the room's group open
        ((EditText) room.findViewById(R.id.liveTitle)).setText("连麦时间");
        room.findViewById(R.id.startLive).performClick();
        // liveModel is set once the room has started.
        waitFor(() -> room.liveModel != null);
        // Message lists that message() reads for whatever reaches 10002 and 10001.
        List<String> blocked = online("10002");
        List<String> guest = online("10001");

        ask("10002").findViewById(R.id.refuseMac).performClick();
        assertTrue(message(blocked, "{\"userAction\":10002").contains("主播拒绝了您的连麦请求!"));
        blocked.clear();
        // prohibitMac blocks 10002; its reply is consumed and cleared before the next request.
        ask("10002").findViewById(R.id.prohibitMac).performClick();
        message(blocked, "{\"userAction\":10002");
        blocked.clear();
        // 10002 asks again after being blocked.
        signal("10002", "20001", "{\"userAction\":10001,\"userId\":\"10002\",\"type\":0}");
        assertTrue(message(blocked, "{\"userAction\":10002").contains("\"result\":2")); // at once, without asking the host
        // No request dialog may show for the blocked viewer.
        assertNull(shownDialog("认证用户"));

        ask("10001").findViewById(R.id.acceptMac).performClick();
        assertTrue(message(guest, "{\"userAction\":10002").contains("\"result\":1"));
        // The guest's own token, from a fresh login reply, so the push URL is requested as 10001.
        String token = loginReply("13800000001").getToken();
        get((http, cb) -> http.checkFollowCross(AppConfig.smPushUrl, "20001", "10001", token, 0, cb)); // the guest's push URL
        // The guest reports that it is pushing; the host then shows the small view and the close
        // button.
        signal("10001", "20001", "{\"userAction\":10003,\"userId\":\"10001\",\"param\":\"\"}");
        View small = room.findViewById(R.id.small_video_view);
        View close = room.findViewById(R.id.ivCloseLinkMac);
        waitFor(() -> small.isShown() && close.isShown());

        close.performClick();
        // The host's close must send action 10005 to the guest.
        message(guest, "{\"userAction\":10005");
        waitFor(() -> !small.isShown());
    }

    /** A viewer's link request reaching the host, and the host's dialog about that viewer. */
    private View ask(String uid) throws Exception {
        // The request goes from uid to host 20001, and the host's dialog is found by that viewer's
        // nickname.
        signal(uid, "20001", "{\"userAction\":10001,\"userId\":\"" + uid + "\",\"type\":0}");
        String name = backend.user(Integer.parseInt(uid)).nickname;
        return dialogWith(name);
    }

    @Test
    public void linkingNeedsNobility() throws Exception {
        loginAs("13800000001"); // VIP 0
        enterRoom("20001");
        chat.bottomMenuFragment.getView().findViewById(R.id.btnLinkMic).performClick();
        // VIP 0 is refused; confirming must open FragmentTransparentActivtiy showing
        // NobilityControlFragment.
        dialogWith("开通贵族后才能连麦，是否前往开通？").findViewById(R.id.comm_confirm).performClick();
        Intent upgrade = started(room);
        assertEquals(FragmentTransparentActivtiy.class.getName(), upgrade.getComponent().getClassName());
        assertEquals("NobilityControlFragment", upgrade.getStringExtra("FRAGMENTNAME"));
    }

    @Test
    public void linkingNeedsVerification() throws Exception {
        // VIP 2, valid for one more day, so nobility passes and only verification is missing.
        synchronized (backend.state()) {
            backend.user(10001).vipLevel = 2;
            backend.user(10001).vipExpire = System.currentTimeMillis() + 86400000L;
        }
        loginAs("13800000001"); // VIP 2, not verified
        enterRoom("20001");
        chat.bottomMenuFragment.getView().findViewById(R.id.btnLinkMic).performClick();
        dialogWith("连麦前需要实名认证").findViewById(R.id.auth_confirm).performClick();
        assertEquals(IdentityAuthFragment.class.getName(), started(room).getComponent().getClassName());
    }

    /** The link-mic button, the kind chosen in its sheet, then the confirmation. */
    private void askToLink(int kind) throws Exception {
        chat.bottomMenuFragment.getView().findViewById(R.id.btnLinkMic).performClick();
        // The sheet is created after the tap, so the wait needs it attached, with a view and
        // resumed, before a kind is tapped.
        waitFor(() -> select() != null && select().getView() != null && select().isResumed());
        select().getView().findViewById(kind).performClick();
        dialogWith("确定要和主播连麦吗？").findViewById(R.id.comm_confirm).performClick();
        // Gives the request time to reach the host.
        runFor(200);
    }

    private DialogFragment select() {
        // Looked up by tag on every call, since the sheet does not exist until the button is
        // tapped.
        return (DialogFragment) chat.getFragmentManager().findFragmentByTag("dialog");
    }
}
