/*
 * Tests the homepage as different viewers. Seeded gifts feed the investor heads. As a visitor, the
 * page shows the profile and follow state, and the ranking and room background open the guardian
 * ranking and the live room. The more menu reports a user, by choosing "举报" and then a reason, and
 * blacklists a user. On one's own homepage the follow area and more button are hidden, and
 * btn_edit opens the edit-profile page. choose() picks an item by its text from whatever list
 * dialog is showing.
 */
package com.calrovel.live.profile;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.calrovel.live.R;
import com.calrovel.live.activity.FollewOrFansActivity;
import com.calrovel.live.activity.FragmentMgrActivity;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.activity.NewRoomActivity;
import com.calrovel.live.model.LiveModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** P2: a user's homepage (FollewOrFansActivity, extra "userinfo" = uid, as Me, lists and rooms send it). */
public class HomepageTest extends ProfileTestBase {

    /**
     * The event is appended straight to the backend store with the current time, so it falls in
     * the present period for ranking.
     */
    private void gift(int from, int to, long coins) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("type", "gift");
        e.put("ts", System.currentTimeMillis());
        e.put("uid", from);
        e.put("to", to);
        e.put("amount", coins);
        backend.state().events.add(e);
    }

    @Test
    public void showsProfileAndInvestorsAndEntersTheirRoom() throws Exception {
        // Two distinct givers to 20001 fill two investor slots. That is why rank_head_2 is visible
        // and rank_head_3 stays gone.
        gift(10002, 20001, 500);
        gift(10001, 20001, 100);
        FollewOrFansActivity page = homepage(10001, 20001);
        assertEquals("ID 20001", text(page, R.id.userId));
        assertEquals("粉丝:3", text(page, R.id.tv_fans_num));
        assertEquals("每晚八点见", text(page, R.id.content));
        assertEquals("已关注", text(page, R.id.tv_folows));
        assertEquals("已关注", text(page, R.id.btn_edit));
        assertEquals(View.VISIBLE, page.findViewById(R.id.rank_head_2).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.rank_head_3).getVisibility());

        page.findViewById(R.id.Rank).performClick();
        // The ranking opens the guardian ranking with the host's uid as fragmentData.
        assertEquals("20001", started(page, FragmentTransparentActivtiy.class, "GuardianRankingFragment").getStringExtra("fragmentData"));
        page.findViewById(R.id.iv_space_room_bg).performClick();
        Intent room = started(page, NewRoomActivity.class, null);
        // The room intent carries a serializable LiveModel whose host is the page's user.
        assertEquals("20001", ((LiveModel) room.getSerializableExtra("chatRoomMsg")).getHost().getUid());
    }

    /**
     * Waits for a dialog that is actually showing, since each choice may open the next menu.
     */
    private static void choose(String item) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView list = menu.findViewById(R.id.dialogList);
        int position = -1;
        // Matches the item by text. If several match, the last one wins, and position stays -1
        // when nothing matches.
        for (int i = 0; i < list.getCount(); i++) if (item.equals(list.getItemAtPosition(i))) position = i;
        list.performItemClick(null, position, position);
        // A short run lets the click's follow-up, such as the next menu or a request, begin before
        // the caller goes on.
        runFor(50);
    }

    @Test
    public void moreMenuReportsAndBlocks() throws Exception {
        FollewOrFansActivity page = homepage(10001, 20002);
        page.findViewById(R.id.btnSetting).performClick();
        choose("举报");
        choose("广告骚扰");
        waitFor(() -> ShadowToast.showedToast("举报成功"));
        // get(0) takes the first recorded report, so this test expects no other report before it.
        Map<String, Object> report = backend.reports().get(0);
        assertEquals(20002, report.get("ruid"));
        assertEquals("广告骚扰", report.get("reason"));

        page.findViewById(R.id.btnSetting).performClick();
        choose("加入黑名单");
        waitFor(() -> ShadowToast.showedToast("拉黑成功"));
        assertTrue(backend.user(10001).blacklist.contains(20002));
    }

    @Test
    public void ownHomepageOffersEditInsteadOfFollow() throws Exception {
        // Viewer and owner are the same uid, so the page takes its own-profile form.
        FollewOrFansActivity page = homepage(10001, 10001);
        assertEquals(View.GONE, page.findViewById(R.id.ll_follow_or_fans_bg).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.btnSetting).getVisibility());
        assertEquals("编辑资料", text(page, R.id.btn_edit));
        page.findViewById(R.id.btn_edit).performClick();
        started(page, FragmentMgrActivity.class, "EditInfoFragment");
    }
}
