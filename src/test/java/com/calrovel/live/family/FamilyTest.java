/*
 * Drives the family and agent screens through the signed-in test harness and checks both what the
 * screens show and what the fake backend stores. Each test logs in by phone number, opens a screen
 * through the harness helpers, and asserts on views, toasts and backend users. event inserts
 * activity records straight into the backend's shared state under its lock, and pick answers the
 * date picker. All dates are relative to the current time, so the expected counts hold on any day.
 */
package com.calrovel.live.family;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calrovel.live.R;
import com.calrovel.live.activity.FragmentMgrActivity;
import com.calrovel.live.activity.TabMenuActivity;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.server.Store;
import com.calrovel.live.view.LoadingDialog;
import com.calrovel.live.wallet.SignedInTest;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Families and agents: joining by code, and the agent console of the family leader 30001 (family 1: 20001, 20002). */
public class FamilyTest extends SignedInTest {

    @Test
    public void joinsFamilyByCode() throws Exception {
        login("13800000001");
        TabMenuActivity tabs = me();
        // A plain member is not shown the agent console entry.
        assertEquals(View.GONE, tabs.findViewById(R.id.btnOfficialActing).getVisibility());
        Activity family = open(clickTo(tabs, R.id.btnMyFamily, "MyFamilyFragment"));
        // A code made only of spaces is rejected like an empty one, with the input tip.
        setText(family, R.id.code, "   ");
        family.findViewById(R.id.btnConfirm).performClick();
        toast(family.getString(R.string.tips_input_invitation_code));
        setText(family, R.id.code, "XG2024");
        family.findViewById(R.id.btnConfirm).performClick();
        toast(family.getString(R.string.tips_inform_family));
        // A successful join closes the page and puts user 10001 in family 1 on the backend.
        assertTrue(family.isFinishing());
        assertEquals(1, backend.user(10001).familyId);
    }

    @Test
    public void agentConsoleOpensEachTool() throws Exception {
        login("13800000030");
        TabMenuActivity tabs = me();
        // The entry becomes visible only after the screen has loaded data, so the test waits for
        // it instead of asserting at once.
        waitFor(() -> tabs.findViewById(R.id.btnOfficialActing).getVisibility() == View.VISIBLE);
        Activity console = open(clickTo(tabs, R.id.btnOfficialActing, "OfficialActingFragmnet"));
        List<String> opened = new ArrayList<>();
        for (int id : new int[]{R.id.btn_bound_anchor, R.id.btn_invite_anchor, R.id.btn_gift_deduct, R.id.btn_anchor_attendance,
                R.id.btn_fans_growth, R.id.btn_wechat_visitor, R.id.btn_anchor_share}) {
            Intent tool = click(console, console.findViewById(id));
            // Each tool is recorded as FRAGMENTNAME plus its type extra, if any, so the four data
            // tools that share RelatedDataQueryFragment show up as types 1 to 4.
            opened.add(tool.getStringExtra("FRAGMENTNAME") + (tool.hasExtra("type") ? tool.getStringExtra("type") : ""));
        }
        assertEquals(Arrays.asList("BoundAnchorFragment", "InviteAnchorFragment", "GiftDeductFragment", "RelatedDataQueryFragment1",
                "RelatedDataQueryFragment2", "RelatedDataQueryFragment3", "RelatedDataQueryFragment4"), opened);
    }

    @Test
    public void removesBoundAnchorOnlyAfterConfirming() throws Exception {
        login("13800000030");
        Activity bound = host(FragmentMgrActivity.class, "BoundAnchorFragment");
        shown(bound, "阿杰");
        row(bound, "小美").performClick();
        // Cancelling the confirm dialog must leave 20001 in family 1.
        inDialog(R.id.comm_cancel).performClick();
        runFor(300);
        assertEquals(1, backend.user(20001).familyId);
        row(bound, "小美").performClick();
        inDialog(R.id.comm_confirm).performClick();
        toast("移除成功");
        // Confirming sets the family to 0 and removes that row, while the other anchor's row
        // stays.
        assertEquals(0, backend.user(20001).familyId);
        runFor(200);
        assertNull(find(bound.getWindow().getDecorView(), "小美"));
        shown(bound, "阿杰");
    }

    @Test
    public void copiesInviteCode() throws Exception {
        login("13800000030");
        Activity invite = host(FragmentMgrActivity.class, "InviteAnchorFragment");
        shown(invite, "XG2024");
        invite.findViewById(R.id.rl_copy_invited_code).performClick();
        toast("成功复制到剪切板");
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("XG2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void giftCommissionNeedsBothDatesAndFiltersByAnchor() throws Exception {
        login("13800000030");
        // Today 20001 gets 1000 and 20002 gets 500; the 3000 from three days ago falls outside the
        // yesterday-to-today range picked below.
        event("gift", 20001, 1000, 0);
        event("gift", 20002, 500, 0);
        event("gift", 20001, 3000, 3);
        Activity deduct = host(FragmentMgrActivity.class, "GiftDeductFragment");
        // Start and end dates are each required, in that order, before any query is sent.
        deduct.findViewById(R.id.btn_gift_deduct).performClick();
        toast("请选择开始时间");
        pick(deduct, R.id.et_deduct_start_time, 1);
        deduct.findViewById(R.id.btn_gift_deduct).performClick();
        toast("请选择结束时间");
        pick(deduct, R.id.et_deduct_end_time, 0);
        deduct.findViewById(R.id.btn_gift_deduct).performClick();
        waitText(deduct, R.id.tv_gift_deduct_integral, "150积分");  // 10% of the 1500 shells since yesterday
        setText(deduct, R.id.et_deduct_anchor_id, "20002");
        deduct.findViewById(R.id.btn_gift_deduct).performClick();
        // Filtered to 20002, the result is 10% of 500, which is 50.
        waitText(deduct, R.id.tv_gift_deduct_integral, "50积分");
        runFor(200);
        // 1000 no longer appears anywhere, so 20001's row has gone from the filtered list.
        assertNull(find(deduct.getWindow().getDecorView(), "1000"));
        // a query that cannot reach the server leaves no loading dialog up
        AppConfig.percentageDetailUrl = "http://127.0.0.1:1/q101/percentagedetail";
        deduct.findViewById(R.id.btn_gift_deduct).performClick();
        waitFor(() -> LoadingDialog.dialog == null);
    }

    @Test
    public void anchorDataByDateAndAnchor() throws Exception {
        login("13800000030");
        event("live", 20001, 2700, 0);
        event("follow", 20001, 1, 0);
        event("follow", 20001, 1, 0);
        event("enter", 20001, 1, 0);
        event("share", 20001, 1, 0);
        event("share", 20002, 1, 0);
        // per type: the value shown for 20001 today
        String[] today = {"45", "2", "1", "1"};
        // Each type opens its own query screen for 20001 today; for type 4, only 20001's share
        // counts, not 20002's.
        for (int type = 1; type <= 4; type++) {
            Activity query = host(FragmentMgrActivity.class, "RelatedDataQueryFragment", "type", String.valueOf(type));
            setText(query, R.id.et_query_anchor_id, "20001");
            query.findViewById(R.id.btn_start_query).performClick();
            View row = row(query, "小美");
            assertEquals(today[type - 1], ((android.widget.TextView) row.findViewById(R.id.tv_gift_deduct_item_id)).getText().toString());
            if (type > 1) {
                assertNull(find(query.getWindow().getDecorView(), "阿杰"));  // only the anchor asked for
            }
            // Every event was recorded today, so querying yesterday must show 0.
            pick(query, R.id.et_relate_query_time, 1);
            query.findViewById(R.id.btn_start_query).performClick();
            waitFor(() -> "0".equals(((android.widget.TextView) row(query, "小美").findViewById(R.id.tv_gift_deduct_item_id)).getText().toString()));
        }
    }

    @Test
    public void shareCountsLoadTheNextPage() throws Exception {
        login("13800000030");
        // Holds the backend state's lock, as event does, while adding 45 anchors to family 1 so
        // that both the first and the second page can fill.
        synchronized (backend.state()) {
            for (int i = 1; i <= 45; i++) {
                Store.User anchor = new Store.User();
                anchor.uid = 50000 + i;
                anchor.nickname = "主播" + i;
                anchor.anchor = true;
                anchor.familyId = 1;
                backend.state().users.put(anchor.uid, anchor);
            }
        }
        FragmentMgrActivity query = host(FragmentMgrActivity.class, "RelatedDataQueryFragment", "type", "4");
        // The list is the fragment's own shareList, so its size tracks the rows loaded so far.
        List<?> rows = field(query.getSupportFragmentManager().getFragments().get(0), "shareList");
        query.findViewById(R.id.btn_start_query).performClick();
        // The first page holds 20 rows.
        waitFor(() -> rows.size() == 20);
        ((android.support.v7.widget.RecyclerView) query.findViewById(R.id.rv_related_query)).scrollBy(0, 100000);
        waitFor(() -> rows.size() > 20);
        runFor(200);
        // After the scroll and a pause, there are exactly 40 rows: one scroll loads one more page
        // of 20, not all the remaining anchors.
        assertEquals(40, rows.size());
    }

    /** Picks the day some days back in the date picker that the field opens, and confirms it. */
    private static void pick(Activity activity, int field, int daysAgo) throws Exception {
        activity.findViewById(field).performClick();
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("datepicker") != null);
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("datepicker");
        Calendar day = Calendar.getInstance();
        // Calendar handles month and year rollover when days are subtracted; its 0-based month is
        // passed to the picker as is.
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        runFor(100);
    }

    /** Records what happened to an anchor some days ago (a gift's amount is its shells too). */
    private void event(String type, int anchor, long amount, int daysAgo) {
        Map<String, Object> e = new HashMap<>();
        e.put("type", type);
        // The L makes the product a long: for example, 3 days back is 3 × 86,400,000 = 259,200,000
        // ms earlier.
        e.put("ts", System.currentTimeMillis() - daysAgo * 86400000L);
        // A live event is done by the anchor; every other type is done by user 10002 to the
        // anchor.
        e.put("uid", type.equals("live") ? anchor : 10002);
        e.put("to", anchor);
        e.put("amount", amount);
        // The amount is stored under both amount and shell.
        e.put("shell", amount);
        synchronized (backend.state()) {
            backend.state().events.add(e);
        }
    }
}
