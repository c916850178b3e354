/*
 * Plain stand-in (not a rebuild) for SVGAPlayer's SVGACallback: told how an SVGAImageView's
 * animation goes. The names are the ones the app implements: a() when the animation is paused,
 * b() when it has finished, a(frame, percentage) at each frame shown.
 */
package com.opensource.svgaplayer;

public interface SVGACallback {
    void a();

    void b();

    void a(int frame, double percentage);
}
