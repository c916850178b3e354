package com.calrovel.live.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calrovel.live.LiveTestBase;
import com.calrovel.live.R;
import com.calrovel.live.activity.TabMenuActivity;
import com.calrovel.live.activity.mgr.TCLoginMgr;
import com.calrovel.live.application.App;
import com.calrovel.live.db.CacheDataManager;
import com.calrovel.live.db.model.UserInfoDBModel;
import com.calrovel.live.fragment.TabFragment;
import com.calrovel.live.model.LoginModel;
import com.calrovel.live.server.Store;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logs a seed user in the app's way (the login reply saved, the IM signed in) and opens the tabs. */
public abstract class HomeTestBase extends LiveTestBase {

    protected void logIn(int uid) {
        Store.User u = backend.user(uid);
        LoginModel login = new LoginModel();
        login.setUid(String.valueOf(uid));
        login.setNickname(u.nickname);
        login.setCellphone(u.cellphone);
        login.setToken(u.token);
        login.setSig(u.sig);
        new UserInfoDBModel().SaveUserInfo(login);
        App.currentUser = CacheDataManager.getInstance().loadUser();
        TCLoginMgr.getInstance().login(String.valueOf(uid), u.sig);
    }

    protected TabMenuActivity openTabs(int uid) {
        logIn(uid);
        return Robolectric.buildActivity(TabMenuActivity.class).setup().visible().get();
    }

    /** Puts count more live rooms on the server, hosts 40001.. named 主播1.. (new, so new stars), each newer than the last. */
    protected void addLiveRooms(int count) {
        Store s = backend.state();
        synchronized (s) {
            for (int i = 1; i <= count; i++) {
                Store.User host = new Store.User();
                host.uid = 40000 + i;
                host.nickname = "主播" + i;
                host.anchor = true;
                s.users.put(host.uid, host);
                Store.Room room = new Store.Room();
                room.host = host.uid;
                room.rid = host.uid;
                room.title = "房间" + i;
                room.live = true;
                room.started = System.currentTimeMillis() - 1000L * (count - i);
                s.rooms.put(room.host, room);
            }
        }
    }

    /** A Home tab's list fragment: 0 follow, 1 hot, 2 new star. */
    protected static TabFragment homeTab(TabMenuActivity tabs, int position) {
        return (TabFragment) tabs.getSupportFragmentManager().findFragmentByTag("ListFragment").getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.mAbSlidingTabView + ":" + position);
    }

    /** Taps Home's tab button for this position (it must show) and gives that tab's list fragment. */
    protected static TabFragment showHomeTab(TabMenuActivity tabs, int position) throws Exception {
        waitFor(() -> homeTab(tabs, 0) != null);
        View button = tabs.getSupportFragmentManager().findFragmentByTag("ListFragment").getView()
                .findViewById(new int[]{R.id.tab_1, R.id.tab_2, R.id.tab_4}[position]);
        assertTrue(button.isShown());
        button.performClick();
        return homeTab(tabs, position);
    }

    /** Rows of a Home tab's live list (below its header cards). */
    protected static int rows(TabFragment tab) {
        RecyclerView.Adapter<?> adapter = field(tab, "liveAdapter");
        return adapter.getItemCount();
    }

    /** The row of the screen's list whose user or host has this nickname, scrolled into view. */
    protected static View row(View screen, String nickname) {
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.nickname);
                if (name != null && nickname.contentEquals(name.getText())) {
                    return list.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no row " + nickname);
    }

    /** The shown dialogs, still open, that hold a view with this id. */
    protected static List<Dialog> dialogsWith(int viewId) {
        List<Dialog> found = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(viewId) != null) {
                found.add(d);
            }
        }
        return found;
    }

    /** The next activity started from this one, skipping permission requests. */
    protected static Intent next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** Waits for the next activity started from this one. */
    protected static Intent started(Activity activity) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = next(activity)) != null);
        assertNotNull(found[0]);
        return found[0];
    }
}
