/*
 * Gives every screen a main-thread Handler that forwards each message to doHandler, the shared
 * HttpAction, and a place in App.activities from onCreate until onDestroy.
 */
package com.calrovel.live.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.calrovel.live.application.App;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.utils.Handler.CommonDoHandler;

/**
 * Base of the app's activities: each one is a click listener for its own views, is tracked in
 * App.activities while it lives, and gets a uiHandler whose messages arrive in doHandler on the
 * main thread. Network callbacks post their results to uiHandler; it is nulled on destroy, which is
 * why callers check it for null first.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener, CommonDoHandler {

    protected Handler uiHandler;

    protected HttpAction httpAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the main looper, so doHandler runs on the main thread whichever thread sends
        // the message.
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                doHandler(msg);
            }
        };
        httpAction = HttpAction.getInstance();
        App.activities.add(this);
    }

    /**
     * Receives the messages sent to uiHandler, on the main thread.
     */
    @Override
    public void doHandler(Message msg) {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.activities.remove(this);
        if (uiHandler != null) {
            // Passing null drops every pending message and runnable, so doHandler is not called
            // after destroy; nulling the field makes later callers fail their null check instead
            // of posting.
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
    }
}
