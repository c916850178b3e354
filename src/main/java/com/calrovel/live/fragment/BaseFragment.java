/*
 * Gives every fragment a handler whose lifetime follows the fragment: it is made at construction,
 * dropped together with its pending messages on destroy, and made again in onCreate if the same
 * instance is reused.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.calrovel.live.utils.Handler.CommonDoHandler;

/**
 * Base of the app's fragments: each one is a click listener for its own views and has a handler
 * whose messages arrive in doHandler on the main thread. Network callbacks post their results to
 * handler; it is nulled when the fragment is destroyed, which is why callers check it for null.
 */
public class BaseFragment extends Fragment implements View.OnClickListener, CommonDoHandler {

    protected Handler handler = createHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment instance added again after being destroyed gets a new handler.
        if (handler == null) {
            handler = createHandler();
        }
    }

    private Handler createHandler() {
        // Bound to the main looper, so doHandler runs on the UI thread whichever thread sends the
        // message.
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                doHandler(msg);
            }
        };
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Receives the messages sent to handler, on the main thread.
     */
    @Override
    public void doHandler(Message msg) {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Clearing the pending messages before dropping the handler keeps doHandler from
            // running after the fragment is destroyed.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
