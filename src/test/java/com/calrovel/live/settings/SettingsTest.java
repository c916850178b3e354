/*
 * Drives the settings area, reached from the Me tab and from homepages, against the fake backend
 * from SignedInTest. It covers logout, feedback checks, unbinding and binding a phone by SMS code,
 * real-name verification, the personal blacklist, room manager tools, and reporting or blocking
 * from another user's homepage. Pages are reached either by clicking through the tabs, where click
 * and clickTo return the started Intent and open builds an activity from it, or directly with host
 * and a fragment name. Each flow checks the result in the backend's records and, where the app
 * keeps one, in the user cached by CacheDataManager.
 */
package com.calrovel.live.settings;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.calrovel.live.R;
import com.calrovel.live.activity.FollewOrFansActivity;
import com.calrovel.live.activity.FragmentMgrActivity;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.activity.StartActivity;
import com.calrovel.live.activity.TabMenuActivity;
import com.calrovel.live.application.App;
import com.calrovel.live.db.CacheDataManager;
import com.calrovel.live.fragment.IdentityAuthFragment;
import com.calrovel.live.wallet.SignedInTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, feedback, phone, identity, blacklist, room managers and reports of the seeded user 10001. */
public class SettingsTest extends SignedInTest {

    @Test
    public void settingsFromMeAndOwnHomepageLeadToFeedbackAndLogout() throws Exception {
        login("13800000001");
        TabMenuActivity tabs = me();
        // From Me, the user-info button opens the user's own homepage, whose settings button must
        // also lead to SettingFragment; only the route from the tabs is actually opened.
        Activity own = open(click(tabs, tabs.findViewById(R.id.btnUserInfo)));
        assertEquals(FollewOrFansActivity.class, own.getClass());
        clickTo(own, R.id.btnSetting, "SettingFragment");
        Activity settings = open(clickTo(tabs, R.id.setting, "SettingFragment"));
        clickTo(settings, R.id.setting_feedback, "FeedbackFragment");
        settings.findViewById(R.id.setting_logout).performClick();
        // Cancelling the confirm dialog must leave the user signed in.
        inDialog(R.id.comm_cancel).performClick();
        assertEquals("10001", App.currentUser.uid);
        settings.findViewById(R.id.setting_logout).performClick();
        // Confirming starts StartActivity, clears both the in-memory and the cached user, and
        // finishes the tabs; the logout event reaches the backend later, hence the wait.
        Intent start = click(settings, inDialog(R.id.comm_confirm));
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        assertNull(App.currentUser);
        assertNull(CacheDataManager.getInstance().loadUser());
        assertTrue(tabs.isFinishing());
        waitFor(() -> backend.events().stream().anyMatch(e -> "logout".equals(e.get("type"))));
    }

    @Test
    public void feedbackNeedsContactAndContent() throws Exception {
        login("13800000001");
        Activity feedback = host(FragmentMgrActivity.class, "FeedbackFragment");
        // The submit action is found by its label text inside the toolbar.
        View submit = find(feedback.findViewById(R.id.toolbar), feedback.getString(R.string.fma_action_submit));
        setText(feedback, R.id.editSign, "直播卡顿");
        submit.performClick();
        // Contact is checked first: content alone gives the empty-contact tip, and contact without
        // content gives the empty-content tip.
        toast(feedback.getString(R.string.tips_link_no_isempty));
        setText(feedback, R.id.editText, "qq 12345");
        setText(feedback, R.id.editSign, "");
        submit.performClick();
        toast(feedback.getString(R.string.tips_content_is_noempty));
        setText(feedback, R.id.editSign, "直播卡顿");
        submit.performClick();
        // Only with both fields filled does it succeed, close the page and store the contact and
        // content, read back here as the first feedback record.
        toast(feedback.getString(R.string.tips_submit_successful));
        assertTrue(feedback.isFinishing());
        Map<String, Object> sent = backend.feedbacks().get(0);
        assertEquals("qq 12345", sent.get("contact"));
        assertEquals("直播卡顿", sent.get("content"));
    }

    @Test
    public void unbindsAndBindsPhoneBySmsCode() throws Exception {
        login("13800000001");
        TabMenuActivity tabs = me();
        Intent phonePage = clickTo(tabs, R.id.btn_phone, "PhoneBindFragment");
        // The page receives the current number as fragmentData and shows the unbind layout; an
        // empty fragmentData, used below, shows the bind layout instead.
        assertEquals("13800000001", phonePage.getStringExtra("fragmentData"));
        Activity unbind = open(phonePage);
        assertEquals(View.VISIBLE, unbind.findViewById(R.id.IsBind).getVisibility());
        unbind.findViewById(R.id.btnUnBind).performClick();
        sms(unbind, "13800000001");
        // Unbinding leaves an empty cellphone on the server.
        assertEquals("", backend.user(10001).cellphone);

        Activity bind = host(FragmentTransparentActivtiy.class, "PhoneBindFragment", "fragmentData", "");
        assertEquals(View.VISIBLE, bind.findViewById(R.id.layoutBind).getVisibility());
        sms(bind, "13800000009");
        assertEquals("13800000009", backend.user(10001).cellphone);
        // Binding also updates the cached local user, not just the server.
        assertEquals("13800000009", CacheDataManager.getInstance().loadUser().cellphone);
    }

    /** Asks for the code, tries without it, then sends it; the page closes on the server's yes. */
    private void sms(Activity page, String phone) throws Exception {
        setText(page, R.id.userId, phone);
        page.findViewById(R.id.strCode).performClick();
        waitFor(() -> backend.lastSmsCode(phone) != null);
        // Waits until the backend has issued a code, then gives the page 300 ms before continuing.
        runFor(300);
        page.findViewById(R.id.btn_login).performClick();
        // Submitting with the code field still empty must be refused with the incorrect-code tip.
        toast(page.getString(R.string.tips_incorrect_code));
        setText(page, R.id.code, backend.lastSmsCode(phone));
        page.findViewById(R.id.btn_login).performClick();
        waitFor(page::isFinishing);
    }

    @Test
    public void realNameVerificationSendsNameAndIdThenReadsStateOnResume() throws Exception {
        login("13800000001");
        TabMenuActivity tabs = me();
        Intent intent = click(tabs, tabs.findViewById(R.id.btnAuthentication));
        // IdentityAuthFragment is built as an activity with a controller, kept so that it can be
        // paused and resumed later.
        ActivityController<IdentityAuthFragment> controller = Robolectric.buildActivity(IdentityAuthFragment.class, intent).setup().visible();
        IdentityAuthFragment auth = controller.get();
        // Confirm starts disabled.
        assertFalse(auth.findViewById(R.id.btnConfirm).isEnabled());
        auth.findViewById(R.id.addPic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlbum).performClick();
        // Choosing the album starts an ACTION_PICK request, which is left unanswered.
        assertEquals(Intent.ACTION_PICK, shadowOf(auth).getNextStartedActivity().getAction());
        setText(auth, R.id.relName, "王五");
        setText(auth, R.id.strCdCard, "110105194912310021");
        auth.findViewById(R.id.btnConfirm).performClick();
        // The first ID number is rejected with this toast; the second, which differs only in its
        // last character, is accepted.
        toast("身份证号码不正确");
        setText(auth, R.id.strCdCard, "11010519491231002X");
        auth.findViewById(R.id.btnConfirm).performClick();
        // no Alipay here: the app offers to install it
        AlertDialog install = (AlertDialog) dialogWith("是否下载并安装支付宝完成认证?");
        // The positive button opens the provider's download page; by this point the name has
        // already reached the backend.
        install.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runFor(100);
        assertEquals("https://m.alipay.com", shadowOf(auth).getNextStartedActivity().getDataString());
        assertEquals("王五", backend.user(10001).realName);
        // back from the provider: it has not passed the user, until it does
        controller.pause().resume();
        // Each resume reads the state again: before approval it says not verified and the page
        // stays open.
        toast("未认证");
        assertFalse(auth.isFinishing());
        backend.approveIdentity(10001);
        controller.pause().resume();
        // After approveIdentity the next resume shows success, closes the page, stores the auth
        // status on the server and marks the cached user as verified.
        toast("认证成功");
        assertTrue(auth.isFinishing());
        assertEquals("4", backend.user(10001).authStatus);
        assertTrue(CacheDataManager.getInstance().loadUser().auth);
    }

    @Test
    public void blacklistListsAndRemoves() throws Exception {
        login("13800000001");
        synchronized (backend.state()) {
            // Both entries are added on the server before the page opens, so the first load lists
            // them.
            backend.user(10001).blacklist.add(20002);
            backend.user(10001).blacklist.add(20003);
        }
        Activity blacklist = host(FragmentMgrActivity.class, "BlackListMgrFragmnet");
        shown(blacklist, "新人小鹿");
        // Removing one row gives the success toast and removes it on the server; after a short run
        // the row leaves the view and the other entry stays.
        row(blacklist, "阿杰").findViewById(R.id.btn).performClick();
        toast(blacklist.getString(R.string.success));
        assertFalse(backend.user(10001).blacklist.contains(20002));
        runFor(200);
        assertNull(find(blacklist.getWindow().getDecorView(), "阿杰"));
        shown(blacklist, "新人小鹿");
    }

    @Test
    public void roomManagerToolsListSearchAddAndRemove() throws Exception {
        // Signs in as a different seeded user, who is made an admin of room 20002; that room also
        // gets two muted users and one blacklisted user, each stamped with the current time.
        login("13900000001");
        synchronized (backend.state()) {
            backend.room(20002).admins.put(20001, System.currentTimeMillis());
            backend.room(20002).muted.put(10001, System.currentTimeMillis());
            backend.room(20002).muted.put(10002, System.currentTimeMillis());
            backend.room(20002).blacklist.put(20003, System.currentTimeMillis());
        }
        TabMenuActivity tabs = me();
        Activity rooms = open(clickTo(tabs, R.id.btn_live_mgr, "LiveRoomManagerFragment"));
        View own = row(rooms, "小美"), managed = row(rooms, "阿杰");
        assertEquals(rooms.getString(R.string.roomManager_owner), ((android.widget.TextView) own.findViewById(R.id.content)).getText().toString());
        // The owner row shows the owner label, and in a room the user only manages the manager
        // button is hidden.
        assertEquals(View.GONE, managed.findViewById(R.id.btnManager).getVisibility());

        Intent mutedPage = click(rooms, managed.findViewById(R.id.btnGag));
        // The muted page receives the managed room's id as fragmentData.
        assertEquals("20002", mutedPage.getStringExtra("fragmentData"));
        Activity muted = open(mutedPage);
        shown(muted, "认证用户");
        setText(muted, R.id.edit, "10001");
        muted.findViewById(R.id.btnSearch).performClick();
        // Searching 10001 narrows the muted list to that user, so the other muted viewer
        // disappears.
        waitFor(() -> find(muted.getWindow().getDecorView(), "认证用户") == null);
        // On this page the row's btnFollow lifts the mute, and only for 10001.
        row(muted, "测试用户").findViewById(R.id.btnFollow).performClick();
        waitFor(() -> !backend.room(20002).muted.containsKey(10001));
        assertTrue(backend.room(20002).muted.containsKey(10002));

        Activity blacklist = open(click(rooms, managed.findViewById(R.id.btnBlackList)));
        shown(blacklist, "新人小鹿");

        Activity admins = open(click(rooms, own.findViewById(R.id.btnManager)));
        setText(admins, R.id.edit, "10002");
        admins.findViewById(R.id.btnSearch).performClick();
        // Searching an id on the admins page adds that user as an admin of the owned room; the
        // row's btnFollow then removes the user, leaving the admins map empty.
        waitFor(() -> backend.room(20001).admins.containsKey(10002));
        row(admins, "认证用户").findViewById(R.id.btnFollow).performClick();
        waitFor(() -> backend.room(20001).admins.isEmpty());
    }

    @Test
    public void reportsAndBlocksFromAnotherUsersHomepage() throws Exception {
        login("13800000001");
        // Opens another user's homepage directly, with the uid in the userinfo extra.
        Activity homepage = open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), FollewOrFansActivity.class)
                .putExtra("userinfo", "20002"));
        shown(homepage, "阿杰");
        homepage.findViewById(R.id.btnSetting).performClick();
        // The settings button opens a list dialog; picking report and then a reason files a report
        // carrying the reported uid and the reason.
        choose("举报");
        choose("广告骚扰");
        toast("举报成功");
        Map<String, Object> report = backend.reports().get(0);
        assertEquals(20002, report.get("ruid"));
        assertEquals("广告骚扰", report.get("reason"));
        homepage.findViewById(R.id.btnSetting).performClick();
        // The same menu's blacklist entry adds 20002 to the user's server-side blacklist.
        choose("加入黑名单");
        toast("拉黑成功");
        assertTrue(backend.user(10001).blacklist.contains(20002));
    }

    /** Picks an entry of the list dialog that is showing. */
    private static void choose(String entry) throws Exception {
        // The showing dialog is found by the entry text, and the entry is clicked at its index
        // among the list's children with id 0.
        ListView list = (ListView) dialogWith(entry).findViewById(R.id.dialogList);
        View item = find(list, entry);
        list.performItemClick(item, list.indexOfChild(item), 0);
    }
}
