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
 * Besides what BaseActivity gives, each listens to in-process (local) broadcasts about the session
 * for as long as it lives and turns them into the hooks below, which the screens override.
 */
public class BaseLacalBroadActivity extends BaseActivity {

    /** The account was signed in on another device; extra {@link #EXTRA_MESSAGE} is the notice. */
    public static final String ACTION_KICK = "com.calrovel.live.action.KICK";
    /** The screen has to close; extra {@link #EXTRA_MESSAGE} says why. */
    public static final String ACTION_FINISH = "com.calrovel.live.action.FINISH";
    /** Leaving a room was asked for; extra {@link #EXTRA_ROOM_ID} names the room. */
    public static final String ACTION_EXIT_ROOM = "com.calrovel.live.action.EXIT_ROOM";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_ROOM_ID = "roomId";

    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_KICK.equals(action)) {
                showKickDialog(intent.getStringExtra(EXTRA_MESSAGE));
            } else if (ACTION_FINISH.equals(action)) {
                onFinishWithMessage(intent.getStringExtra(EXTRA_MESSAGE));
            } else if (ACTION_EXIT_ROOM.equals(action)) {
                onExitRequested(intent.getStringExtra(EXTRA_ROOM_ID));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_KICK);
        filter.addAction(ACTION_FINISH);
        filter.addAction(ACTION_EXIT_ROOM);
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
        super.onDestroy();
    }

    /**
     * The account was signed in elsewhere; screens that can offer a way out override this.
     */
    public void showKickDialog(String showMsg) {
    }

    /**
     * Shows why the screen closes; the overriding screen then closes itself.
     */
    public void onFinishWithMessage(String message) {
        ToastUtils.show(getApplicationContext(), message);
    }

    /**
     * Leaving the room roomId was asked for; rooms override this to quiet their playback.
     */
    public void onExitRequested(String roomId) {
    }
}
