/*
 * Covers following from a homepage and the follows and fans lists on it, with viewer 10001 looking
 * at user 20002. The toggle test checks that both buttons change label together and that the
 * backend follow list changes. The list test seeds 22 fans of 20002, then checks three things: the
 * follows tab shows one row, the fans tab loads 20 rows and then 23 after scrolling to the end,
 * and tapping a row opens that user's homepage. rows() and row() convert between adapter positions
 * and data rows.
 */
package com.calrovel.live.profile;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.activity.FollewOrFansActivity;
import com.calrovel.live.server.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** F1 and F2 on a user's homepage: follow and unfollow, and the follows and fans tabs page by page. */
public class FollowTest extends ProfileTestBase {

    @Test
    public void followsAndUnfollowsFromTheHomepage() throws Exception {
        FollewOrFansActivity page = homepage(10001, 20002);
        assertEquals("关注", text(page, R.id.tv_folows));
        assertEquals("关注", text(page, R.id.btn_edit));
        // Either button toggles the follow. tv_folows follows here, and btn_edit unfollows at 283.
        page.findViewById(R.id.tv_folows).performClick();
        waitFor(() -> ShadowToast.showedToast("关注成功!"));
        assertEquals("已关注", text(page, R.id.tv_folows));
        assertEquals("已关注", text(page, R.id.btn_edit));
        assertTrue(backend.user(10001).follows.contains(20002));

        page.findViewById(R.id.btn_edit).performClick();
        waitFor(() -> ShadowToast.showedToast("已取消关注!"));
        assertEquals("关注", text(page, R.id.tv_folows));
        assertEquals("关注", text(page, R.id.btn_edit));
        assertFalse(backend.user(10001).follows.contains(20002));
    }

    private static RecyclerView list(FollewOrFansActivity page) {
        return page.findViewById(R.id.recyclerview);
    }

    /** Rows of the list below its refresh header and the profile header. */
    private static int rows(FollewOrFansActivity page) {
        return list(page).getAdapter().getItemCount() - 3;
    }

    private static String row(FollewOrFansActivity page, int index) {
        // Data row 0 sits at adapter position 2, after the two header positions.
        RecyclerView.ViewHolder holder = list(page).findViewHolderForAdapterPosition(index + 2);
        return ((TextView) holder.itemView.findViewById(R.id.nickname)).getText().toString();
    }

    @Test
    public void followsAndFansTabsLoadPageByPage() throws Exception {
        // The 22 new fans plus the one seeded fan of 20002 make 23. The first page holds 20 of
        // them, and the seeded fan is listed first.
        for (int i = 0; i < 22; i++) {
            Store.User fan = new Store.User();
            fan.uid = 40000 + i;
            fan.nickname = "粉丝" + i;
            fan.follows.add(20002);
            backend.state().users.put(fan.uid, fan);
        }
        FollewOrFansActivity page = homepage(10001, 20002);
        waitFor(() -> rows(page) == 1);
        assertEquals("小美", row(page, 0));

        page.findViewById(R.id.tab_2).performClick();
        waitFor(() -> rows(page) == 20);
        assertEquals("认证用户", row(page, 0));
        // Scrolling far past the end reaches the last row, which triggers loading the next page.
        list(page).scrollBy(0, 100000);
        waitFor(() -> rows(page) == 23);
        // Scrolling back to the top and letting it settle lays out position 2 again for the tap
        // after switching tabs.
        list(page).scrollToPosition(0);
        runFor(100);

        page.findViewById(R.id.tab_1).performClick();
        waitFor(() -> rows(page) == 1);
        // The single row in the follows tab is the one user 20002 follows. Tapping it opens
        // homepage "20001".
        list(page).findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("20001", started(page, FollewOrFansActivity.class, null).getStringExtra("userinfo"));
    }
}
