/*
 * Plain stand-in (not a rebuild) for SVGAPlayer's SVGAParser. It does not decode animations: a
 * name is looked up in the app's assets and a URL is downloaded, and when the file's bytes can
 * be read the completion gets an SVGAVideoEntity (onComplete(entity)), else it is told of the
 * failure (onError()). The completion is called on the main thread, as the library does.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SVGAParser {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SVGAParser(Context context) {
        this.context = context;
    }

    /** Parses the asset of this name. */
    public void parse(String assetName, final ParseCompletion completion) {
        boolean read;
        try {
            InputStream in = context.getAssets().open(assetName);
            try {
                drain(in);
            } finally {
                in.close();
            }
            read = true;
        } catch (IOException e) {
            read = false;
        }
        complete(read, completion);
    }

    /** Downloads and parses the file at this URL, away from the main thread. */
    public void parse(final URL url, final ParseCompletion completion) {
        if (url == null) {
            complete(false, completion);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                boolean read;
                try {
                    InputStream in = url.openStream();
                    try {
                        drain(in);
                    } finally {
                        in.close();
                    }
                    read = true;
                } catch (IOException e) {
                    read = false;
                }
                complete(read, completion);
            }
        }.start();
    }

    private void complete(final boolean read, final ParseCompletion completion) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Any file whose bytes can be read completes with an entity here, even one that
                // holds no animation, while the library reports onError when decoding fails.
                if (read) {
                    completion.onComplete(new SVGAVideoEntity());
                } else {
                    completion.onError();
                }
            }
        });
    }

    /** Reads the file to its end. */
    private static void drain(InputStream in) throws IOException {
        byte[] buffer = new byte[8192];
        while (in.read(buffer) != -1) {
        }
    }

    /**
     * Told the result of a parse: onComplete(entity) with the animation, onError() when it could
     * not be read.
     */
    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }
}
