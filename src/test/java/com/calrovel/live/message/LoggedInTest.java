/*
 * Base for tests that run with a logged-in user. Before each test it empties the static
 * conversation map that the IM replacement keeps across the whole run. It provides extra IM
 * sessions for peers (peer, say), a follow-up on the intents a given activity started
 * (nextStarted), a way to host one fragment (host) and a recursive text search through list rows
 * (row). peer and say are static and public, so room tests that do not extend this class reuse
 * them.
 */
package com.calrovel.live.message;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrovel.live.LiveTestBase;
import com.calrovel.live.activity.FragmentTransparentActivtiy;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A test whose user is logged in the app's way (server login reply cached, IM signed in). */
public abstract class LoggedInTest extends LiveTestBase {

    /** The IM replacement keeps every user's conversations for the whole run; each test starts with none. */
    @Before
    public void forgetChats() throws Exception {
        // The map is a static field, so get(null) reads it. Clearing it drops every user's
        // conversations, the app user's included.
        Field conversations = TIMManager.class.getDeclaredField("conversations");
        conversations.setAccessible(true);
        ((Map<?, ?>) conversations.get(null)).clear();
    }

    /** A second IM user of this process (a peer that chats with the app's user). */
    public static TIMManager peer(String uid, String nickname) throws Exception {
        // getInstanceById gives a separate session per uid, so the peer does not disturb the app's
        // own session.
        TIMManager session = TIMManager.getInstanceById(uid);
        boolean[] done = new boolean[1];
        // onError does nothing, so a failed login leaves done false and only waitFor's outcome
        // reports it.
        session.login(uid, "sig", new com.tencent.TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess() {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        // The nickname is set on the self profile after login, and that is the name the app's
        // lists show.
        session.getSelfProfile().setNickName(nickname);
        return session;
    }

    /** The peer sends a text to the user to. */
    public static void say(TIMManager from, String to, String text) {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        TIMMessage message = new TIMMessage();
        message.addElement(elem);
        // The send takes a null callback, so the result is not awaited; tests then wait for the
        // text to show up on the other side.
        from.getConversation(TIMConversationType.C2C, to).sendMessage(message, null);
    }

    /** The next activity the given one started (permission requests skipped), or a failure. */
    protected static Intent nextStarted(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            // Reads this activity's own queue, unlike LoginTestBase.next, which reads the
            // application's. Intents with no component are dropped, and the first one with a
            // component is returned, whatever its class.
            Intent i = shadowOf(activity).getNextStartedActivity();
            while (i != null && i.getComponent() == null) {
                i = shadowOf(activity).getNextStartedActivity();
            }
            next[0] = i;
            return i != null;
        });
        return next[0];
    }

    /** Starts FragmentTransparentActivtiy with the given intent and returns its one fragment. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T host(Intent intent) {
        FragmentActivity host = Robolectric.buildActivity(FragmentTransparentActivtiy.class, intent).setup().visible().get();
        // The fragment is looked up in contentFrame; the cast to T is unchecked, so a wrong type
        // fails later at the caller.
        Fragment f = host.getSupportFragmentManager().findFragmentById(com.calrovel.live.R.id.contentFrame);
        assertNotNull(f);
        return (T) f;
    }

    /** The shown row of a list that holds a text view reading text, or null. */
    public static View row(ViewGroup list, String text) {
        // Only direct children count as rows, and the first row that matches wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holds(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean holds(View view, String text) {
        // A match needs the full text to be equal and the view to be shown, so hidden views with
        // the same text are ignored.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // Descends depth-first through nested groups, so a text anywhere inside the row counts.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
