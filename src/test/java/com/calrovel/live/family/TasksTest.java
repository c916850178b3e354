/*
 * Drives seeded user 10001, who starts with 5000 coins, through the daily sign-in dialog, the
 * in-room watch task, WeChat binding, the task centre and the level page. Each test logs in,
 * reaches its screen by clicks or by hosting a fragment, and checks both what the screen shows and
 * the backend's counters. Coin rewards are refused until backend user 10001 has a WeChat id. The
 * sign-in and watch tests set that id directly under the backend state's lock; bindsWeChat obtains
 * the same value through the binding page. Where a test aims an AppConfig URL at an unreachable
 * port, it points the URL back at the backend before going on.
 */
package com.calrovel.live.family;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.activity.TabMenuActivity;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.db.CacheDataManager;
import com.calrovel.live.utils.SharedPreferencesTool;
import com.calrovel.live.view.LoadingDialog;
import com.calrovel.live.wallet.SignedInTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in, the task centre, the level page and the WeChat binding rewards need, for the seeded user 10001. */
public class TasksTest extends SignedInTest {

    @Test
    public void sevenDaySignInAsksForWeChatThenAddsTodaysCoins() throws Exception {
        login("13800000001");
        TabMenuActivity tabs = Robolectric.buildActivity(TabMenuActivity.class).setup().visible().get();
        // The sign-in fragment can be found by its tag before its view has been created, so both
        // the fragment and its view are awaited before the view is read.
        waitFor(() -> tabs.getSupportFragmentManager().findFragmentByTag("dialog") != null
                && tabs.getSupportFragmentManager().findFragmentByTag("dialog").getView() != null);
        View sign = tabs.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        int[] days = {R.id.tv_attendance_num1, R.id.tv_attendance_num2, R.id.tv_attendance_num3, R.id.tv_attendance_num4,
                R.id.tv_attendance_num5, R.id.tv_attendance_num6, R.id.tv_attendance_num7};
        // Expected reward for each day, paired by index with days: 10 rising by 10 up to 60 for
        // days one to six, then 100 on day seven.
        String[] coins = {"10", "20", "30", "40", "50", "60", "100"};
        for (int i = 0; i < days.length; i++) {
            assertEquals(coins[i], ((TextView) sign.findViewById(days[i])).getText().toString());
        }
        assertEquals("您已签到0天", ((TextView) sign.findViewById(R.id.tv_sign_day_num)).getText().toString());
        // The balance reaches App.currentUser asynchronously; waiting for 5000 fixes the starting
        // point that the later 5010 is measured from.
        waitFor(() -> "5000".equals(App.currentUser.coin));

        // a sign-in that cannot reach the server says so and may be tried again
        AppConfig.newUserSignUrl = "http://127.0.0.1:1/q100/newUserSign";
        sign.findViewById(R.id.btn_attendance).performClick();
        toast("无法连接服务器!请检查网络.");
        // Once the URL points back at the backend, the second click reaches the server. With no
        // WeChat bound, the server answers with the bind prompt rather than coins.
        AppConfig.newUserSignUrl = backend.baseUrl() + "/q100/newUserSign";
        sign.findViewById(R.id.btn_attendance).performClick();
        Intent bind = click(tabs, inDialog(R.id.btnRelogin));
        assertEquals("BindWeiChatFragment", bind.getStringExtra("FRAGMENTNAME"));
        // Still 5000, so the refused sign-in granted nothing.
        assertEquals(5000, backend.coins(10001));

        // Backend state is only changed while holding its monitor, as in every other change these
        // tests make to it.
        synchronized (backend.state()) {
            backend.user(10001).wechat = "wx-union-10001";  // what the binding page does (see bindsWeChat)
        }
        sign.findViewById(R.id.btn_attendance).performClick();
        waitFor(() -> ((TextView) sign.findViewById(R.id.tv_sign_succ_info)).getText().toString().equals("签到成功,获得10金币,明天记得来哦"));
        // 5000 plus the day-one reward of 10 gives 5010 on the server, and the local user cache
        // must carry the same figure.
        assertEquals(5010, backend.coins(10001));
        assertEquals("5010", CacheDataManager.getInstance().loadUser().coin);
        sign.findViewById(R.id.tv_sign_succ_comfirm).performClick();
        // Confirming dismisses the dialog; 200 ms of looper time lets the fragment removal finish
        // before the tag lookup, which must then find nothing.
        runFor(200);
        assertNull(tabs.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void watchTaskClaimableAfterTheWatchedMinutes() throws Exception {
        login("13800000001");
        // 31 minutes watched today, as the server and the app (its saved watch seconds) both counted them
        synchronized (backend.state()) {
            // 31 × 60000 = 1,860,000 ms, which is past the 30-minute mark and short of the
            // 60-minute one.
            backend.user(10001).watchMs = 31 * 60000L;
            // This day string uses the JVM's default time zone, while the app-side date below is
            // formatted in GMT+08.
            backend.user(10001).watchDay = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        }
        java.text.SimpleDateFormat gmt8 = new java.text.SimpleDateFormat("yyyy-MM-dd");
        gmt8.setTimeZone(java.util.TimeZone.getTimeZone("GMT+08"));
        // The app's own record for user 10001 is a dataTime date and a timerCount of 31 × 60 =
        // 1860 seconds, matching the server's 31 minutes.
        SharedPreferencesTool.put(App.getInstance(), "10001", "dataTime", gmt8.format(new java.util.Date()));
        SharedPreferencesTool.put(App.getInstance(), "10001", "timerCount", 31 * 60L);
        View menu = enterRoom("20001");
        // The room menu's daily button opens the task dialog, which is located by the text of its
        // 30-minute row.
        menu.findViewById(R.id.dailtBtn).performClick();
        View tasks = dialogWith("观看30分钟").getWindow().getDecorView();
        View later = row(tasks, "观看60分钟");
        // For the 60-minute task, 1860 s is less than 3600 s, so progress reads 0/1 and no claim
        // button shows.
        assertEquals("0/1", ((TextView) later.findViewById(R.id.strTips1)).getText().toString());
        assertEquals(View.GONE, later.findViewById(R.id.submitTask1).getVisibility());
        TextView claim = (TextView) row(tasks, "观看30分钟").findViewById(R.id.submitTask1);
        assertEquals("领取", claim.getText().toString());

        // The first claim, made with no WeChat bound, brings up the bind prompt; that prompt's
        // button starts the binding page.
        claim.performClick();
        Intent bind = click(room, inDialog(R.id.btnRelogin));
        assertEquals("BindWeiChatFragment", bind.getStringExtra("FRAGMENTNAME"));
        synchronized (backend.state()) {
            backend.user(10001).wechat = "wx-union-10001";
        }
        claim.performClick();
        // The row is looked up again on each poll, so the check reads whichever view the list
        // shows after the claim.
        waitFor(() -> "已领取".equals(((TextView) row(tasks, "观看30分钟").findViewById(R.id.submitTask1)).getText().toString()));
        // 5000 + 10 = 5010 after the 30-minute reward.
        assertEquals(5010, backend.coins(10001));
    }

    @Test
    public void bindsWeChat() throws Exception {
        login("13800000001");
        // With no Wechat client set, tapping bind produces the not-installed toast.
        ShareSDK.setClient(Wechat.NAME, null);
        Activity page = host(FragmentTransparentActivtiy.class, "BindWeiChatFragment");
        page.findViewById(R.id.btn_bind).performClick();
        toast("您还未安装微信客户端");
        // The client's reply supplies the unionid, which must end up as the backend user's wechat
        // value.
        ShareSDK.setClient(Wechat.NAME, "{\"unionid\":\"wx-union-10001\",\"nickname\":\"微信用户\"}");
        page.findViewById(R.id.btn_bind).performClick();
        waitFor(() -> page.findViewById(R.id.ll_bind_success).getVisibility() == View.VISIBLE);
        assertEquals("绑定成功", ((TextView) page.findViewById(R.id.tv_bind_success_tip)).getText().toString());
        assertEquals("wx-union-10001", backend.user(10001).wechat);
        // The client is cleared again so that later tests start without one.
        ShareSDK.setClient(Wechat.NAME, null);
    }

    @Test
    public void taskCentreListsTasksAndClaimsFinishedOnes() throws Exception {
        login("13800000001");
        // A follow event from 10001 to 20002, timestamped now, is placed in the backend's event
        // log so that the follow task counts as done while the other tasks stay unfinished.
        Map<String, Object> follow = new HashMap<>();
        follow.put("type", "follow");
        follow.put("ts", System.currentTimeMillis());
        follow.put("uid", 10001);
        follow.put("to", 20002);
        follow.put("amount", 1L);
        synchronized (backend.state()) {
            backend.state().events.add(follow);
        }
        TabMenuActivity tabs = me();
        Activity tasks = open(clickTo(tabs, R.id.btnTask, "TaskFragment"));
        assertEquals("未完成", button(tasks, "每日签到"));
        assertEquals("未完成", button(tasks, "送出一个礼物"));
        // a claim that cannot reach the server says so and leaves no loading dialog up
        AppConfig.completeDailyTaskUrl = "http://127.0.0.1:1/q100/completeDailyTask";
        row(tasks, "关注一位主播").findViewById(R.id.btnConfirm).performClick();
        toast("领取失败，请稍后重试");
        // A failed claim must also reset the static LoadingDialog.dialog to null.
        assertNull(LoadingDialog.dialog);
        AppConfig.completeDailyTaskUrl = backend.baseUrl() + "/q100/completeDailyTask";
        row(tasks, "关注一位主播").findViewById(R.id.btnConfirm).performClick();
        // The claim succeeds with the already-received toast; the balance rises from 5000 to 5010
        // and the row's button changes to claimed.
        toast(tasks.getString(R.string.tips_aleady_received));
        assertEquals(5010, backend.coins(10001));
        assertEquals("已领取", button(tasks, "关注一位主播"));
    }

    /**
     * Text of the confirm button in the named task's row, which shows that task's state.
     */
    private static String button(Activity tasks, String task) throws Exception {
        return ((TextView) row(tasks, task).findViewById(R.id.btnConfirm)).getText().toString();
    }

    @Test
    public void levelPageShowsExperienceAndWhatIsMissing() throws Exception {
        login("13800000001");
        TabMenuActivity tabs = me();
        Activity level = open(clickTo(tabs, R.id.btn_level, "MyLevelFragment"));
        // 300 experience is level 3; level 4 starts at 600
        waitText(level, R.id.strExp, "当前经验：300");
        waitText(level, R.id.strNextExp, "距离升级还需经验：300");
        ProgressBar progress = (ProgressBar) level.findViewById(R.id.pb_progressbar);
        // The bar runs from 0 to level 4's threshold of 600, filled to the current 300; the cached
        // nextexp holds 600 − 300 = 300.
        assertEquals(600, progress.getMax());
        assertEquals(300, progress.getProgress());
        assertEquals(300, CacheDataManager.getInstance().loadUser().nextexp);
    }
}
