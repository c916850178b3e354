/*
 * Drives a viewer through the host's room end to end against the test backend: each test logs in,
 * opens the room with enterRoom, clicks through its bottom menu, then checks the server's records,
 * the toasts and dialogs shown, or the intents started. The first test combines the helpers: share
 * clicks through to the WeChat button, sharedWith scans backend events for the resulting share,
 * and listener reaches the share dialog by reflection to read the link it built. The WeChat client
 * registered with ShareSDK decides whether a share can succeed, so it is set per step and cleared
 * afterwards.
 */
package com.calrovel.live.wallet;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.calrovel.live.R;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.model.WebTransportModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.net.URLConnection;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a viewer of 20001's room shares and opens from its bottom menu: the share dialog, the invite page, recharge. */
public class RoomShareTest extends SignedInTest {

    @Test
    public void sharesTheRoomLinkAndTheServerCountsIt() throws Exception {
        login("13800000001");
        // With no WeChat client registered the share must fail, which the first share call proves
        // before one is set.
        ShareSDK.setClient(Wechat.NAME, null);
        View menu = enterRoom("20001");
        share(menu);
        assertFalse(sharedWith());  // no WeChat on this device: nothing shared
        // Registering a client with a unionid is what lets the second share go through.
        ShareSDK.setClient(Wechat.NAME, "{\"unionid\":\"wx-union-10001\"}");
        share(menu);
        toast("分享成功");
        // The link is the configured share URL with the host uid appended, read from the dialog
        // that owns the WeChat listener.
        assertEquals(AppConfig.shareUrl + "20001", field(listener(), "shareUrl"));
        // The server records the share asynchronously, so this polls instead of asserting once.
        waitFor(this::sharedWith);
        // the share counts for the share task: the task button lights up
        waitFor(() -> shadowOf(((ImageView) menu.findViewById(R.id.dailtBtn)).getDrawable()).getCreatedFromResId() == R.drawable.icon_dialy_get);
        // a guest opening the shared link in WeChat's browser is announced in the room
        URLConnection visit = new URL((String) field(listener(), "shareUrl")).openConnection();
        // The MicroMessenger token in the User-Agent is what makes this request count as a visit
        // from WeChat's browser.
        visit.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 9) MicroMessenger/7.0.3");
        visit.getInputStream().close();
        shown(room, "从微信进来了");
        // Clears the WeChat client again so the registration does not carry over into later tests.
        ShareSDK.setClient(Wechat.NAME, null);
    }

    @Test
    public void privateRoomIsNotShared() throws Exception {
        login("13800000001");
        // The backend state is locked while the room is edited so the server thread never reads a
        // half-changed room.
        synchronized (backend.state()) {
            backend.room(20001).password = "1234";
            backend.room(20001).unlocked.add(10001);  // the viewer has entered the password
        }
        View menu = enterRoom("20001");
        menu.findViewById(R.id.btnShare).performClick();
        menu.findViewById(R.id.liveSharing).performClick();
        toast("当前为私密直播间无法分享");
        // Gives the app 200 ms to open a dialog, then requires that no showing dialog holds the
        // WeChat share button, so the share dialog never opened.
        runFor(200);
        assertTrue(org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d.findViewById(R.id.shareWeiChat) != null));
    }

    @Test
    public void invitePageAndRechargeOpenFromTheRoom() throws Exception {
        login("13800000001");
        View menu = enterRoom("20001");
        menu.findViewById(R.id.btnShare).performClick();
        Intent invite = click(room, menu.findViewById(R.id.inviteUsers));
        // The invite page opens in WebActivity with the base URL's share path, passed inside the
        // msgBanner extra.
        assertEquals(AppConfig.baseUrl + "/webview/shares/", ((WebTransportModel) invite.getSerializableExtra("msgBanner")).url);
        assertEquals(WebActivity.class.getName(), invite.getComponent().getClassName());
        menu.findViewById(R.id.btnGift).performClick();
        // The recharge button belongs to the gift panel, which appears only after the gift button
        // is clicked, so this waits until it is shown.
        waitFor(() -> room.findViewById(R.id.btnRecharge) != null && room.findViewById(R.id.btnRecharge).isShown());
        Intent recharge = click(room, room.findViewById(R.id.btnRecharge));
        assertEquals(AppConfig.wxPayUrl, ((WebTransportModel) recharge.getSerializableExtra("msgBanner")).url);
    }

    /** Opens the share menu, the share dialog, and shares to WeChat. */
    private static void share(View menu) throws Exception {
        // Clears earlier toasts so the caller's toast wait can only match one raised by this
        // share.
        ShadowToast.reset();
        menu.findViewById(R.id.btnShare).performClick();
        menu.findViewById(R.id.liveSharing).performClick();
        inDialog(R.id.shareWeiChat).performClick();
        // Gives the share 300 ms to complete before the caller checks its outcome.
        runFor(300);
    }

    private boolean sharedWith() {
        // Matches a share event from the logged-in viewer to room 20001; equals against boxed ints
        // means uid and to must be stored as Integer, and an event without a uid would throw.
        return backend.events().stream().anyMatch(e -> "share".equals(e.get("type")) && e.get("uid").equals(10001) && e.get("to").equals(20001));
    }

    /** The share dialog behind WeChat's listener (the dialog's own platformListener). */
    private static Object listener() throws Exception {
        Object listener = field(ShareSDK.getPlatform(Wechat.NAME), "listener");
        // The WeChat platform's listener is an inner-class instance, and this$0 is its enclosing
        // instance, the share dialog that holds shareUrl.
        return field(listener, "this$0");
    }
}
