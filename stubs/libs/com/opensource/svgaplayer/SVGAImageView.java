/*
 * Plain stand-in (not a rebuild) for SVGAPlayer's SVGAImageView, the animation renderer view. It
 * draws nothing of the animation; playing (startAnimation()) runs through the animation's frames in
 * time, telling the callback each frame (onStep(frame, percentage)) and then that it has finished
 * (onFinished()), once; stopAnimation() stops it.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SVGACallback callback;
    private SVGAVideoEntity videoItem;
    private int frame;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.onStep(frame, (frame + 1) / (double) videoItem.frames);
            }
            frame++;
            // With no loop count set, the library repeats the animation without end, while this
            // stub always stops after the last frame and reports onFinished.
            if (frame < videoItem.frames) {
                handler.postDelayed(this, 1000 / videoItem.fps);
            } else if (callback != null) {
                callback.onFinished();
            }
        }
    };

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    /** Starts playing the SVGADrawable set on this view from its first frame (nothing without one). */
    public void startAnimation() {
        handler.removeCallbacks(nextFrame);
        Drawable drawable = getDrawable();
        if (!(drawable instanceof SVGADrawable)) {
            return;
        }
        videoItem = ((SVGADrawable) drawable).getVideoItem();
        frame = 0;
        handler.postDelayed(nextFrame, 1000 / videoItem.fps);
    }

    /** Stops playing. */
    public void stopAnimation() {
        handler.removeCallbacks(nextFrame);
    }
}
