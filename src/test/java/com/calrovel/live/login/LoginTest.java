/*
 * Drives the real login screens under Robolectric against the test backend and checks the end
 * state of each attempt. The checks cover the latest toast, whether the login screen stays open,
 * the IM login user, the cached user and the account the backend holds. Account-and-password
 * attempts start from the start screen's phone button. Third-party logins feed a fake client
 * profile to ShareSDK and then expect the tabs screen to start.
 */
package com.calrovel.live.login;

import android.content.Intent;

import com.calrovel.live.R;
import com.calrovel.live.activity.LoginActivity;
import com.calrovel.live.activity.StartActivity;
import com.calrovel.live.activity.TabMenuActivity;
import com.calrovel.live.application.App;
import com.calrovel.live.db.CacheDataManager;
import com.calrovel.live.server.Store;
import com.tencent.TIMManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Logging in by account and password, and through the QQ, WeChat and Weibo clients. */
public class LoginTest extends LoginTestBase {

    @Test
    public void wrongPasswordOrUnknownAccountIsToldAndNobodyLogsIn() throws Exception {
        LoginActivity login = loginScreen();
        logIn(login, "13800000001", "654321");
        // The reply arrives asynchronously, so the toast is awaited rather than read at once. The
        // second attempt reuses the same screen and overwrites both fields.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        logIn(login, "13899999999", "123456");
        waitFor(() -> "请输入正确的账号!".equals(ShadowToast.getTextOfLatestToast()));
        // Both failures must leave every trace of a login absent: the screen still open, no IM
        // user and nothing cached.
        assertFalse(login.isFinishing());
        assertNull(TIMManager.getInstance().getLoginUser());
        assertNull(CacheDataManager.getInstance().loadUser());
    }

    @Test
    public void qqWeChatAndWeiboAccountsLogInThroughTheirClients() throws Exception {
        StartActivity start = start();
        start.findViewById(R.id.btnWeChat).performClick();
        // The base class's @Before sets every client to null, so the WeChat button fails at once
        // and the toast can be read without waiting.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        // The profile's unionid is UID_QQ7788, but the assertion expects the stored openId to be
        // QQ7788, not the full unionid.
        ShareSDK.setClient(QQ.NAME, "{\"unionid\":\"UID_QQ7788\",\"nickname\":\"企鹅\",\"icon\":\"\",\"gender\":\"1\"}");
        start.findViewById(R.id.btnQQ).performClick();
        next(TabMenuActivity.class);
        assertSignedIn("qq", "QQ7788", "企鹅");

        ShareSDK.setClient(Wechat.NAME, "{\"unionid\":\"wx-union-1\",\"nickname\":\"阿微\",\"gender\":\"2\"}");
        ShareSDK.setClient(SinaWeibo.NAME, "{\"userID\":\"wb-42\",\"nickname\":\"小博\",\"gender\":\"1\"}");
        // Rows line up by index with buttons: row i is {referer, openId, nickname} for button i.
        String[][] clients = {{"weixin", "wx-union-1", "阿微"}, {"weibo", "wb-42", "小博"}};
        int[] buttons = {R.id.btn_login_weixin, R.id.btn_login_sina};
        for (int i = 0; i < buttons.length; i++) {
            // Each pass opens a fresh login screen with an empty intent, because the previous
            // login has already moved on to the tabs.
            LoginActivity login = open(LoginActivity.class, new Intent());
            login.findViewById(buttons[i]).performClick();
            next(TabMenuActivity.class);
            assertSignedIn(clients[i][0], clients[i][1], clients[i][2]);
        }
    }

    /** The server made an account for the client's user, and the app holds and signed in that account. */
    private void assertSignedIn(String referer, String openId, String nickname) {
        // Keeps the last user whose referer matches. If none matches, user stays null and the next
        // line throws a NullPointerException instead of failing an assertion.
        Store.User user = null;
        for (Store.User u : backend.state().users.values()) {
            if (referer.equals(u.referer)) {
                user = u;
            }
        }
        assertEquals(openId, user.openId);
        assertEquals(nickname, user.nickname);
        // The backend's uid is compared through String.valueOf because App.currentUser.uid and the
        // IM login user are strings.
        assertEquals(String.valueOf(user.uid), App.currentUser.uid);
        assertEquals(String.valueOf(user.uid), TIMManager.getInstance().getLoginUser());
    }
}
