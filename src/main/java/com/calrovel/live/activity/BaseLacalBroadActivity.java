/*
 * Registers a local broadcast receiver in onCreate and removes it in onDestroy, so showKickDialog
 * is only reached between those two calls. onFinishWithMessage and onExitRequested are hooks with
 * default bodies: a toast and nothing.
 */
package com.calrovel.live.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.calrovel.live.utils.ToastUtils;

/**
 * Base of the screens that stay open while the session runs (the tab shell and the live rooms).
 * Besides what BaseActivity gives, each listens for as long as it lives to the in-process (local)
 * broadcast that the account was signed in elsewhere, and turns it into showKickDialog; it also
 * holds the other session hooks the screens override.
 */
public class BaseLacalBroadActivity extends BaseActivity {

    /** The account was signed in on another device; extra {@link #EXTRA_MESSAGE}, if any, is the notice. */
    public static final String ACTION_KICK = "com.calrovel.live.action.KICK";
    /**
     * Read with getStringExtra, so a kick broadcast without this extra gives showKickDialog null.
     */
    public static final String EXTRA_MESSAGE = "message";

    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matches the filter's single action; any other action is ignored.
            if (ACTION_KICK.equals(intent.getAction())) {
                showKickDialog(intent.getStringExtra(EXTRA_MESSAGE));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LocalBroadcastManager delivers only broadcasts sent in this process through its own
        // sendBroadcast, and it delivers them on the main thread.
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, new IntentFilter(ACTION_KICK));
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, which nulls uiHandler and takes the screen out of
        // App.activities, so no kick is handled during that teardown.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
        super.onDestroy();
    }

    /**
     * The account was signed in elsewhere (showMsg is null for the plain notice); screens that can
     * offer a way out override this.
     */
    public void showKickDialog(String showMsg) {
    }

    /**
     * Shows why the screen closes; the overriding screen then closes itself.
     */
    public void onFinishWithMessage(String message) {
        // Uses the application context so the toast is not tied to the screen that is about to
        // close.
        ToastUtils.show(getApplicationContext(), message);
    }

    /**
     * Leaving the room roomId was asked for; rooms override this to quiet their playback.
     */
    public void onExitRequested(String roomId) {
    }
}
