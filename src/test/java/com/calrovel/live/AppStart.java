/*
 * Launches StartActivity with a launcher intent and walks the chain of activities it starts, up to
 * five screens. For each screen it runs the looper until a next activity is started or the welcome
 * view is hidden, then prints the screen, screenshots it and builds the next activity from the
 * recorded intent. The test passes only if the chain begins at StartActivity and the last screen
 * shows the phone button with the welcome view gone.
 */
package com.calrovel.live;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.calrovel.live.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: the app, then StartActivity as the launcher intent opens it, against the backend
 * replacement. Follows each screen the start chain opens, prints which activity and fragments show, and saves a
 * PNG of each under target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends LiveTestBase {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(StartActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().visible().get();
        List<String> shown = new ArrayList<>();
        for (int screen = 0; screen < 5 && activity != null; screen++) {
            Intent next = null;
            // Each screen gets up to 15 seconds of wall time. Polling every 100 ms lets posted
            // delays and network replies run before the next check.
            for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end && next == null; ) {
                runFor(100);
                next = shadowOf(activity).getNextStartedActivity();
                // Intents without a component are skipped, because the next screen can only be
                // built from an explicit class name.
                while (next != null && next.getComponent() == null) {
                    next = shadowOf(activity).getNextStartedActivity();
                }
                // On StartActivity the wait ends early once the welcome view is GONE, since the
                // login buttons then show without a new activity starting.
                if (activity instanceof StartActivity && activity.findViewById(R.id.welcome).getVisibility() == View.GONE) {
                    break;
                }
            }
            // The extra half second lets the screen finish drawing before it is printed and saved.
            runFor(500);
            String name = activity.getClass().getSimpleName();
            System.out.println("showing: " + name + fragments(activity) + " -> " + screenshot(activity, screen + "-" + name));
            shown.add(name);
            // With no next intent, the current screen is the last one, and the assertions below
            // check it.
            if (next == null) {
                break;
            }
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().visible().get();
        }
        assertEquals("StartActivity", shown.get(0));
        // a fresh install ends on the login buttons, the splash images gone
        assertEquals(View.GONE, activity.findViewById(R.id.welcome).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnPhone).getVisibility());
    }

    private static String fragments(Activity activity) {
        StringBuilder sb = new StringBuilder();
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) {
                    // The first visible fragment opens the bracket and later ones follow after
                    // commas, for example " [A, B]". With none visible, the method returns an
                    // empty string.
                    sb.append(sb.length() == 0 ? " [" : ", ").append(f.getClass().getSimpleName());
                }
            }
        }
        return sb.length() == 0 ? "" : sb.append(']').toString();
    }
}
