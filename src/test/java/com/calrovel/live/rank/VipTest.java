/*
 * Tests the nobility purchase page and the VIP and honour title pages, each hosted in the
 * transparent fragment activity. The purchase test follows one path from start to finish: it reads
 * the level prices, clicks buy, opens the web page that the click starts, buys through the
 * backend's one-month link, and then resumes the page to see the new state. The titles test moves
 * through the tabs, the rule dialogs and the recharge tips, ending with the clipboard and the
 * WeChat launch. The tall screen qualifier keeps every row laid out, so lookups by title find
 * them.
 */
package com.calrovel.live.rank;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.message.LoggedInTest;
import com.calrovel.live.model.WebTransportModel;
import com.calrovel.live.utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.sharesdk.framework.ShareSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Nobility levels and their purchase page, VIP honour titles (on a tall screen that shows every row). */
@Config(qualifiers = "w360dp-h1600dp")
public class VipTest extends LoggedInTest {

    /**
     * The fragment to show is chosen by its name in the "FRAGMENTNAME" extra. Its string payload
     * goes under "fragmentData", and a null payload is passed through unchanged.
     */
    private static Intent page(String name, String data) {
        return new Intent(RuntimeEnvironment.getApplication(), FragmentTransparentActivtiy.class)
                .putExtra("FRAGMENTNAME", name).putExtra("fragmentData", data);
    }

    /**
     * The cast is unchecked. An id that is not a TextView throws ClassCastException, and an id
     * missing from root throws NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void nobilityLevelsPricesAndBuyingOnTheWebPage() throws Exception {
        login("13800000001");
        ActivityController<FragmentTransparentActivtiy> host =
                Robolectric.buildActivity(FragmentTransparentActivtiy.class, page("NobilityControlFragment", "0")).setup().visible();
        View root = host.get().findViewById(R.id.contentFrame);
        // Prices load asynchronously. Waiting for the first level's 3000 price ensures the other
        // labels have been bound before they are read.
        waitFor(() -> text(root, R.id.tv_current_price).contains("3000元"));
        assertEquals("未开通", text(root, R.id.tv_nobility_state));
        assertEquals("赠" + Utility.formatNumber("3000") + "金币", text(root, R.id.tv_nob_give_coin));
        ViewPager levels = root.findViewById(R.id.viewpager);
        // Page index 2 is the third level. The pause lets the pager settle and bind that page
        // before its own state and grading labels are read.
        levels.setCurrentItem(2);
        runFor(100);
        assertEquals("30000元/未开通", text(root, R.id.tv_nobility_state1));
        assertEquals("保级金额:0/10000", text(root, R.id.tv_grading_sum));

        // Returning to page 0 makes the buy click purchase the first level, which the web model
        // reports as vipLevel "1".
        levels.setCurrentItem(0);
        root.findViewById(R.id.btnBuyNob).performClick();
        // The buy click uses startActivityForResult, so the intent is taken from the result queue
        // rather than from the plain started activities.
        ShadowActivity.IntentForResult buy = shadowOf(host.get()).getNextStartedActivityForResult();
        assertEquals(WebActivity.class.getName(), buy.intent.getComponent().getClassName());
        WebTransportModel web = (WebTransportModel) buy.intent.getSerializableExtra("msgBanner");
        assertEquals(backend.baseUrl() + "/recharge/appbuyvip", web.url);
        assertEquals("1", web.vipLevel);
        assertEquals("0", web.agentId);

        // the page the app opens offers red V; its one-month link buys it with coins (the server's own check)
        WebView page = Robolectric.buildActivity(WebActivity.class, buy.intent).setup().get().findViewById(R.id.web_view);
        String opened = shadowOf(page).getLastLoadedUrl();
        // The pattern captures the href value that ends in months=1. The URL is then resolved
        // against the opened page, so a relative link also works.
        Matcher month = Pattern.compile("href=\"([^\"]*months=1)\"").matcher(fetch(opened));
        assertTrue(month.find());
        String oneMonth = new URL(new URL(opened), month.group(1)).toString();
        // 2999 coins is one short of the 3000 price, so the server refuses. With 5000 coins the
        // purchase succeeds, and 5000 - 3000 leaves the 2000 asserted below.
        backend.setCoins(10001, 2999);
        assertTrue(fetch(oneMonth).contains("金币不足"));
        backend.setCoins(10001, 5000);
        assertTrue(fetch(oneMonth).contains("购买成功"));
        assertEquals(2000, backend.coins(10001));
        // The purchase happened outside this activity. Pausing and resuming makes the page fetch
        // its state again, after which it shows the level as opened and disables the buy button.
        host.pause().resume();
        waitFor(() -> "已开通".equals(text(root, R.id.tv_nobility_state)));
        assertEquals(false, root.findViewById(R.id.btnBuyNob).isEnabled());
    }

    @Test
    public void honourTitlesRulesAndRechargeTips() throws Exception {
        login("13800000002");
        Fragment titles = host(page("MyTitleFragment", null));
        ViewPager pages = titles.getView().findViewById(R.id.mAbSlidingTabView);
        // Child 0 of the tab pager is the VIP title page. Its list fills asynchronously, so rows
        // are found by title text rather than by position.
        View vip = pages.getChildAt(0);
        RecyclerView vips = vip.findViewById(R.id.recyclerview);
        waitFor(() -> row(vips, "红V") != null && row(vips, "紫V") != null);
        assertEquals("当前称号：银冠", text(vip, R.id.sitTitle));
        // The members button must open a dialog, and a row's own rule button must open another
        // that is showing.
        vip.findViewById(R.id.btnMembers).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        row(vips, "紫V").findViewById(R.id.btnRule).performClick();
        assertEquals(true, ShadowDialog.getLatestDialog().isShowing());

        titles.getView().findViewById(R.id.tab_2).performClick();
        runFor(100);
        // Position 1 is fetched through the adapter instead of getChildAt, because a ViewPager's
        // child order need not follow page positions.
        View honour = ((Fragment) pages.getAdapter().instantiateItem(pages, 1)).getView();
        RecyclerView honours = honour.findViewById(R.id.recyclerview);
        waitFor(() -> row(honours, "红V") != null && row(honours, "银冠") != null);
        // Each honour row states the recharge needed to open it, and the page header shows the
        // experience still needed for the next level.
        assertEquals("开通需充值：50000元", text(row(honours, "银冠"), R.id.strTips));
        assertEquals("升级还需：1000", text(honour, R.id.strNextExp));
        honour.findViewById(R.id.btnRule).performClick();
        // The rule and recharge buttons start new fragment pages by name, so the test reads the
        // FRAGMENTNAME extra from the next started intent.
        assertEquals("RuleFragment", nextStarted(titles.getActivity()).getStringExtra("FRAGMENTNAME"));
        honour.findViewById(R.id.btnRecharge).performClick();
        Intent tips = nextStarted(titles.getActivity());
        assertEquals("TipsRecharge", tips.getStringExtra("FRAGMENTNAME"));

        Fragment recharge = host(tips);
        recharge.getView().findViewById(R.id.btn_copy).performClick();
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("官方充值客服微信", clip.getText().toString());
        recharge.getView().findViewById(R.id.btn_open_wechat).performClick();
        // With no WeChat client registered, the open button only shows a toast. After a client is
        // registered, the same click launches the WeChat package. The finally block unregisters
        // the client so later tests start without it.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        ShareSDK.setClient("Wechat", "{}");
        try {
            recharge.getView().findViewById(R.id.btn_open_wechat).performClick();
            assertEquals("com.tencent.mm", shadowOf(recharge.getActivity()).getNextStartedActivity().getComponent().getPackageName());
        } finally {
            ShareSDK.setClient("Wechat", null);
        }
    }
}
