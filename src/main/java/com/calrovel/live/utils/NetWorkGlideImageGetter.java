/*
 * Supplies drawables for Html.fromHtml image tags. It loads each source with Glide into a
 * placeholder that is returned at once. When a load finishes, a target sizes the image, puts it
 * into the placeholder and sets the TextView's text again so the new bounds take effect. GIFs are
 * started and redrawn frame by frame through a shared callback. Targets and shown GIFs are
 * recorded so that release can cancel and stop them.
 */
package com.calrovel.live.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.Html;
import android.widget.TextView;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import java.util.HashSet;

public class NetWorkGlideImageGetter implements Html.ImageGetter {

    private final Context context;
    private final TextView textView;
    /**
     * Glide targets started by getDrawable, kept for release.
     */
    private HashSet<Target> targets;
    /**
     * GIFs that have been shown, kept so that release can detach and stop them.
     */
    private HashSet<GifDrawable> gifDrawables;
    // Held here because a Drawable keeps only a weak reference to its callback.
    private final Drawable.Callback gifCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {
            textView.invalidate();
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            // when is an uptimeMillis time, so it is turned into a delay from now for postDelayed.
            textView.postDelayed(what, when - SystemClock.uptimeMillis());
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            textView.removeCallbacks(what);
        }
    };

    public NetWorkGlideImageGetter(Context context,TextView textView) {
        this.context = context;
        this.textView = textView;

        this.targets =new HashSet<Target>();
        gifDrawables = new HashSet<GifDrawable>();
    }
    @Override
    public Drawable getDrawable(String source) {
        // Returned before the image arrives; it holds no image until a target fills it.
        final UrlDrawable urlDrawable = new UrlDrawable();
        // The type is chosen from the URL ending alone, not from the downloaded data.
        boolean isGif = isGifUrl(source);
        Target target;
        GenericRequestBuilder requestBuilder;
        if (isGif) {
            requestBuilder = Glide.with(context)
                    .load(source)
                    .asGif();
            target = new GifTarget(urlDrawable);
        }else {
            requestBuilder = Glide.with(context)
                    .load(source)
                    .asBitmap();
            target = new BitmapTarget(urlDrawable,source);
        }
        // Recorded before the load starts, so release can clear it even if it never finishes.
        targets.add(target);
        requestBuilder.into(target);
        return urlDrawable;
    }

    /**
     * Cancels the loads still running and stops the GIFs, so a detached view is not redrawn.
     */
    public void release() {
        for (Target target : targets) {
            Glide.clear(target);
        }
        for (GifDrawable gifDrawable : gifDrawables) {
            gifDrawable.setCallback(null);
            gifDrawable.stop();
        }
        targets.clear();
        gifDrawables.clear();
    }
    private static boolean isGifUrl(String url) {
        // Compares the text after the last dot with gif, ignoring case. a/b.GIF matches, but
        // a/b.gif?w=1 does not because the suffix is gif?w=1. A dot at index 0 is ignored.
        int index = url.lastIndexOf('.');
        if (index > 0) {
            if ("gif".toUpperCase().equals(url.substring(index + 1).toUpperCase())) {
                return true;
            }
        }
        return false;
    }



    private class BitmapTarget extends SimpleTarget<Bitmap> {
        private final UrlDrawable urlDrawable;
        private String url;

        private BitmapTarget(UrlDrawable urlDrawable, String url) {
            this.urlDrawable = urlDrawable;
            this.url = url;
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            Drawable drawable = new BitmapDrawable(resource);
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            // The intrinsic size is passed through ScreenUtils.dip2px, and the inner drawable and
            // the placeholder get the same bounds.
            drawable.setBounds(0, 0,ScreenUtils.dip2px(context,width), ScreenUtils.dip2px(context,height));
            urlDrawable.setBounds(0, 0, ScreenUtils.dip2px(context,width), ScreenUtils.dip2px(context,height));
            urlDrawable.setDrawable(drawable);
            // Setting the same text again makes the TextView lay out its image spans anew with the
            // placeholder's new bounds.
            textView.setText(textView.getText());
            textView.invalidate();
        }

    }

    private class GifTarget extends SimpleTarget<GifDrawable> {
        private final UrlDrawable urlDrawable;

        private GifTarget(UrlDrawable urlDrawable) {

            this.urlDrawable = urlDrawable;
        }

        @Override
        public void onResourceReady(GifDrawable drawable, GlideAnimation<? super GifDrawable> animation) {
            // 按新的宽高比例 缩放GIF
            int maxWidth = ScreenUtils.getScreenSize(context).x;
            // The height keeps the aspect ratio for a width of maxWidth minus 50. For a 1080-pixel
            // screen and a 200 by 100 GIF it is 515, which gives bounds from 20,20 to 1050,515, so
            // 1030 wide and 495 high.
            int maxHeight = (maxWidth - 50) * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
            Rect bounds = new Rect(20, 20, maxWidth - 30, maxHeight);
            drawable.setBounds(bounds);
            urlDrawable.setBounds(bounds);
            urlDrawable.setDrawable(drawable);
            gifDrawables.add(drawable);
            // The callback invalidates the TextView, so each GIF frame redraws it.
            drawable.setCallback(gifCallback);
            drawable.start();
            // The loop count is set just after start; the GIF then repeats without end.
            drawable.setLoopCount(GlideDrawable.LOOP_FOREVER);
            textView.setText(textView.getText());
            textView.invalidate();
        }
    }







}
