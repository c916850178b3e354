/*
 * Shared steps for room tests. loginAs signs in and waits for the gift catalogue. enterRoom brings
 * the host's IM session online and opens the room as a viewer. Tests then drive the room through
 * clicks, group commands and one-to-one texts, and read what the host's session received. loginAs
 * must run before enterRoom, because the room's intent is taken from what tabs started, and every
 * activity opened is destroyed after the test.
 */
package com.calrovel.live.roomaction;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrovel.live.LiveTestBase;
import com.calrovel.live.R;
import com.calrovel.live.activity.NewRoomActivity;
import com.calrovel.live.activity.TabMenuActivity;
import com.calrovel.live.application.App;
import com.calrovel.live.fragment.newChatRoom.NewChatLink;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.model.MamberModel;
import com.telmevik.web.handle.HttpBusinessCallback;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A signed-in user (login reply saved as the app does, then the tabs, which load the gift catalogue) who opens a live
 * room from the live list; the room's host is online in the IM with the room's group open.
 */
public abstract class RoomActionTestBase extends LiveTestBase {
    protected TabMenuActivity tabs;
    protected NewRoomActivity room;
    protected NewChatLink chat;
    /** What the host's IM session received. */
    protected List<String> hostMessages;
    /**
     * Holds the controllers of every activity opened through open, in order, for closeActivities.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    protected void loginAs(String phone) throws Exception {
        login(phone);
        // App.gifts is static, so it is emptied first; otherwise the wait below could pass on a
        // catalogue left by an earlier test.
        App.gifts.clear();
        tabs = open(TabMenuActivity.class, null);
        waitFor(() -> !App.gifts.isEmpty());
    }

    /** A user's own IM session, signed in; what it receives: "cmd content" for room commands, the text of texts. */
    protected static List<String> online(String uid) {
        List<String> received = new ArrayList<>();
        // Each uid gets its own session instance, so several users can be online in one test.
        TIMManager session = TIMManager.getInstanceById(uid);
        session.login(uid, "sig-" + uid, null);
        session.addMessageListener(messages -> {
            for (TIMMessage message : messages) {
                TIMElem elem = message.getElement(0);
                // Only the first element is read: a custom element becomes its desc, a space and
                // its data, such as "270 {...}"; a text becomes its text; anything else becomes
                // its element type.
                received.add(elem instanceof TIMCustomElem ? ((TIMCustomElem) elem).getDesc() + " " + new String(((TIMCustomElem) elem).getData())
                        : elem instanceof TIMTextElem ? ((TIMTextElem) elem).getText() : String.valueOf(elem.getType()));
            }
            return false;
        });
        // The listener fills the list as messages arrive, so callers poll it rather than read it
        // once.
        return received;
    }

    /** The host's own IM session (which holds its room's group), listened to. */
    protected void hostOnline(String hostUid) throws Exception {
        hostMessages = online(hostUid);
        runFor(50);
    }

    /** A one-to-one text from a user's own IM session (a link-mic signal, say). */
    protected static void signal(String from, String to, String text) throws Exception {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        TIMMessage message = new TIMMessage();
        message.addElement(elem);
        TIMManager.getInstanceById(from).getConversation(TIMConversationType.C2C, to).sendMessage(message, null);
        runFor(200);
    }

    /** Starts an activity (with the intent the app sent, or none) up to visible; closed again after the test. */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        opened.add(controller);
        return controller.setup().visible().get();
    }

    /** Closes what the test opened, so that its listeners leave the IM and the socket. */
    @After
    public void closeActivities() {
        for (ActivityController<?> controller : opened) {
            // An activity the test already destroyed is skipped, so its lifecycle is not run
            // twice.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** Opens the host's room from the live list as a viewer and waits until its chat page shows the room. */
    protected NewChatLink enterRoom(String hostUid) throws Exception {
        // The host must be online first, since its session sends the commands to the room's group.
        hostOnline(hostUid);
        openFromLiveList(tabs, hostUid);
        room = open(NewRoomActivity.class, started(tabs));
        chat = room.roomFragment.chatLink;
        // Tests click the bottom menu's buttons, so the wait is for that fragment to be resumed,
        // not just created.
        waitFor(() -> chat.bottomMenuFragment != null && chat.bottomMenuFragment.isResumed());
        return chat;
    }

    /** The room's gift panel, opened from the bottom menu. */
    protected View openGifts() throws Exception {
        chat.bottomMenuFragment.getView().findViewById(R.id.btnGift).performClick();
        runFor(300);
        return chat.getFragmentManager().findFragmentByTag("GiftViewFragment").getView();
    }

    /** Taps uid in the room's online list and waits for the user card to show the user. */
    protected View openCard(String uid) throws Exception {
        // The uid first has to appear in the chat's member list, which may fill after entering.
        waitFor(() -> position(uid) >= 0);
        RecyclerView grid = chat.getView().findViewById(R.id.grid_online);
        // A view holder exists only for laid-out rows, so the row is scrolled in and given time to
        // lay out; the position is looked up again each time because the list can change.
        grid.scrollToPosition(position(uid));
        runFor(100);
        grid.findViewHolderForAdapterPosition(position(uid)).itemView.performClick();
        // The card counts as shown once its texts include the nickname the backend holds for the
        // uid.
        String name = backend.user(Integer.parseInt(uid)).nickname;
        waitFor(() -> card() != null && card().getView() != null && texts(card().getView()).contains(name));
        runFor(100);
        return card().getView();
    }

    /** The user card being shown. */
    protected DialogFragment card() {
        return (DialogFragment) chat.getFragmentManager().findFragmentByTag("dialog");
    }

    private int position(String uid) throws Exception {
        // Reads the chat's private members list by reflection; its index serves as the grid's
        // adapter position, and -1 means the uid is absent.
        Field field = NewChatLink.class.getDeclaredField("members");
        field.setAccessible(true);
        List<?> members = (List<?>) field.get(chat);
        for (int i = 0; i < members.size(); i++) {
            if (uid.equals(((MamberModel) members.get(i)).getUid())) {
                return i;
            }
        }
        return -1;
    }

    /** The latest message the host's session received that starts with the prefix, once there is one. */
    protected String hostMessage(String prefix) throws Exception {
        return message(hostMessages, prefix);
    }

    /** Waits until a received message starts with the prefix, and gives the latest such. */
    protected static String message(List<String> received, String prefix) throws Exception {
        String[] found = new String[1];
        // Scans every message on each poll and keeps the last match. For example, ["270 a", "262
        // b", "270 c"] with prefix "270" gives "270 c". The one-element array carries the result
        // out of the lambda.
        waitFor(() -> {
            for (String m : received) {
                if (m.startsWith(prefix)) {
                    found[0] = m;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A room command from the host's (or an admin's) IM session to the room's group, as the server's tools send it. */
    protected static void command(String hostUid, int cmd, String content) throws Exception {
        TIMCustomElem elem = new TIMCustomElem();
        // The command number travels as the element's desc and the JSON as UTF-8 data, which
        // online turns back into "cmd content".
        elem.setDesc(String.valueOf(cmd));
        elem.setData(content.getBytes("UTF-8"));
        TIMMessage message = new TIMMessage();
        message.addElement(elem);
        // The room's group uses the host's uid as its id, so the host session must be online
        // before this call.
        TIMManager.getInstanceById(hostUid).getConversation(TIMConversationType.Group, hostUid).sendMessage(message, null);
        runFor(200);
    }

    /** Every text shown under the view, joined with "|". */
    protected static String texts(View view) {
        // Hidden views add nothing. A TextView, including buttons and edit fields, adds its text
        // and "|" without descending, so a shown layout with texts "a" and "b" gives "a|b|".
        if (!view.isShown()) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** The dialog shown last, which must still be showing. */
    protected static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    /** The showing dialog that holds the text, once there is one. */
    protected static View dialogWith(String text) throws Exception {
        waitFor(() -> shownDialog(text) != null);
        return shownDialog(text);
    }

    /** The showing dialog that holds the text, or null. */
    protected static View shownDialog(String text) {
        // Returns the first showing dialog whose texts contain the text, checking every dialog
        // shown so far, not only the latest.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) {
                return dialog.getWindow().getDecorView();
            }
        }
        return null;
    }

    /** The next activity started from the given one, skipping permission requests. */
    protected static Intent started(Activity from) throws Exception {
        runFor(100);
        Intent next = shadowOf(from).getNextStartedActivity();
        // Intents with no component, such as permission requests, are skipped; the test fails if
        // no explicit start remains.
        while (next != null && next.getComponent() == null) {
            next = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull(next);
        return next;
    }

    protected interface Call {
        void send(HttpAction http, HttpBusinessCallback callback);
    }

    /** A request made with the app's HttpAction, and its reply. */
    protected static String get(Call call) throws Exception {
        final String[] body = new String[1];
        // Only onSuccess records the reply, so get returns once a successful reply has arrived.
        call.send(HttpAction.getInstance(), new HttpBusinessCallback() {
            @Override
            public void onSuccess(String response) {
                body[0] = response;
            }
        });
        waitFor(() -> body[0] != null);
        return body[0];
    }
}
