/*
 * Shared steps for the going-live tests. They find Home's dialogs, follow Home into the host's
 * room, start the broadcast, read the pusher's fields, and send room commands as other users. The
 * usual order is login, tapGoLive, secretDialog, started, roomReady, then startLive. openRoom
 * chains these for host 10002, and each step waits for the previous step's result to show up.
 * dialogWith and has find dialogs by visible text, so tests can reach them without ids or tags.
 */
package com.calrovel.live.golive;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calrovel.live.LiveTestBase;
import com.calrovel.live.R;
import com.calrovel.live.activity.NewRoomActivity;
import com.calrovel.live.activity.TabMenuActivity;
import com.calrovel.live.application.App;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/** Steps the going-live tests share: log in as the app does, tap "go live" at Home, open the host's room, start. */
abstract class GoLiveBase extends LiveTestBase {

    /** Home, once it has loaded the user's VIP level, with "go live" tapped. */
    static TabMenuActivity tapGoLive() throws Exception {
        TabMenuActivity tabs = Robolectric.buildActivity(TabMenuActivity.class).setup().visible().get();
        // The tap is made only after the user's vip_level has loaded, since the check at the "go
        // live" button reads it.
        waitFor(() -> !TextUtils.isEmpty(App.currentUser.vip_level));
        tabs.findViewById(R.id.img_live).performClick();
        return tabs;
    }

    /** The public/private choice Home shows a verified user. */
    static Dialog secretDialog(TabMenuActivity tabs) throws Exception {
        // This dialog sits in the framework FragmentManager, not the support one, so it is looked
        // up and cast as android.app.DialogFragment.
        waitFor(() -> tabs.getFragmentManager().findFragmentByTag("dialog") != null);
        return ((android.app.DialogFragment) tabs.getFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    /** The next activity Home starts (permission requests skipped). */
    static Intent started(TabMenuActivity tabs) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> {
            // Each poll removes one intent from the started queue. Intents without a component,
            // such as permission requests, are dropped, and the first explicit one is returned.
            Intent i = shadowOf(tabs).getNextStartedActivity();
            if (i != null && i.getComponent() != null) next[0] = i;
            return next[0] != null;
        });
        return next[0];
    }

    /** The verified host 10002 through the gate into a public room, its start panel ready. */
    NewRoomActivity openRoom() throws Exception {
        login("13800000002");
        TabMenuActivity tabs = tapGoLive();
        secretDialog(tabs).findViewById(R.id.secret_public).performClick();
        return roomReady(started(tabs));
    }

    static NewRoomActivity roomReady(Intent intent) throws Exception {
        NewRoomActivity room = Robolectric.buildActivity(NewRoomActivity.class, intent).setup().visible().get();
        // The "start" button is usable only once its click listener is attached, so the room
        // counts as ready only after that.
        waitFor(() -> room.findViewById(R.id.startLive).hasOnClickListeners());
        return room;
    }

    /** Gives the title and taps "start"; returns once the pusher has a URL and the host's menu is up. */
    static void startLive(NewRoomActivity room, String title) throws Exception {
        ((EditText) room.findViewById(R.id.liveTitle)).setText(title);
        room.findViewById(R.id.startLive).performClick();
        // Waiting for both the push URL and the live-time menu button makes sure the server has
        // accepted the start.
        waitFor(() -> pusher(room, "url") != null && room.findViewById(R.id.btnBeautyClick) != null);
    }

    /** What the LiteAV stand-in behind the host's camera was given (url, mirror, beautyLevel, ...). */
    static Object pusher(NewRoomActivity room, String name) {
        // This reads the private fields roomPresenter, then mainPusher, then the named field. It
        // returns whatever that field holds, including null before the broadcast starts.
        return field(field(field(room, "roomPresenter"), "mainPusher"), name);
    }

    /** A room command (custom element: desc cmd, data json) sent to the group by another signed-in user. */
    static void roomCommand(String from, String group, int cmd, String json) {
        // The sender logs in and joins the group first, so that the message goes out from that
        // user's own instance.
        TIMManager.getInstanceById(from).login(from, "sig", null);
        TIMGroupManager.getInstanceById(from).applyJoinGroup(group, null);
        TIMCustomElem elem = new TIMCustomElem();
        // The command number travels as the element's desc string and the JSON payload travels as
        // UTF-8 data.
        elem.setDesc(String.valueOf(cmd));
        elem.setData(json.getBytes(StandardCharsets.UTF_8));
        TIMMessage message = new TIMMessage();
        message.addElement(elem);
        TIMManager.getInstanceById(from).getConversation(TIMConversationType.Group, group).sendMessage(message, null);
    }

    /** The shown dialog holding the given text, once there is one. */
    static Dialog dialogWith(String text) throws Exception {
        final Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Every shown dialog is scanned, so if several contain the text, the last one in
                // the list is returned.
                if (d.isShowing() && has(d.getWindow().getDecorView(), text)) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static boolean has(View view, String text) {
        // The match is a substring check, so a partial phrase is enough to find the dialog.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        // The search descends depth-first through ViewGroup children and stops at the first match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (has(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
