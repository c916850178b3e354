/*
 * Base for the app's Robolectric tests. Before each test it starts a Backend, points AppConfig's
 * URLs at it and clears static state that survives between tests in one JVM, and it stops the
 * backend afterwards. Because the looper is paused, tests move work forward with runFor or
 * waitFor. These advance the main looper clock while real threads, such as HTTP calls, finish. The
 * remaining helpers log in, load the live list, open a room, tap gifts, read private fields and
 * save screenshots on top of these.
 */
package com.calrovel.live;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;

import com.calrovel.live.activity.NewRoomActivity;
import com.calrovel.live.activity.mgr.TCChatRoomMgr;
import com.calrovel.live.activity.mgr.TCLinkMicMgr;
import com.calrovel.live.activity.mgr.TCLoginMgr;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.db.CacheDataManager;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.funaction.HttpFunction;
import com.calrovel.live.model.LiveModel;
import com.calrovel.live.model.LoginModel;
import com.calrovel.live.db.model.UserInfoDBModel;
import com.calrovel.live.model.base.CommonListResult;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.server.Backend;
import com.google.gson.reflect.TypeToken;
import com.telmevik.web.handle.HttpBusinessCallback;
import com.tencent.TIMManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend replacement on a free loopback port and points the app's settings (AppConfig) at it,
 * as the host config does at start; waits for replies by running the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class LiveTestBase {
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        AppConfig.backupBaseUrl = backend.baseUrl();
        AppConfig.serverHost = backend.socketUrl();
        // The constructor runs between assignments. The reward and ranking URLs are set after it,
        // so they point at the backend whatever the constructor assigns them.
        new AppConfig(backend.baseUrl());
        AppConfig.rewardUrl = backend.baseUrl() + "/reward";
        AppConfig.eightHourRankUrl = backend.baseUrl() + "/ranking";
        // one database helper per application instance
        Field instance = CacheDataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // No user carries over from an earlier test. login sets it again.
        App.currentUser = null;
        // HttpAction's clients live as long as the process (one keeps the auth headers of the first signed request,
        // and the calls a finished test left open would hold their dispatcher's slots): new ones, as a new process has
        Field manager = HttpFunction.class.getDeclaredField("httpManager");
        manager.setAccessible(true);
        Object okHttp = manager.get(HttpAction.getInstance());
        for (String client : new String[]{"authClient", "defaultClient"}) {
            Field field = okHttp.getClass().getDeclaredField(client);
            field.setAccessible(true);
            field.set(okHttp, null);
        }
        // listeners of a finished test's screens, and FileProvider's folders of its application
        for (String listeners : new String[]{"messageListeners", "userStatusListener"}) {
            Field field = TIMManager.class.getDeclaredField(listeners);
            field.setAccessible(true);
            // A List field is emptied in place. Any other value is replaced with null.
            if (field.get(TIMManager.getInstance()) instanceof List) {
                ((List<?>) field.get(TIMManager.getInstance())).clear();
            } else {
                field.set(TIMManager.getInstance(), null);
            }
        }
        // Clearing the static instance fields drops the chat-room and link-mic managers that an
        // earlier test built.
        for (Class<?> imManager : new Class<?>[]{TCChatRoomMgr.class, TCLinkMicMgr.class}) {
            Field field = imManager.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // The login manager itself is kept, but the callback left by an earlier screen is removed.
        TCLoginMgr.getInstance().setLoginCallback(null);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        // Clearing the LocalBroadcastManager singleton stops broadcasts from reaching receivers
        // that an earlier test's screens registered.
        broadcasts.set(null, null);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Lets the main looper's clock run along with real time for the given time. */
    protected static void runFor(long millis) throws Exception {
        // Each pass advances the looper clock by 50 ms and then sleeps 20 ms, so looper time runs
        // ahead of wall time. For example, runFor(100) makes about five passes, which is roughly
        // 250 ms of looper time.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /**
     * Runs the main looper, its clock advancing, until the condition holds, or fails after a minute: it returns as soon as
     * the condition holds, and a loaded machine may take several times a quiet one's seconds.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked after each 50 ms idle. A null result counts as false, and an
        // exception from the condition ends the wait immediately.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached");
    }

    /** The server's login reply for the phone number (every seeded account's password is 123456). */
    protected static LoginModel loginReply(String phone) throws Exception {
        // A one-element array receives the reply, because the anonymous callback can only capture
        // effectively final locals. Only onSuccess is handled, so a failed login ends in waitFor's
        // one-minute failure.
        String[] reply = new String[1];
        HttpAction.getInstance().login(AppConfig.loginUrl, phone, "123456", "imei", new HttpBusinessCallback() {
            @Override
            public void onSuccess(String response) {
                reply[0] = response;
            }
        });
        waitFor(() -> reply[0] != null);
        // The type token makes Gson build a LoginModel for data instead of a map.
        CommonParseModel<LoginModel> login = JsonUtil.getInstance().fromJson(reply[0], new TypeToken<CommonParseModel<LoginModel>>() {}.getType());
        return login.data;
    }

    /** Logs in by phone as LoginActivity does: the reply saved and made the current user, the IM signed in. */
    protected static void login(String phone) throws Exception {
        LoginModel login = loginReply(phone);
        // The reply must be saved before loadUser can return it. The IM login then uses the uid
        // and sig from the same reply.
        new UserInfoDBModel().SaveUserInfo(login);
        App.currentUser = CacheDataManager.getInstance().loadUser();
        TCLoginMgr.getInstance().login(login.getUid(), login.getSig());
        // Returns once the IM reports this uid as its logged-in user.
        waitFor(() -> login.getUid().equals(TIMManager.getInstance().getLoginUser()));
    }

    /** The live list as Home's hot tab loads it. */
    protected static List<LiveModel> liveRooms() throws Exception {
        String[] reply = new String[1];
        // Requires App.currentUser, so call login first. With no user this throws
        // NullPointerException.
        HttpAction.getInstance().getRecommendList(AppConfig.liveListUrl, "rm", App.currentUser.uid, 20, 1, App.currentUser.token, 1, "",
                new HttpBusinessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        reply[0] = response;
                    }
                });
        waitFor(() -> reply[0] != null);
        CommonListResult<LiveModel> list = JsonUtil.getInstance().fromJson(reply[0], new TypeToken<CommonListResult<LiveModel>>() {}.getType());
        return list.data;
    }

    /** Taps the host's room in the live list, as Home does: the room opens with the whole list to swipe through. */
    protected static void openFromLiveList(Context from, String hostUid) throws Exception {
        List<LiveModel> rooms = liveRooms();
        // Every room whose host has the uid is opened, and each gets a copy of the whole list. If
        // no room matches, nothing opens and no error is raised.
        for (LiveModel room : rooms) {
            if (room.getHost().getUid().equals(hostUid)) {
                NewRoomActivity.openRoomList(from, room, new ArrayList<>(rooms));
            }
        }
    }

    /** Taps a gift of the gift panel's first page the given number of times (a second tap on one gift makes it ten). */
    protected static void pick(View panel, int index, int taps) throws Exception {
        // The pager's first child is used as the first page's grid. The index serves as both
        // position and id of the click.
        GridView grid = (GridView) ((ViewPager) panel.findViewById(R.id.viewpager)).getChildAt(0);
        for (int i = 0; i < taps; i++) {
            grid.performItemClick(grid.getChildAt(index), index, index);
            // The 100 ms pause after each tap lets the panel handle it before the next one, so two
            // taps on one gift register as separate clicks.
            runFor(100);
        }
    }

    /** The page the server answers at url, as a WebView of the app would load it. */
    protected static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes next() return the whole stream as one token. An empty body
            // makes next throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** A private field of the owner (or of one of its superclasses). */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) {
        // Searches from the runtime class upward, so the nearest declaration of the name wins. The
        // cast is unchecked, so a wrong T fails only where the caller uses the value.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new AssertionError("no field " + name);
    }

    /** Saves what the activity's window shows as a PNG under target/screens. */
    protected static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A window that has not been laid out has zero size. In that case 480x800 is used, so
        // createBitmap gets positive dimensions.
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The path is relative to the working directory. A screenshot with the same name replaces
        // the earlier file.
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
