/*
 * Runs one endless ObjectAnimator on its own scaleX and scaleY while it is attached to a window.
 * The animator is created on attach when a picture is set, and it is cancelled and dropped on
 * detach. Because a new animator is created on each attach, reattaching restarts the zoom from
 * full size.
 */
package com.calrovel.live.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * The start screen's background picture, slowly zooming in and out while it is on screen.
 * release() stops it for good and lets go of the picture.
 */
public class CoolImageView extends AppCompatImageView {

    private ObjectAnimator animator;

    public CoolImageView(Context context) {
        super(context);
    }

    public CoolImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This check runs only on attach, so a view that gets its drawable after being attached
        // never animates.
        if (animator == null && getDrawable() != null) {
            animator = ObjectAnimator.ofPropertyValuesHolder(this,
                    PropertyValuesHolder.ofFloat(SCALE_X, 1f, 1.1f),
                    PropertyValuesHolder.ofFloat(SCALE_Y, 1f, 1.1f));
            // Ten seconds from 1.0 to 1.1 and, with REVERSE, ten seconds back, so one full cycle
            // takes 20 seconds.
            animator.setDuration(10000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    public void release() {
        stopAnimation();
        // With the drawable cleared, a later reattach finds no picture and starts no animation.
        setImageDrawable(null);
    }
}
