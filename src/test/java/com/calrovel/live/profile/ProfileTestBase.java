/*
 * Base for the profile-area tests, built on LiveTestBase's backend, login and waiting helpers.
 * logIn turns a seed uid into a login by that user's phone. next() and started() read activities
 * started from a given activity, skipping intents without a component. homepage and editor build
 * the two host activities and wait for the data their tests assert on. text and save give shared
 * access to a text view and the toolbar's save action. Every getNextStartedActivity call consumes
 * one queued intent, so tests read started intents in the order they were started.
 */
package com.calrovel.live.profile;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import com.calrovel.live.LiveTestBase;
import com.calrovel.live.R;
import com.calrovel.live.activity.FollewOrFansActivity;
import com.calrovel.live.activity.FragmentMgrActivity;

import org.robolectric.Robolectric;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A seed user logged in the app's way (the login reply saved, the IM signed in), and the screens of this area. */
public abstract class ProfileTestBase extends LiveTestBase {

    /** Logs in with the seed user's phone and password and saves the server's reply as the app does. */
    protected void logIn(int uid) throws Exception {
        // The seed user's cellphone is looked up in the backend and passed to LiveTestBase's
        // login.
        login(backend.user(uid).cellphone);
    }

    /** The next activity started from this one, skipping permission requests; null if none. */
    protected static Intent next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Intents with no component are taken off the queue and dropped until a component intent
        // or null comes up.
        while (next != null && next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** Waits for the next activity started from this one and checks its class and FRAGMENTNAME. */
    protected static Intent started(Activity activity, Class<?> target, String fragmentName) throws Exception {
        Intent[] found = new Intent[1];
        // found[0] holds the intent the lambda polls for, so it is available after the wait.
        waitFor(() -> (found[0] = next(activity)) != null);
        assertNotNull(found[0]);
        assertEquals(target.getName(), found[0].getComponent().getClassName());
        // A null fragmentName asserts that the intent has no FRAGMENTNAME extra at all.
        assertEquals(fragmentName, found[0].getStringExtra("FRAGMENTNAME"));
        return found[0];
    }

    /** Opens uid's homepage as viewer and waits for the profile reply to show the nickname. */
    protected FollewOrFansActivity homepage(int viewer, int uid) throws Exception {
        logIn(viewer);
        Intent intent = new Intent().putExtra("userinfo", String.valueOf(uid));
        FollewOrFansActivity page = Robolectric.buildActivity(FollewOrFansActivity.class, intent).setup().visible().get();
        String nickname = backend.user(uid).nickname;
        // The backend's nickname for uid appearing in the page shows that the profile reply has
        // been bound.
        waitFor(() -> nickname.equals(text(page, R.id.nickname)));
        return page;
    }

    protected static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Opens FragmentMgrActivity on a page, as the app does (FRAGMENTNAME). */
    protected static FragmentMgrActivity editor(String fragmentName) {
        Intent intent = new Intent().putExtra("FRAGMENTNAME", fragmentName);
        return Robolectric.buildActivity(FragmentMgrActivity.class, intent).setup().visible().get();
    }

    /** Taps the page's toolbar action (save / submit). */
    protected static void save(FragmentMgrActivity host) {
        Menu menu = ((Toolbar) host.findViewById(R.id.toolbar)).getMenu();
        // The first toolbar menu item is the page's action. performIdentifierAction runs it as if
        // the user had chosen it.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
    }
}
