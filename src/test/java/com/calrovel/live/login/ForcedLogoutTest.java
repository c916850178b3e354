/*
 * Logs in through the login screen and then sends the server's kick and ban notices, checking each
 * leads back to StartActivity. Afterwards both the cached user and the IM login must be gone. A
 * kick waits for the user to confirm its dialog, while a site-wide ban shows a toast. A ban inside
 * a room shows a dialog whose confirmation calls System.exit, so the test swaps in a
 * SecurityManager that turns the exit into an exception and puts the old one back afterwards.
 */
package com.calrovel.live.login;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.activity.LoginActivity;
import com.calrovel.live.activity.NewRoomActivity;
import com.calrovel.live.activity.StartActivity;
import com.calrovel.live.activity.TabMenuActivity;
import com.calrovel.live.db.CacheDataManager;
import com.tencent.TIMManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The server's ban and kick notices (site-wide and in a room) log the user out to the start screen. */
public class ForcedLogoutTest extends LoginTestBase {

    /**
     * Logs in as 13800000001 and opens the home it leads to.
     */
    private static TabMenuActivity loggedIn() throws Exception {
        LoginActivity login = loginScreen();
        logIn(login, "13800000001", "123456");
        TabMenuActivity tabs = open(TabMenuActivity.class, next(TabMenuActivity.class));
        // the home has loaded: no reply of the session is still on its way when the notice comes
        waitFor(() -> ((ViewPager) tabs.findViewById(R.id.mAbSlidingTabView)).getAdapter() != null);
        return tabs;
    }

    private static Dialog dialogSaying(String text) throws Exception {
        // Waits until the newest dialog is showing with exactly this message.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && text.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.comm_message)).getText().toString()));
        return ShadowDialog.getLatestDialog();
    }

    /** The start screen was opened, and nobody is logged in or cached any more. */
    private static void backAtStartLoggedOut() throws Exception {
        // StartActivity must have been started, and nothing may remain in the user cache or the IM
        // session.
        next(StartActivity.class);
        assertNull(CacheDataManager.getInstance().loadUser());
        assertNull(TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void banAndOtherDeviceNoticesLogOutToStart() throws Exception {
        TabMenuActivity tabs = loggedIn();
        // an operator's ban of another user leaves this one alone; signing this user out asks to leave
        backend.ban(10002);
        backend.kick(10001, "您的账号已在其他设备登录");
        Dialog kicked = dialogSaying("您的账号已在其他设备登录");
        // The user stays cached until the kick dialog is confirmed.
        assertNotNull(CacheDataManager.getInstance().loadUser());
        kicked.findViewById(R.id.comm_confirm).performClick();
        backAtStartLoggedOut();
        assertTrue(tabs.isFinishing());

        TabMenuActivity again = loggedIn();
        backend.ban(10001);
        // A site-wide ban shows a toast and goes straight to the start screen, with no dialog.
        waitFor(() -> "您的账号已被封停!".equals(ShadowToast.getTextOfLatestToast()));
        backAtStartLoggedOut();
        // the account stays closed
        logIn(loginScreen(), "13800000001", "123456");
        waitFor(() -> "账号已被封禁".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void banInARoomLogsOutToStart() throws Exception {
        TabMenuActivity tabs = loggedIn();
        openFromLiveList(tabs, "20001");
        NewRoomActivity room = open(NewRoomActivity.class, next(NewRoomActivity.class));
        // Waits until the room's bottom menu is resumed, so the room is fully open when the ban
        // arrives.
        waitFor(() -> room.roomFragment.chatLink.bottomMenuFragment != null && room.roomFragment.chatLink.bottomMenuFragment.isResumed());

        backend.ban(10001);
        Dialog banned = dialogSaying("您的账号因违规被管理员封停! 如有问题请联系官方客服.");

        // the app ends its process once the start screen is asked for; the test's process stays
        SecurityManager before = System.getSecurityManager();
        // checkPermission allows everything, so setting and restoring the manager still works.
        // Only exit is blocked.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Turns the app's System.exit into an exception that carries its status.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            banned.findViewById(R.id.comm_confirm).performClick();
            fail("the app went on after the ban");
        } catch (SecurityException exit) {
            // The app exits with status 0.
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // The old manager is restored even if the assertions fail.
            System.setSecurityManager(before);
        }
        backAtStartLoggedOut();
    }
}
