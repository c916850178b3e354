/*
 * Tests leaderboards, family anchor lists and a host's guardians against gift events written into
 * the backend store with shifted timestamps. gifts() seeds gifts so that 20001 receives the most
 * today but 20002 receives the most over all time. Each test checks ordering by period with
 * place(). The Rank tab test works through star, wealth and family boards, selecting a board tab
 * and then a period tab. Clicking a row opens a homepage or the family anchor list with the same
 * period. The other two tests host FamilyAnchorListFragment and GuardianRankingFragment directly
 * with their data and period extras.
 */
package com.calrovel.live.rank;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.activity.FollewOrFansActivity;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.activity.TabMenuActivity;
import com.calrovel.live.message.LoggedInTest;
import com.calrovel.live.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Leaderboards, a family's anchors and a host's guardians, by period. */
public class RankTest extends LoggedInTest {

    /**
     * The L suffix makes the product a long. daysAgo * DAY then stays in long arithmetic: 40 days
     * is 3,456,000,000 ms, more than an int holds.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /** The server records a gift of coins from one user to another, daysAgo days ago. */
    private void gift(int from, int to, long coins, int daysAgo) {
        Store store = backend.state();
        // The append is made while holding the store's monitor, like any other access to it that
        // synchronizes on store.
        synchronized (store) {
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("type", "gift");
            // A gift 40 days ago falls outside today and this week but inside the total period.
            e.put("ts", System.currentTimeMillis() - daysAgo * DAY);
            e.put("uid", from);
            e.put("to", to);
            e.put("amount", coins);
            store.events.add(e);
        }
    }

    /** Seed gifts: today 小美 500 (from 10002), 阿杰 100 (from 10001); forty days ago 阿杰 600 (from 10001). */
    private void gifts() {
        gift(10002, 20001, 500, 0);
        gift(10001, 20002, 100, 0);
        // 20002 receives 100 today plus 600 earlier, 700 in all. 20001 receives 500, all today. So
        // 20001 leads today, 20002 leads in total, and both givers appear for today.
        gift(10001, 20002, 600, 40);
    }

    /** Taps the tab and returns the list of the period page its board then shows. */
    private static RecyclerView tapPeriod(Fragment board, int tab) throws Exception {
        board.getView().findViewById(tab).performClick();
        runFor(100);
        // After the tap and a short run, the list is taken from the page the board's pager now
        // shows.
        return shownPage(board).getView().findViewById(R.id.recyclerview);
    }

    /** The page a pager (id mAbSlidingTabView) of the given fragment shows. */
    private static Fragment shownPage(Fragment owner) throws Exception {
        runFor(100);
        ViewPager pager = owner.getView().findViewById(R.id.mAbSlidingTabView);
        // Returns the adapter's item for the pager's current index, and that item's view is what
        // callers search.
        return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    /** The position among the list's rows of the row showing text. */
    private static int place(RecyclerView list, String text) {
        // The index is among the RecyclerView's child views, which are laid out in display order,
        // so it compares order only for rows currently on screen.
        return list.indexOfChild(row(list, text));
    }

    @Test
    public void boardsByTypeAndPeriodOpenHomepageOrFamilyAnchors() throws Exception {
        gifts();
        login("13800000001");
        TabMenuActivity tabs = Robolectric.buildActivity(TabMenuActivity.class).setup().visible().get();
        tabs.findViewById(R.id.layout_rank).performClick();
        runFor(100);
        Fragment boards = tabs.getSupportFragmentManager().findFragmentByTag("rankFragment");

        // star board: today 小美 leads, over all time 阿杰
        Fragment star = shownPage(boards);
        RecyclerView today = shownPage(star).getView().findViewById(R.id.recyclerview);
        waitFor(() -> row(today, "小美") != null && row(today, "阿杰") != null);
        // Today's amounts are 500 against 100, so 20001's row is above 20002's.
        assertEquals(true, place(today, "小美") < place(today, "阿杰"));
        RecyclerView total = tapPeriod(star, R.id.tab_4);
        waitFor(() -> row(total, "阿杰") != null && row(total, "小美") != null);
        // Over all time 700 beats 500, so the order flips.
        assertEquals(true, place(total, "阿杰") < place(total, "小美"));
        row(total, "小美").performClick();
        Intent home = nextStarted(tabs);
        assertEquals(FollewOrFansActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("20001", home.getStringExtra("userinfo"));

        // wealth board: the givers
        boards.getView().findViewById(R.id.tab_2).performClick();
        RecyclerView givers = tapPeriod(shownPage(boards), R.id.tab_1);
        waitFor(() -> row(givers, "认证用户") != null && row(givers, "测试用户") != null);
        // The wealth board lists givers only. Today's givers 10002 and 10001 appear, and 20001,
        // who only received, does not.
        assertNull(row(givers, "小美"));

        // family board: a family opens its anchors for the same period
        boards.getView().findViewById(R.id.tab_4).performClick();
        RecyclerView families = tapPeriod(shownPage(boards), R.id.tab_1);
        waitFor(() -> row(families, "星光家族") != null && row(families, "夜色家族") != null);
        row(families, "星光家族").performClick();
        Intent anchors = nextStarted(tabs);
        assertEquals("FamilyAnchorListFragment", anchors.getStringExtra("FRAGMENTNAME"));
        assertEquals("1", anchors.getStringExtra("fragmentData"));
        // The family row passes family "1" and the period "daily" of the board tab that was shown.
        assertEquals("daily", anchors.getStringExtra("fragmentType"));
    }

    private Fragment hosted(String name, String data, String type) {
        // host() starts FragmentTransparentActivtiy with this intent and returns the fragment
        // named by FRAGMENTNAME.
        return host(new Intent(RuntimeEnvironment.getApplication(), FragmentTransparentActivtiy.class)
                .putExtra("FRAGMENTNAME", name).putExtra("fragmentData", data).putExtra("fragmentType", type));
    }

    @Test
    public void familyAnchorsByPeriod() throws Exception {
        gifts();
        login("13800000001");
        Fragment week = hosted("FamilyAnchorListFragment", "1", "week");
        RecyclerView list = week.getView().findViewById(R.id.xr_family_anchor_list);
        waitFor(() -> row(list, "小美") != null && row(list, "阿杰") != null);
        // This week excludes the 40-day gift: 500 against 100, and the coin label shows 20001's
        // 500.
        assertEquals(true, place(list, "小美") < place(list, "阿杰"));
        assertEquals("财富值:500", ((TextView) row(list, "小美").findViewById(R.id.tv_family_anchor_coin)).getText().toString());
        assertNull(row(list, "夜猫"));
        Fragment total = hosted("FamilyAnchorListFragment", "1", "total");
        RecyclerView all = total.getView().findViewById(R.id.xr_family_anchor_list);
        waitFor(() -> row(all, "阿杰") != null && row(all, "小美") != null);
        // Over all time 20002's 700 puts its row above 20001's.
        assertEquals(true, place(all, "阿杰") < place(all, "小美"));
        row(all, "阿杰").performClick();
        assertEquals("20002", nextStarted(total.getActivity()).getStringExtra("userinfo"));
    }

    @Test
    public void guardiansOfAHostInFourPeriods() throws Exception {
        // With gifts(), 20002 receives 300 from 10002 and 100 from 10001 today. 10002 leads today,
        // and the coin field shows 300 + 100 = 400.
        gift(10002, 20002, 300, 0);
        gifts();
        login("13800000001");
        // No period extra is given. The guardian fragment's own pager and tabs choose the period.
        Fragment guardians = hosted("GuardianRankingFragment", "20002", null);
        RecyclerView today = shownPage(guardians).getView().findViewById(R.id.recyclerview);
        waitFor(() -> row(today, "认证用户") != null && row(today, "测试用户") != null);
        assertEquals(true, place(today, "认证用户") < place(today, "测试用户"));
        assertEquals("400", ((TextView) guardians.getView().findViewById(R.id.strCoins)).getText().toString());
        RecyclerView total = tapPeriod(guardians, R.id.tab_4);
        // The expected order is part of the wait, so it passes only once the total figures are
        // shown: 10001 gave 100 + 600 = 700, 10002 gave 300, and the host's coins are 1000.
        waitFor(() -> row(total, "测试用户") != null && place(total, "测试用户") < place(total, "认证用户"));
        assertEquals("1000", ((TextView) guardians.getView().findViewById(R.id.strCoins)).getText().toString());
        row(total, "测试用户").performClick();
        assertEquals("10001", nextStarted(guardians.getActivity()).getStringExtra("userinfo"));
    }
}
