/*
 * Plain stand-in (not a rebuild) for SVGAPlayer's SVGACallback: told how an SVGAImageView's
 * animation goes. onPause() when the animation is paused, onFinished() when it has finished,
 * onStep(frame, percentage) at each frame shown.
 */
package com.opensource.svgaplayer;

public interface SVGACallback {
    void onPause();

    void onFinished();

    void onStep(int frame, double percentage);
}
