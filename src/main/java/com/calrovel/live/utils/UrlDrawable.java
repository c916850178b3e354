/*
 * Placeholder that draws nothing until setDrawable supplies the loaded image, then draws that
 * image instead.
 */
package com.calrovel.live.utils;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 图片加载前先交给文字的占位图；加载完成后 setDrawable 换上真正的图片，绘制时画它
 */
public class UrlDrawable extends BitmapDrawable {
    /**
     * Null until loading finishes; while null, draw paints nothing.
     */
    private Drawable drawable;

    @Override
    public void draw(Canvas canvas) {
        if (drawable != null) {
            drawable.draw(canvas);
        }
    }

    /**
     * Does not invalidate; the new image shows on the host view's next draw.
     */
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
