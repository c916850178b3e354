/*
 * Drives the first-run path screen by screen. It waits until StartActivity hides its welcome view,
 * taps the phone button, builds the LoginActivity from the intent that tap started, enters a
 * number and password, and follows the next started intent to TabMenuActivity. Each next activity
 * is built by hand from the recorded intent, because Robolectric only records started activities
 * and does not launch them. The final check searches the fragment tree for a visible TabFragment
 * whose live adapter has items.
 */
package com.calrovel.live.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.calrovel.live.LiveTestBase;
import com.calrovel.live.R;
import com.calrovel.live.application.App;
import com.calrovel.live.fragment.TabFragment;

import org.junit.Test;

import java.util.List;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A fresh install starts, shows the login buttons, logs in by phone and password, and lists live rooms at Home. */
public class PhoneLoginToHomeTest extends LiveTestBase {

    @Test
    public void freshInstallLogsInByPhoneAndShowsHomeLiveList() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().visible().get();
        // The phone button is tapped only after the welcome view is gone, matching the point at
        // which the login buttons show.
        waitFor(() -> start.findViewById(R.id.welcome).getVisibility() == View.GONE);
        start.findViewById(R.id.btnPhone).performClick();
        runFor(100);
        Intent toLogin = nextWithComponent(start);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().visible().get();
        ((EditText) login.findViewById(R.id.userId)).setText("13800000001");
        ((EditText) login.findViewById(R.id.passWord)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        Intent[] toTabs = new Intent[1];
        // The assignment inside the condition keeps the last polled intent. An intent without a
        // component fails the check and polling continues, but that intent has already been
        // consumed.
        waitFor(() -> (toTabs[0] = shadowOf(login).getNextStartedActivity()) != null && toTabs[0].getComponent() != null);
        assertEquals(TabMenuActivity.class.getName(), toTabs[0].getComponent().getClassName());
        // The login reply for this number is expected to carry uid 10001, and it must already be
        // the current user when TabMenuActivity is about to open.
        assertEquals("10001", App.currentUser.uid);

        TabMenuActivity tabs = Robolectric.buildActivity(TabMenuActivity.class, toTabs[0]).setup().visible().get();
        waitFor(() -> liveRows(tabs) > 0);
        assertTrue(liveRows(tabs) > 0);
    }

    private static Intent nextWithComponent(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Implicit intents are skipped, since only an explicit component can be built into the
        // next screen.
        while (next != null && next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(next);
        return next;
    }

    /** Items of the visible Home tab's live list. */
    private static int liveRows(TabMenuActivity tabs) {
        return liveRows(tabs.getSupportFragmentManager().getFragments());
    }

    /**
     * Searches depth-first through nested fragments. A visible TabFragment with a non-empty
     * liveAdapter returns its count; otherwise the child fragments of each added fragment are
     * searched. A result of 0 means nothing has loaded yet, which keeps waitFor polling.
     */
    private static int liveRows(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            if (f instanceof TabFragment && f.isVisible()) {
                RecyclerView.Adapter<?> rooms = field(f, "liveAdapter");
                if (rooms != null && rooms.getItemCount() > 0) {
                    return rooms.getItemCount();
                }
            }
            // Only added fragments are asked for their child fragment manager. Others count as 0.
            int inner = f.isAdded() ? liveRows(f.getChildFragmentManager().getFragments()) : 0;
            if (inner > 0) {
                return inner;
            }
        }
        return 0;
    }
}
