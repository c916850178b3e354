/*
 * Plays SVGA animations from a named asset in a given SVGAImageView through one shared instance.
 * play() parses the asset with a parser built lazily from the first Context passed in. When
 * parsing completes, it shows the view, sets the drawable, starts playback and attaches the
 * internal callback. The target view and the listener are fields shared by all calls, so a later
 * play() or setCallback() changes where earlier parses and playback events report.
 */
package com.calrovel.live.utils;

import android.content.Context;
import android.view.View;

import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

public class SVGAPlayUtil {

    private static SVGAPlayUtil instance;

    /**
     * Creates the instance on the first call under the class lock; later calls return the same
     * object.
     */
    public static SVGAPlayUtil getInstance() {
        if (instance == null) {
            synchronized (SVGAPlayUtil.class) {
                if (instance == null) {
                    instance = new SVGAPlayUtil();
                }
            }
        }
        return instance;
    }

    private SVGAPlayUtil() {
    }

    private SVGAParser parser;
    private SVGAImageView imageView;
    private SSVAGCallback callback;

    /**
     * Relays playback events; the view it acts on is whichever one the most recent play() stored.
     */
    private SVGACallback svgaCallback = new SVGACallback() {
        @Override
        public void onStep(int i, double v) {
            if (callback != null) {
                callback.onStep(i, v);
            }
        }

        @Override
        public void onFinished() {
            // Forwards the onFinished() event to stopAnimation() on the current target view.
            imageView.stopAnimation();
        }

        // On pause the view is hidden, and the listener gets a step with the fixed values 1000 and
        // 0 rather than a separate pause call.
        @Override
        public void onPause() {
            imageView.clearAnimation();
            imageView.setVisibility(View.GONE);
            if (callback != null) {
                callback.onStep(1000, 0);
            }
        }
    };

    public void setCallback(SSVAGCallback callback) {
        this.callback = callback;
    }

    /**
     * name is handed to SVGAParser.parse as is; parsing completes through a callback, so the view
     * changes only once onComplete runs.
     */
    public void play(Context context, SVGAImageView imageView, String name) {
        if (parser == null) {
            parser = new SVGAParser(context);
        }
        // Stored before parsing so onComplete and svgaCallback act on this view; a second play()
        // before the first parse completes sends both results to the newer view.
        this.imageView = imageView;
        imageView.clearAnimation();
        parser.parse(name, new SVGAParser.ParseCompletion() {
            @Override
            public void onError() {

            }

            @Override
            public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                SVGAPlayUtil.this.imageView.setVisibility(View.VISIBLE);
                SVGAPlayUtil.this.imageView.setImageDrawable(drawable);
                SVGAPlayUtil.this.imageView.startAnimation();
                // The callback is attached after startAnimation(), and onStart() is reported only
                // when a listener is set.
                SVGAPlayUtil.this.imageView.setCallback(svgaCallback);
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }


    /**
     * Listener for the start of playback and for each step as the library reports it.
     */
    public interface SSVAGCallback {
        void onStart();

        void onStep(int i, double v);
    }
}
