/*
 * Runs a frame-by-frame animation by posting one Runnable on the rays view's message queue. Each
 * run advances a shared frame counter, derives the rotation, the pulse scale and the fade from it,
 * then posts itself again. start() resets the counter and schedules the first frame. stop() clears
 * the running flag and the queue and puts the three views back in their resting state.
 */
package com.calrovel.live.view;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The level-up show after a backpack prop is used: the rays behind the user's picture turn one step
 * every frameDelay milliseconds, the picture beats gently and the notice fades in, until stop().
 */
public class BackpackUptoAnimation {

    /**
     * At 6 degrees a frame the rays make a full turn every 60 frames, so with a frameDelay of 50
     * ms one turn takes 3 seconds.
     */
    private static final float DEGREES_PER_FRAME = 6f;

    private final ImageView raysView;
    private final ImageView userView;
    private final TextView toastView;
    private final int frameDelay;
    private int frame;
    private boolean running;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            // Without this check, a run that stop() did not remove from the queue would keep
            // posting itself again.
            if (!running) {
                return;
            }
            frame++;
            raysView.setRotation((frame * DEGREES_PER_FRAME) % 360);
            // One beat every 20 frames, up to 8 % larger.
            float beat = 1f + 0.08f * (float) Math.abs(Math.sin(Math.PI * frame / 20));
            userView.setScaleX(beat);
            userView.setScaleY(beat);
            // Fades the notice in over the first ten frames: frame 5 gives alpha 0.5, and from
            // frame 10 on it stays at 1.
            toastView.setAlpha(Math.min(1f, frame / 10f));
            raysView.postDelayed(this, frameDelay);
        }
    };

    public BackpackUptoAnimation(ImageView raysView, ImageView userView, TextView toastView, int frameDelay) {
        this.raysView = raysView;
        this.userView = userView;
        this.toastView = toastView;
        this.frameDelay = frameDelay;
    }

    public void start() {
        // Removing any pending frame first keeps a second start() from running two loops at once,
        // which would double the speed.
        raysView.removeCallbacks(nextFrame);
        frame = 0;
        running = true;
        toastView.setAlpha(0f);
        raysView.postDelayed(nextFrame, frameDelay);
    }

    public void stop() {
        running = false;
        raysView.removeCallbacks(nextFrame);
        raysView.setRotation(0);
        userView.setScaleX(1f);
        userView.setScaleY(1f);
        toastView.setAlpha(1f);
    }
}
