package com.calrovel.live.login;

import android.app.Dialog;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.activity.LoginActivity;
import com.calrovel.live.activity.NewRoomActivity;
import com.calrovel.live.activity.StartActivity;
import com.calrovel.live.activity.TabMenuActivity;
import com.calrovel.live.db.CacheDataManager;
import com.calrovel.live.utils.string.security.Base64Utils;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import org.json.JSONObject;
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

    private static TabMenuActivity loggedIn() throws Exception {
        LoginActivity login = loginScreen();
        logIn(login, "13800000001", "123456");
        return open(TabMenuActivity.class, next(TabMenuActivity.class));
    }

    /** A message from the server's IM account, to the System conversation or to a room's group. */
    private static void fromServer(TIMConversationType type, String peer, TIMElem elem) {
        TIMManager server = TIMManager.getInstanceById("admin");
        server.login("admin", "sig", null);
        if (type == TIMConversationType.Group) {
            TIMGroupManager.getInstanceById("admin").applyJoinGroup(peer, null);
        }
        TIMMessage message = new TIMMessage();
        message.addElement(elem);
        server.getConversation(type, peer).sendMessage(message, null);
    }

    private static void notice(String type, String body) throws Exception {
        TIMTextElem text = new TIMTextElem();
        text.setText(Base64Utils.encode(new JSONObject().put("type", type).put("msgBody", body).toString().getBytes("UTF-8")));
        fromServer(TIMConversationType.System, "", text);
    }

    private static Dialog dialogSaying(String text) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && text.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.comm_message)).getText().toString()));
        return ShadowDialog.getLatestDialog();
    }

    /** The start screen was opened, and nobody is logged in or cached any more. */
    private static void backAtStartLoggedOut() throws Exception {
        next(StartActivity.class);
        assertNull(CacheDataManager.getInstance().loadUser());
        assertNull(TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void banAndOtherDeviceNoticesLogOutToStart() throws Exception {
        TabMenuActivity tabs = loggedIn();
        // another user's ban leaves this one alone; this user's login elsewhere asks to leave
        notice("normal_forceOffline", "{\"uid\":\"10002\"}");
        notice("normal_waplogin", "{\"uid\":\"10001\",\"showMsg\":\"您的账号已在其他设备登录\"}");
        Dialog kicked = dialogSaying("您的账号已在其他设备登录");
        assertNotNull(CacheDataManager.getInstance().loadUser());
        kicked.findViewById(R.id.comm_confirm).performClick();
        backAtStartLoggedOut();
        assertTrue(tabs.isFinishing());

        TabMenuActivity again = loggedIn();
        notice("normal_forceOffline", "{\"uid\":\"10001\"}");
        waitFor(() -> "您的账号已被封停!".equals(ShadowToast.getTextOfLatestToast()));
        backAtStartLoggedOut();
    }

    @Test
    public void banInARoomLogsOutToStart() throws Exception {
        TabMenuActivity tabs = loggedIn();
        TIMManager.getInstanceById("20001").login("20001", "sig", null);
        TIMGroupManager.getInstanceById("20001").createGroup("20001", null);
        openFromLiveList(tabs, "20001");
        NewRoomActivity room = open(NewRoomActivity.class, next(NewRoomActivity.class));
        waitFor(() -> room.roomFragment.chatLink.bottomMenuFragment != null && room.roomFragment.chatLink.bottomMenuFragment.isResumed());

        TIMCustomElem ban = new TIMCustomElem();
        ban.setDesc("270");
        ban.setData("{\"userAction\":270,\"userId\":\"10001\",\"nickName\":\"是全局\",\"headPic\":\"0\",\"msg\":\"封号\"}".getBytes("UTF-8"));
        fromServer(TIMConversationType.Group, "20001", ban);
        Dialog banned = dialogSaying("您的账号因违规被管理员封停! 如有问题请联系官方客服.");

        // the app ends its process once the start screen is asked for; the test's process stays
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            banned.findViewById(R.id.comm_confirm).performClick();
            fail("the app went on after the ban");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        backAtStartLoggedOut();
    }
}
