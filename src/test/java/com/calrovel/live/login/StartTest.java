/*
 * Tests the start screen from launch. It checks the permission request, the boot config that
 * repoints AppConfig's hosts, the ad splash with its countdown and skip, auto-login from a cached
 * user and the agreement page. Each test builds StartActivity through the base's start() and waits
 * for a visible state, not a fixed time, because the backend replies asynchronously. The test that
 * checks the hosts sets the static AppConfig fields first, so ordering those assignments before
 * start() is required.
 */
package com.calrovel.live.login;

import android.Manifest;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.activity.StartActivity;
import com.calrovel.live.activity.TabMenuActivity;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.db.CacheDataManager;
import com.calrovel.live.db.model.UserInfoDBModel;
import com.calrovel.live.fragment.UserAgreementFragment;
import com.calrovel.live.model.LoginModel;
import com.calrovel.live.model.WebTransportModel;
import com.calrovel.live.server.Store;
import com.tencent.TIMManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start screen: splash ad, host config, permissions, auto-login and the user agreement. */
public class StartTest extends LoginTestBase {

    @Test
    public void splashAsksPermissionsRepointsHostsAndShowsTheBootAdUntilSkipped() throws Exception {
        // the app still names a stale host; the boot config is read, then the host config names the server
        new AppConfig("http://stale.host.example");
        // The boot config is fetched from the backend's path, and its reply must replace the stale
        // host.
        AppConfig.startupUrl = backend.baseUrl() + "/q100/qidong";
        AppConfig.serverHost = "stale.host.example";
        StartActivity start = start();
        // containsAll lets the app ask for more permissions than these three without failing the
        // test.
        assertTrue(Arrays.asList(shadowOf(start).getLastRequestedPermission().requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_STATE)));
        // Before the boot config has come back, neither the countdown nor the skip button is
        // shown.
        assertFalse(shown(start, R.id.cdv_time) || shown(start, R.id.iv_skip_imgs));

        // The countdown appears only after the config has been applied, so the host fields can be
        // checked as soon as it shows.
        waitFor(() -> shown(start, R.id.cdv_time));
        assertEquals(backend.baseUrl() + "/live/login", AppConfig.loginUrl);
        assertEquals(backend.socketUrl(), AppConfig.serverHost);
        assertTrue(shown(start, R.id.iv_skip_imgs) && shown(start, R.id.welcome));
        start.findViewById(R.id.welcome).performClick();
        // Tapping the splash opens WebActivity with a WebTransportModel under "msgBanner" that
        // points at the backend's boot page.
        Intent ad = next(WebActivity.class);
        assertEquals(backend.baseUrl() + "/web/boot", ((WebTransportModel) ad.getSerializableExtra("msgBanner")).url);

        start.findViewById(R.id.iv_skip_imgs).performClick();
        // The choreographer is paused in the base class, so the clock must run for the skip to
        // take visible effect.
        runFor(100);
        assertTrue(onLoginButtons(start));
        assertFalse(shown(start, R.id.cdv_time) || shown(start, R.id.iv_skip_imgs));
    }

    @Test
    public void cachedUserLogsInAfterTheAdAndARejectedOneIsWiped() throws Exception {
        Store.User u = backend.user(10001);
        LoginModel login = new LoginModel();
        login.setUid("10001");
        login.setNickname(u.nickname);
        login.setToken(u.token);
        login.setSig(u.sig);
        // Writes the user's current token and sig to the local database, as an earlier login would
        // have left them.
        new UserInfoDBModel().SaveUserInfo(login);

        StartActivity start = start();
        waitFor(() -> shown(start, R.id.cdv_time));
        // The IM login is already done by the time the countdown shows.
        assertEquals("10001", TIMManager.getInstance().getLoginUser());
        // the countdown runs out into the tabs
        next(TabMenuActivity.class);
        assertEquals("10001", App.currentUser.uid);

        // the server no longer takes the cached token
        u.token = "renewed-elsewhere";
        // A second launch in the same test: the cached token no longer matches, so the cache is
        // cleared and the login buttons appear.
        StartActivity again = start();
        waitFor(() -> onLoginButtons(again));
        assertNull(CacheDataManager.getInstance().loadUser());
    }

    @Test
    public void aCachedUserWhoseCheckCannotReachTheServerGetsTheLoginButtons() throws Exception {
        LoginModel login = new LoginModel();
        login.setUid("10001");
        login.setToken(backend.user(10001).token);
        new UserInfoDBModel().SaveUserInfo(login);
        // no host config: the hosts held stay, and the user check's host is down
        AppConfig.backupBaseUrl = "http://127.0.0.1:1";
        // Port 1 on localhost refuses the connection, so the user check fails at the network level
        // and not through a server reply.
        AppConfig.userInfoUrl = "http://127.0.0.1:1/q100/uinfo";

        StartActivity start = start();
        waitFor(() -> onLoginButtons(start));
        // showedToast checks every toast shown, not only the latest one.
        assertTrue(ShadowToast.showedToast("无法连接服务器!请检查网络."));
    }

    @Test
    public void agreementLinkOpensTheAgreementPage() throws Exception {
        StartActivity start = start();
        start.findViewById(R.id.btn_user_agreement).performClick();
        FragmentTransparentActivtiy page = open(FragmentTransparentActivtiy.class, next(FragmentTransparentActivtiy.class));
        // The agreement is hosted in FragmentTransparentActivtiy, and its only fragment must be
        // UserAgreementFragment.
        assertTrue(page.getSupportFragmentManager().getFragments().get(0) instanceof UserAgreementFragment);
        // This depends on the layout: the fragment root's second child holds the text as its first
        // child, so a layout change breaks the lookup.
        ViewGroup body = (ViewGroup) ((ViewGroup) page.getSupportFragmentManager().getFragments().get(0).getView()).getChildAt(1);
        String text = ((TextView) body.getChildAt(0)).getText().toString();
        for (String part : new String[]{"账号", "直播内容", "金币", "珍珠", "提现"}) {
            // The part is the assertion's message, so a failure names the missing keyword.
            assertTrue(part, text.contains(part));
        }
        page.findViewById(R.id.iv_user_agreement_back).performClick();
        assertTrue(page.isFinishing());
    }
}
