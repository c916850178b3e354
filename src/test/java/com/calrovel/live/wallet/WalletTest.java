/*
 * Exercises the wallet end to end against the test backend: a viewer's coin spend and the recharge
 * and history web pages, then a host's earnings, withdrawal form, paged withdrawal records and the
 * shell-to-coin exchange. Each test logs in, reaches a screen through the intent a click starts,
 * using click, clickTo, open and host from SignedInTest, and checks both what the screen shows and
 * what the backend stored. Balances are read before and after an action so the exact change can be
 * asserted, and backend.state() is locked whenever its data is edited directly.
 */
package com.calrovel.live.wallet;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.calrovel.live.R;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.activity.TabMenuActivity;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.model.WebTransportModel;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet of Me: recharge and coin history pages, earnings, withdrawal, its records and the shell exchange. */
public class WalletTest extends SignedInTest {

    @Test
    public void meOpensRechargeAndCoinHistoryPages() throws Exception {
        login("13800000001");
        // a gift of 10 coins sent to 小美 in her room
        View menu = enterRoom("20001");
        menu.findViewById(R.id.btnGift).performClick();
        runFor(300);
        pick(room.roomFragment.chatLink.getFragmentManager().findFragmentByTag("GiftViewFragment").getView(), 1, 1);
        room.findViewById(R.id.btnSendGift).performClick();
        // One gift costs 10 coins here, leaving 4990, the same balance the history page must show
        // below.
        waitFor(() -> backend.coins(10001) == 4990);
        TabMenuActivity tabs = me();
        // Each row holds the button id as a string, the URL the intent must carry, the page title,
        // and a piece of the fetched page; ids are stored as strings to fit the String[][] and
        // parsed back in the loop.
        String[][] pages = {{String.valueOf(R.id.btn_coin), AppConfig.wxPayUrl, "充值", "充值暂不可用"},
                {String.valueOf(R.id.btn_coin_hostroy), AppConfig.rewardUrl, "金币历史", "<td>送出礼物</td><td>-10</td></tr></table><p>余额 4990 金币"}};
        for (String[] page : pages) {
            Intent intent = click(tabs, tabs.findViewById(Integer.parseInt(page[0])));
            WebTransportModel model = (WebTransportModel) intent.getSerializableExtra("msgBanner");
            assertEquals(page[1], model.url);
            Activity web = open(intent);
            waitText(web, R.id.web_title, page[2]);
            String loaded = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
            // The web view appends uid and token as query parameters, e.g. the recharge URL
            // followed by ?uid=10001&token=...; the loaded URL is also the failure message.
            assertTrue(loaded, loaded.startsWith(page[1] + "?uid=10001&token="));
            // Fetches the URL exactly as loaded, so the server renders the page for this user.
            assertTrue(fetch(loaded).contains(page[3]));
        }
        // the recharge page takes no payment
        assertEquals(4990, backend.coins(10001));
    }

    @Test
    public void earningsShowShellAndCashedOutAndLeadOn() throws Exception {
        login("13900000001");
        TabMenuActivity tabs = me();
        Activity profit = open(clickTo(tabs, R.id.btnProfit, "MyProfitFragment"));
        waitText(profit, R.id.strShell, "珍珠：12000");
        waitText(profit, R.id.strCoins, "已提现：0元");
        clickTo(profit, R.id.btnConfirm, "WithdrawalsFragment");
        clickTo(profit, R.id.btnExchange, "ExchangeFragment");
    }

    @Test
    public void withdrawalChecksItsFieldsAndIsRecorded() throws Exception {
        login("13900000001");
        Activity profit = host(FragmentTransparentActivtiy.class, "MyProfitFragment");
        waitText(profit, R.id.strShell, "珍珠：12000");
        Activity form = open(clickTo(profit, R.id.btnConfirm, "WithdrawalsFragment"));
        // 12000 shell shows as 1200 yuan withdrawable, ten shell to the yuan.
        waitText(form, R.id.strCash, "可提现金额：1200元");
        // Each refused case changes one field: empty or 50 is under the minimum, then a mismatched
        // or empty account, an empty name, an empty phone, and 250, which is not a multiple of
        // 100.
        withdraw(form, "", "ali@example.com", "ali@example.com", "李美", "13900000001", "提现额度大于100元方可提现!");
        withdraw(form, "50", "ali@example.com", "ali@example.com", "李美", "13900000001", "提现额度大于100元方可提现!");
        withdraw(form, "200", "ali@example.com", "ali@example.co", "李美", "13900000001", "请确认输入的提现账户!");
        withdraw(form, "200", "", "", "李美", "13900000001", "请确认输入的提现账户!");
        withdraw(form, "200", "ali@example.com", "ali@example.com", "", "13900000001", "请输入真实姓名!");
        withdraw(form, "200", "ali@example.com", "ali@example.com", "李美", "", "请输入正确的手机号!");
        withdraw(form, "250", "ali@example.com", "ali@example.com", "李美", "13900000001", "额度为100的倍数才可以提现!");
        // None of the refused attempts may reach the backend.
        assertTrue(backend.withdrawals(20001).isEmpty());
        withdraw(form, "200", "ali@example.com", "ali@example.com", "李美", "13900000001", "提交成功!");
        // 1200 less the 200 withdrawn leaves 1000.
        waitText(form, R.id.strCash, "可提现金额：1000元");
        Map<String, Object> recorded = backend.withdrawals(20001).get(0);
        // The backend keeps money as the string typed into the form, not as a number.
        assertEquals("200", recorded.get("money"));
        assertEquals("ali@example.com", recorded.get("aliaccount"));
        assertEquals("李美", recorded.get("aliaccount_name"));
        assertEquals("13900000001", recorded.get("cellphone"));
    }

    private static void withdraw(Activity form, String amount, String account, String again, String name, String phone, String answer)
            throws Exception {
        setText(form, R.id.editInputCash, amount);
        setText(form, R.id.editPay, account);
        setText(form, R.id.editPay2, again);
        setText(form, R.id.editTrueName, name);
        setText(form, R.id.editCallPhone, phone);
        form.findViewById(R.id.btnWithdrawals).performClick();
        toast(answer);
        // Without this reset the second call, which expects the same toast as the first, would be
        // satisfied by the first call's toast.
        org.robolectric.shadows.ShadowToast.reset();
    }

    @Test
    public void withdrawalRecordsLoadByPage() throws Exception {
        login("13900000001");
        synchronized (backend.state()) {
            List<Map<String, Object>> records = backend.state().users.get(20001).withdrawals;
            // Twenty-five records of 100 to 2500, each one minute older than the one before.
            for (int i = 0; i < 25; i++) {
                Map<String, Object> w = new java.util.HashMap<>();
                w.put("date", String.valueOf(System.currentTimeMillis() - i * 60000L));
                w.put("money", String.valueOf(100 * (i + 1)));
                w.put("type", "已到账");
                records.add(w);
            }
        }
        Activity log = host(FragmentTransparentActivtiy.class, "WithdrawalsRecordFragment");
        RecyclerView list = (RecyclerView) log.findViewById(R.id.recyclerview);
        // The first page holds 20 records; scrolling far past the end triggers the next load,
        // which brings the remaining 5.
        waitFor(() -> adapterCount(list) == 20);
        list.scrollBy(0, 100000);
        waitFor(() -> adapterCount(list) == 25);
        // Scrolling to the last item binds the 2500 row (i = 24, 100 × 25) so it can be found on
        // screen.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shown(log, "2500");
    }

    /** Items of the app's adapter under an XRecyclerView (whose own adapter wraps it). */
    private static int adapterCount(RecyclerView list) throws Exception {
        // getDeclaredField sees only fields declared by the list's own runtime class, so this
        // works only when list is the XRecyclerView subclass itself.
        java.lang.reflect.Field f = list.getClass().getDeclaredField("mAdapter");
        f.setAccessible(true);
        return ((RecyclerView.Adapter<?>) f.get(list)).getItemCount();
    }

    @Test
    public void exchangesShellForCoinsFromTheServersList() throws Exception {
        login("13900000001");
        Activity profit = host(FragmentTransparentActivtiy.class, "MyProfitFragment");
        waitText(profit, R.id.strShell, "珍珠：12000");
        Activity exchange = open(clickTo(profit, R.id.btnExchange, "ExchangeFragment"));
        waitText(exchange, R.id.strShell, "我的珍珠：12000");
        shown(exchange, "1200 金币");
        // Coins before the exchange, so the gain can be checked exactly.
        long coins = backend.coins(20001);
        row(exchange, "1000 珍珠").findViewById(R.id.btnExchange).performClick();
        toast("兑换成功");
        waitText(exchange, R.id.strShell, "我的珍珠：11000");
        assertEquals(11000, backend.shell(20001));
        // 1000 shell bought 110 coins.
        assertEquals(coins + 110, backend.coins(20001));
        // With only 50 shell left, the 100-shell row must be refused and the coins stay unchanged.
        backend.setShell(20001, 50);
        row(exchange, "100 珍珠").findViewById(R.id.btnExchange).performClick();
        toast("珍珠不足");
        assertEquals(coins + 110, backend.coins(20001));
    }
}
