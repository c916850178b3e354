/*
 * Builds a new path for each flight: two cubic curves from a fixed start near the parent's bottom
 * towards its top, with the height and sideways sway drawn from the shared Random. Subclasses
 * implement start and call createPath for the route. Config.fromTypedArray fills in the geometry
 * from layout attributes, with defaults taken from the icon size.
 */
package com.calrovel.live.activity.base;

import android.content.res.TypedArray;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;

import com.calrovel.live.R;

import java.util.Random;

/**
 * Floats a view (a heart of TCHeartLayout) up its parent along a random curved path. Config holds
 * the geometry: where the path starts, how far it may sway sideways, how high it goes and how long
 * the flight takes.
 */
public abstract class TCAbstractPathAnimator {

    protected final Config config;
    /**
     * Shared with subclasses, which draw their own random values from it as well.
     */
    protected final Random random = new Random();

    public TCAbstractPathAnimator(Config config) {
        this.config = config;
    }

    /**
     * Adds child to parent and flies it; child is removed again when it arrives.
     */
    public abstract void start(View child, ViewGroup parent);

    /**
     * A path from the start point, initX and initY above parent's bottom, up by animLength plus up
     * to animLengthRand more, through two curves: halfway it sways by up to xPointFactor, at the
     * top by up to xRand, to either side.
     */
    protected Path createPath(View parent) {
        float startX = config.initX;
        float startY = parent.getHeight() - config.initY;
        // nextInt(n + 1) can return n itself, so the upper bound is inclusive; animLengthRand must
        // be at least 0.
        float length = config.animLength + random.nextInt(config.animLengthRand + 1);
        // Clamped at 0, so a flight longer than startY stops at the parent's top edge.
        float endY = Math.max(0, startY - length);
        float midY = (startY + endY) / 2;
        // Worked example: height 1000, initY 50, animLength 600 and a draw of 60 give startY 950,
        // length 660, endY 290, midY 620, and bend 110 with bezierFactor 6.
        float bend = length / config.bezierFactor;
        float midX = startX + (random.nextInt(2 * config.xPointFactor + 1) - config.xPointFactor);
        float endX = startX + (random.nextInt(2 * config.xRand + 1) - config.xRand);

        Path path = new Path();
        path.moveTo(startX, startY);
        // Each control point sits straight above or below its end point, so the path leaves the
        // start, passes the midpoint and reaches the end moving vertically.
        path.cubicTo(startX, startY - bend, midX, midY + bend, midX, midY);
        path.cubicTo(midX, midY - bend, endX, endY + bend, endX, endY);
        return path;
    }

    public static class Config {
        public int initX;
        public int initY;
        public int xRand;
        public int xPointFactor;
        public int animLength;
        public int animLengthRand;
        public int bezierFactor;
        public int heartWidth;
        public int heartHeight;
        public int animDuration;

        /**
         * Reads the HeartLayout attributes; what the layout leaves out comes from the like icon:
         * the path starts at startX, pathY above the bottom, sways by maxOffset, and hearts are
         * bitmapWidth by bitmapHeight.
         */
        public static Config fromTypedArray(TypedArray typedArray, int maxOffset, int startX, int pathY,
                                            int bitmapHeight, int bitmapWidth) {
            Config config = new Config();
            config.initX = typedArray.getDimensionPixelOffset(R.styleable.HeartLayout_initX, startX);
            config.initY = typedArray.getDimensionPixelOffset(R.styleable.HeartLayout_initY, pathY);
            config.xRand = typedArray.getDimensionPixelOffset(R.styleable.HeartLayout_xRand, maxOffset);
            config.xPointFactor = typedArray.getDimensionPixelOffset(R.styleable.HeartLayout_xPointFactor, maxOffset);
            config.animLength = typedArray.getDimensionPixelOffset(R.styleable.HeartLayout_animLength, bitmapHeight * 6);
            config.animLengthRand = typedArray.getDimensionPixelOffset(R.styleable.HeartLayout_animLengthRand, bitmapHeight * 2);
            // Kept at least 1 because createPath divides by it.
            config.bezierFactor = Math.max(1, typedArray.getInteger(R.styleable.HeartLayout_bezierFactor, 6));
            config.heartWidth = typedArray.getDimensionPixelOffset(R.styleable.HeartLayout_heart_width, bitmapWidth);
            config.heartHeight = typedArray.getDimensionPixelOffset(R.styleable.HeartLayout_heart_height, bitmapHeight);
            // Passed to Animation.setDuration, so the value is in milliseconds.
            config.animDuration = typedArray.getInteger(R.styleable.HeartLayout_anim_duration, 3000);
            return config;
        }
    }
}
