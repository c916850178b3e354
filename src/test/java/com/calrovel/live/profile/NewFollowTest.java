/*
 * Tests the recommended-anchors screen in two ways. The first registers a new account through the
 * register form, requesting an SMS code and reading it from the backend. That form must start the
 * offer and then the tabs. In the offer, two anchors are picked and one is tapped twice, and
 * follow must save exactly the two picked. skip, used by the seed user 10001, must save nothing
 * beyond that user's existing follow. Both flows must clear the stored "isShow" flag so the offer
 * is not made again, and both must finish the screen.
 */
package com.calrovel.live.profile;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.calrovel.live.activity.TabMenuActivity;
import com.calrovel.live.fragment.RegisterFragment;
import com.calrovel.live.server.Store;
import com.calrovel.live.utils.SharedPreferencesTool;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** F3: recommended anchors to follow (FragmentTransparentActivtiy "NewFollowFragment"), offered once after registering. */
public class NewFollowTest extends ProfileTestBase {

    /**
     * Grid position 0 is not an anchor cell. Waiting for more than one item and a bound position 1
     * means at least one anchor cell is laid out.
     */
    private static FragmentTransparentActivtiy page(Intent intent) throws Exception {
        FragmentTransparentActivtiy page = Robolectric.buildActivity(FragmentTransparentActivtiy.class, intent).setup().visible().get();
        RecyclerView grid = page.findViewById(R.id.recyclerview);
        waitFor(() -> grid.getAdapter().getItemCount() > 1 && grid.findViewHolderForAdapterPosition(1) != null);
        return page;
    }

    /** Taps the grid cell of the anchor with this nickname. */
    private static void pick(FragmentTransparentActivtiy page, String nickname) throws Exception {
        // Running first lets the previous tap's update finish before the cells are read.
        runFor(100);
        RecyclerView grid = page.findViewById(R.id.recyclerview);
        // Every laid-out cell with a matching nickname is clicked. Cells that are not laid out
        // give null holders and are skipped.
        for (int i = 1; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder cell = grid.findViewHolderForAdapterPosition(i);
            if (cell != null && nickname.equals(((TextView) cell.itemView.findViewById(R.id.nickname)).getText().toString())) {
                cell.itemView.performClick();
            }
        }
    }

    private static boolean offeredAgain(FragmentTransparentActivtiy page) {
        // Reads the boolean "isShow" from the "userinfo" preferences. Both flows expect it false
        // once the screen is done.
        return SharedPreferencesTool.getBoolean2(page, "userinfo", "isShow");
    }

    @Test
    public void aNewAccountFollowsTheAnchorsItPicks() throws Exception {
        Intent registerIntent = new Intent().putExtra("FRAGMENTNAME", "RegisterFragment0");
        FragmentTransparentActivtiy form = Robolectric.buildActivity(FragmentTransparentActivtiy.class, registerIntent).setup().visible().get();
        ((EditText) form.findViewById(R.id.userId)).setText("13900000077");
        form.findViewById(R.id.strCode).performClick();
        // RegisterFragment's private smsId is read by reflection. It becomes non-null once the
        // code request is answered, and only then can the backend's last code for the phone be
        // typed.
        Field smsId = RegisterFragment.class.getDeclaredField("smsId");
        smsId.setAccessible(true);
        // The register form's first support fragment is taken to be the RegisterFragment.
        waitFor(() -> smsId.get(form.getSupportFragmentManager().getFragments().get(0)) != null);
        ((EditText) form.findViewById(R.id.passWord)).setText("goodpass1");
        ((EditText) form.findViewById(R.id.code)).setText(backend.lastSmsCode("13900000077"));
        form.findViewById(R.id.btn_login).performClick();
        // the offer opens on top of the tabs
        Intent offer = started(form, FragmentTransparentActivtiy.class, "NewFollowFragment");
        started(form, TabMenuActivity.class, null);

        FragmentTransparentActivtiy page = page(offer);
        // Five items here versus four at 605 for 10001, who already follows 20001.
        assertEquals(5, ((RecyclerView) page.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        pick(page, "小美");
        pick(page, "阿杰");
        // The second tap on the same cell undoes its pick, so that anchor is not followed.
        pick(page, "阿杰");
        pick(page, "新人小鹿");
        page.findViewById(R.id.btnFollow).performClick();
        Store.User me = backend.userByPhone("13900000077");
        // The wait ends when two follows are stored. The set check then shows they are 20001 and
        // 20003.
        waitFor(() -> me.follows.size() == 2);
        assertEquals(new HashSet<>(Arrays.asList(20001, 20003)), me.follows);
        assertFalse(offeredAgain(page));
        assertTrue(page.isFinishing());
    }

    @Test
    public void skipFollowsNobody() throws Exception {
        logIn(10001);
        FragmentTransparentActivtiy page = page(new Intent().putExtra("FRAGMENTNAME", "NewFollowFragment"));
        assertEquals(4, ((RecyclerView) page.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        pick(page, "阿杰");
        // skip discards the pick made just before it. 10001 keeps only the seed follow of 20001.
        page.findViewById(R.id.skip).performClick();
        runFor(200);
        assertTrue(page.isFinishing());
        assertEquals(new HashSet<>(Arrays.asList(20001)), backend.user(10001).follows);
        assertFalse(offeredAgain(page));
    }
}
