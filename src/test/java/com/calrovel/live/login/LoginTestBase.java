/*
 * Shared setup and helpers for the start and login screen tests. Before each test it pauses
 * Robolectric's choreographer, logs out through TCLoginMgr and sets every ShareSDK client to null.
 * Tests build screens with start, open and loginScreen, fill and press forms with type and logIn,
 * and follow navigation with next. next reads the application-wide queue of started activities.
 */
package com.calrovel.live.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.calrovel.live.LiveTestBase;
import com.calrovel.live.R;
import com.calrovel.live.activity.LoginActivity;
import com.calrovel.live.activity.StartActivity;
import com.calrovel.live.activity.mgr.TCLoginMgr;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;


import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import static org.robolectric.Shadows.shadowOf;

/** The start and login screens as a fresh process sees them: no IM sign-in, no third-party client, no auth headers. */
public abstract class LoginTestBase extends LiveTestBase {

    @Before
    public void freshProcess() throws Exception {
        // frames only as the clock runs: else the start's endless background zoom jumps the clock 20 s when it shows
        ShadowChoreographer.setPaused(true);
        // Runs before every test so that no IM sign-in or login from an earlier test carries over.
        TCLoginMgr.getInstance().logout();
        for (String client : new String[]{QQ.NAME, Wechat.NAME, SinaWeibo.NAME}) {
            // A null client is what makes a button report the client as not installed, as
            // LoginTest's WeChat check relies on.
            ShareSDK.setClient(client, null);
        }
    }

    /**
     * The MAIN/LAUNCHER intent makes the start screen see a launcher start; setup() runs it
     * through resume and visible() attaches its window.
     */
    protected static StartActivity start() {
        return Robolectric.buildActivity(StartActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().visible().get();
    }

    /** Waits until a screen of this class is started (other started screens passed over) and returns its intent. */
    protected static Intent next(Class<? extends Activity> screen) throws Exception {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            // Drains the application's queue of started intents. Intents of other classes, or with
            // no component, are consumed and dropped, so a later next() can never see them.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    /**
     * The intent is not checked against screen; callers pass the intent next() returned for that
     * class.
     */
    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().visible().get();
    }

    /**
     * The view must be an EditText, or the cast throws ClassCastException.
     */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The login screen as the start screen's phone button opens it. */
    protected static LoginActivity loginScreen() throws Exception {
        StartActivity start = start();
        start.findViewById(R.id.btnPhone).performClick();
        // The screen is built from the intent the start screen actually sent, so any extras it put
        // there reach LoginActivity.
        return open(LoginActivity.class, next(LoginActivity.class));
    }

    protected static void logIn(LoginActivity login, String account, String password) {
        type(login, R.id.userId, account);
        type(login, R.id.passWord, password);
        // Returns straight after the click; callers wait for the toast or the next screen
        // themselves.
        login.findViewById(R.id.btn_login).performClick();
    }

    /** The start screen, its splash gone, shows the login buttons. */
    protected static boolean onLoginButtons(StartActivity start) {
        // All three conditions are needed: the login button can already be laid out while either
        // splash view still shows.
        return !shown(start, R.id.welcome) && !shown(start, R.id.welcome2) && shown(start, R.id.btnPhone);
    }
}
