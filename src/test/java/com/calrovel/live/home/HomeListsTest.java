/*
 * Checks Home's three list tabs (0 follow, 1 hot, 2 new star) against live rooms placed on the
 * test backend. Tabs are reached through HomeTestBase's helpers, rows are counted from each tab's
 * liveAdapter, and the results of taps are read from the intents the tab activity starts. One test
 * fills the server with 205 extra rooms to exercise paging, pull-to-refresh and the avatar link. A
 * second checks the two banners and the ad card. A third breaks the live-list URL to see which tab
 * Home opens on.
 */
package com.calrovel.live.home;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.activity.AdWebViewActivity;
import com.calrovel.live.activity.FollewOrFansActivity;
import com.calrovel.live.activity.TabMenuActivity;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.fragment.HomeFragment;
import com.calrovel.live.fragment.TabFragment;
import com.calrovel.live.model.WebTransportModel;
import com.hejunlin.superindicatorlibray.LoopViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's follow / hot / new star tabs list the server's live rooms, page by page; an avatar opens the homepage; banners and ads. */
public class HomeListsTest extends HomeTestBase {

    @Test
    public void threeTabsListRoomsRefreshLoadMoreAndOpenHomepage() throws Exception {
        // This adds hosts 40001 to 40205; together with the backend's own live rooms they make the
        // 208 rooms counted below.
        addLiveRooms(205);
        TabMenuActivity tabs = openTabs(10001);
        HomeFragment home = (HomeFragment) tabs.getSupportFragmentManager().findFragmentByTag("ListFragment");
        // 10001 follows 20001, who is live: the follow tab opens first, counts one room and shows 20 new stars below
        waitFor(() -> homeTab(tabs, 0) != null && rows(homeTab(tabs, 0)) == 1);
        TabFragment follow = homeTab(tabs, 0);
        // The follow tab's new-star adapter is read by reflection; it lists 20 hosts under the one
        // followed room.
        waitFor(() -> HomeTestBase.<RecyclerView.Adapter<?>>field(follow, "xinxingAdapter").getItemCount() == 20);
        // Pager item 0, with tab_1 selected and tab_2 not, shows that the follow tab is the
        // starting page.
        assertEquals(0, ((ViewPager) home.getView().findViewById(R.id.mAbSlidingTabView)).getCurrentItem());
        assertTrue(home.getView().findViewById(R.id.tab_1).isSelected());
        assertFalse(home.getView().findViewById(R.id.tab_2).isSelected());
        assertEquals("- 您关注的主播有1个在直播 -", ((TextView) follow.getView().findViewById(R.id.tv_corn_live_num)).getText().toString());

        // hot: 208 live rooms and the ad, 200 a page; the six most watched are the top cards, the rest rows
        TabFragment hot = showHomeTab(tabs, 1);
        // Page one holds 200 entries; six become top cards, leaving 200 − 6 = 194 rows.
        waitFor(() -> rows(hot) == 194);
        assertEquals("小美", ((TextView) hot.getView().findViewById(R.id.nickname_1)).getText().toString());
        RecyclerView hotList = hot.getView().findViewById(R.id.recyclerview);
        // Scrolling far past the end asks for page two. The 208 rooms plus the ad make 209
        // entries, and 209 − 6 cards = 203 rows.
        hotList.scrollBy(0, 100000);
        waitFor(() -> rows(hot) == 203);

        // a new, much watched room comes on; pulling the list down reloads page one
        synchronized (backend.state()) {
            // Rooms are keyed by host uid, so 40205 is the newest added room; 99999 watchers make
            // it the most watched, so after a reload it takes the first top card.
            backend.state().rooms.get(40205).watchCount = 99999;
        }
        // The list is returned to the top and given 200 ms to settle before the pull gesture.
        hotList.scrollToPosition(0);
        runFor(200);
        pull(hotList);
        // A reload brings back page one only, so the count drops back to 194 and the first card
        // now shows the newly most-watched host.
        waitFor(() -> rows(hot) == 194 && "主播205".contentEquals(((TextView) hot.getView().findViewById(R.id.nickname_1)).getText()));

        // new star lists the low-level hosts
        TabFragment star = showHomeTab(tabs, 2);
        // The new-star list fills one 200-entry page.
        waitFor(() -> rows(star) == 200);

        // a row's avatar opens its host's homepage
        showHomeTab(tabs, 1);
        // After switching back to hot, 300 ms lets the list lay out before row scans it.
        runFor(300);
        row(hot.getView(), "主播3").findViewById(R.id.headImg).performClick();
        Intent page = started(tabs);
        assertEquals(FollewOrFansActivity.class.getName(), page.getComponent().getClassName());
        // The homepage activity receives the host's uid as the userinfo string.
        assertEquals("40003", page.getStringExtra("userinfo"));
    }

    @Test
    public void bannersAndAdsOpenTheirPages() throws Exception {
        TabMenuActivity tabs = openTabs(10001);
        TabFragment hot = showHomeTab(tabs, 1);
        LoopViewPager banners = hot.getView().findViewById(R.id.viewpager);
        waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2);
        String[] titles = {"主播招募", "贵族特权"};
        for (int i = 0; i < 2; i++) {
            banners.setCurrentItem(i);
            runFor(100);
            banners.findViewById(R.id.image).performClick();
            WebTransportModel page = (WebTransportModel) started(tabs).getSerializableExtra("msgBanner");
            // Banner i opens /web/b(i+1), so index 0 opens /web/b1 with the first title.
            assertEquals(backend.baseUrl() + "/web/b" + (i + 1), page.url);
            assertEquals(titles[i], page.title);
        }
        // three live rooms and the ad make four top cards; the ad's opens the ad page
        waitFor(() -> "下载游戏领金币".contentEquals(((TextView) hot.getView().findViewById(R.id.nickname_4)).getText()));
        // With three live rooms ahead of it, the ad sits in the fourth top card.
        hot.getView().findViewById(R.id.remen_top4).performClick();
        Intent toAd = started(tabs);
        assertEquals(AdWebViewActivity.class.getName(), toAd.getComponent().getClassName());
        AdWebViewActivity adPage = Robolectric.buildActivity(AdWebViewActivity.class, toAd).setup().visible().get();
        assertEquals("下载游戏领金币", ((TextView) adPage.findViewById(R.id.web_title)).getText().toString());
        // The ad page loads the ad URL with the user's uid and login token appended as query
        // parameters.
        assertEquals(backend.baseUrl() + "/web/ad1?uid=10001&token=" + backend.user(10001).token,
                shadowOf((WebView) adPage.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void homeOpensOnHotWhenTheFollowedListCannotBeHad() throws Exception {
        // Port 1 on the loopback address makes the live-list request fail, so the followed list
        // cannot be loaded.
        AppConfig.liveListUrl = "http://127.0.0.1:1/live/livelist";
        TabMenuActivity tabs = openTabs(10001);
        waitFor(() -> homeTab(tabs, 1) != null);
        HomeFragment home = (HomeFragment) tabs.getSupportFragmentManager().findFragmentByTag("ListFragment");
        // Pager index 1 with tab_2 selected means Home opened on the hot tab.
        assertEquals(1, ((ViewPager) home.getView().findViewById(R.id.mAbSlidingTabView)).getCurrentItem());
        assertTrue(home.getView().findViewById(R.id.tab_2).isSelected());
    }

    /**
     * Simulates a downward drag on the list: a press at y=100, then eight moves from y=150 to
     * y=500 in 50-pixel steps (event time t+y), then a release at y=500 at t+600, for 400 pixels
     * in all.
     */
    private static void pull(RecyclerView list) throws Exception {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 500; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 500, 0));
    }
}
