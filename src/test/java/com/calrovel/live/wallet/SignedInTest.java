/*
 * Base for app-level tests that drive real activities under Robolectric: it opens the main tabs
 * and live rooms, follows the intents their clicks start into new activities, and waits on views,
 * toasts and dialogs instead of asserting once, because the app loads from the backend
 * asynchronously. Activities built through enterRoom are recorded in opened and torn down after
 * each test; those built by me, open and host are not. room keeps the latest room so subclasses
 * can search its window or click inside it.
 */
package com.calrovel.live.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrovel.live.LiveTestBase;
import com.calrovel.live.R;
import com.calrovel.live.activity.NewRoomActivity;
import com.calrovel.live.activity.TabMenuActivity;
import com.calrovel.live.application.App;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A test whose user is logged in the app's way (the server's login reply saved, the IM signed in), and that
 * opens the app's screens from the intents its entries start.
 */
public abstract class SignedInTest extends LiveTestBase {
    /**
     * Controllers of activities built by keep, destroyed in insertion order by closeOpened.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /** The room enterRoom opened. */
    protected NewRoomActivity room;

    /** The main tabs with Me shown and its user details loaded. */
    protected static TabMenuActivity me() throws Exception {
        // Built without keep, so closeOpened never destroys these tabs.
        TabMenuActivity tabs = Robolectric.buildActivity(TabMenuActivity.class).setup().visible().get();
        tabs.findViewById(R.id.layout_people).performClick();
        // The tab shows the logged-in uid only after the user details have loaded; the null check
        // covers the time before its layout is inflated.
        waitFor(() -> tabs.findViewById(R.id.tv_user_id) != null
                && ((TextView) tabs.findViewById(R.id.tv_user_id)).getText().toString().contains(App.currentUser.uid));
        return tabs;
    }

    /**
     * Opens the host's live room as a viewer from the main tabs, as a tap in the live list does, and returns its bottom
     * menu once shown.
     */
    protected View enterRoom(String hostUid) throws Exception {
        TabMenuActivity tabs = keep(Robolectric.buildActivity(TabMenuActivity.class));
        // openFromLiveList must leave the room's start intent on the tabs' started-activity queue,
        // which the next line takes.
        openFromLiveList(tabs, hostUid);
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        room = keep(Robolectric.buildActivity(NewRoomActivity.class, intent));
        // The bottom menu fragment is created and resumed after the activity itself, so its view
        // is returned only once it has resumed; returning earlier could give null.
        waitFor(() -> room.roomFragment.chatLink.bottomMenuFragment != null && room.roomFragment.chatLink.bottomMenuFragment.isResumed());
        return room.roomFragment.chatLink.bottomMenuFragment.getView();
    }

    private <T extends Activity> T keep(ActivityController<T> controller) {
        opened.add(controller);
        // The controller is recorded before it is driven through create, start, resume and
        // visible, so closeOpened sees every activity built here.
        return controller.setup().visible().get();
    }

    /** Closes the rooms and tabs the test opened, so that their listeners leave the IM. */
    @After
    public void closeOpened() {
        for (ActivityController<?> controller : opened) {
            // Skips activities already destroyed during the test, whose lifecycle cannot be run
            // again.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** Builds the activity an intent names, as the system starts it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) throws Exception {
        // Loads the class the intent's component names; an intent without an explicit component
        // throws here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (T) Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /** A fragment host opened with FRAGMENTNAME and the given further extras (name, value, ...). */
    protected static <T extends Activity> T host(Class<T> host, String name, String... extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), host).putExtra("FRAGMENTNAME", name);
        // Extras come as name/value pairs; an odd count such as ("a", "1", "b") reads past the
        // array on the last name and throws.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return open(intent);
    }

    /** Clicks the view and returns the activity the click started (permission requests skipped). */
    protected static Intent click(Activity activity, View view) throws Exception {
        view.performClick();
        // A one-slot array because the lambda can only write into an effectively final variable.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent i = shadowOf(activity).getNextStartedActivity();
            // Intents without a component, such as permission requests, are taken off the queue
            // and dropped; the first explicit one is returned and later ones stay queued.
            while (i != null && i.getComponent() == null) {
                i = shadowOf(activity).getNextStartedActivity();
            }
            next[0] = i;
            return i != null;
        });
        return next[0];
    }

    /** Clicks the view and checks the screen it opened by its FRAGMENTNAME. */
    protected static Intent clickTo(Activity activity, int id, String fragmentName) throws Exception {
        Intent intent = click(activity, activity.findViewById(id));
        assertEquals(fragmentName, intent.getStringExtra("FRAGMENTNAME"));
        return intent;
    }

    protected static void setText(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Waits until the view shows exactly this text. */
    protected static void waitText(Activity activity, int id, String text) throws Exception {
        waitFor(() -> text.equals(((TextView) activity.findViewById(id)).getText().toString()));
    }

    /** Waits for the toast with this text. */
    protected static void toast(String text) throws Exception {
        // String.valueOf turns a missing latest toast into "null", so the comparison never throws
        // before any toast has been shown.
        waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** The first view under root showing the text (a TextView whose text contains it), or null. */
    protected static View find(View root, String text) {
        // Depth-first with the parent checked before its children, and matching by substring, so a
        // containing TextView wins over a deeper exact match.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the view (an activity's window, say) shows the text, and returns the view showing it. */
    protected static View shown(View root, String text) throws Exception {
        View[] v = new View[1];
        // The assignment inside the condition keeps the match from the poll that succeeded.
        waitFor(() -> (v[0] = find(root, text)) != null);
        return v[0];
    }

    protected static View shown(Activity activity, String text) throws Exception {
        return shown(activity.getWindow().getDecorView(), text);
    }

    /** The list row (a direct child of a list) that shows the text. */
    protected static View row(View root, String text) throws Exception {
        View v = shown(root, text);
        // Climbs until the parent is a RecyclerView or AdapterView; a view with no such ancestor
        // reaches the top of the hierarchy and the climb fails with an exception.
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView || v.getParent() instanceof android.widget.AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    protected static View row(Activity activity, String text) throws Exception {
        return row(activity.getWindow().getDecorView(), text);
    }

    /** The view with this id in a showing dialog (the latest such), once there is one. */
    protected static View inDialog(int id) throws Exception {
        View[] v = new View[1];
        // The function yields the found view itself, so showing returns it directly.
        waitFor(() -> (v[0] = showing(d -> d.getWindow().getDecorView().findViewById(id))) != null);
        return v[0];
    }

    /** A showing dialog that shows the text (the latest such), once there is one. */
    protected static Dialog dialogWith(String text) throws Exception {
        Dialog[] dialog = new Dialog[1];
        // Maps a dialog to itself when it shows the text and to null otherwise, so showing returns
        // the dialog.
        waitFor(() -> (dialog[0] = showing(d -> find(d.getWindow().getDecorView(), text) != null ? d : null)) != null);
        return dialog[0];
    }

    private static <T> T showing(java.util.function.Function<Dialog, T> what) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the most recently shown dialog back, so the latest match wins; dismissed
        // dialogs and ones without a window are skipped.
        for (int i = shown.size() - 1; i >= 0; i--) {
            T found = shown.get(i).isShowing() && shown.get(i).getWindow() != null ? what.apply(shown.get(i)) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
