/*
 * Adds the view to its parent at the configured heart size, then drives it with a custom Animation
 * that maps elapsed time linearly onto distance along the route from createPath. The view is
 * removed from the parent when the animation ends.
 */
package com.calrovel.live.activity.base;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

/**
 * The heart flight: the view grows in, follows the path with a slight tilt, and fades out near the
 * top, where it is taken off its parent.
 */
public class TCPathAnimator extends TCAbstractPathAnimator {

    public TCPathAnimator(Config config) {
        super(config);
    }

    @Override
    public void start(final View child, final ViewGroup parent) {
        parent.addView(child, new ViewGroup.LayoutParams(config.heartWidth, config.heartHeight));
        // Each heart gets its own tilt, drawn from -14 up to just under 14 degrees.
        FloatAnimation animation = new FloatAnimation(createPath(parent), random.nextFloat() * 28f - 14f, child);
        animation.setDuration(config.animDuration);
        // Linear, so the factor in applyTransformation equals the fraction of the duration that
        // has passed.
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removing a view inside its own animation callback is not allowed; it is posted.
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        parent.removeView(child);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        child.startAnimation(animation);
    }

    private static class FloatAnimation extends Animation {
        private final PathMeasure pathMeasure;
        private final float length;
        private final float rotation;
        private final float halfWidth;
        private final float halfHeight;

        FloatAnimation(Path path, float rotation, View child) {
            pathMeasure = new PathMeasure(path, false);
            length = pathMeasure.getLength();
            this.rotation = rotation;
            // Built after addView in start, so getLayoutParams() returns the heart size set there.
            halfWidth = child.getLayoutParams().width / 2f;
            halfHeight = child.getLayoutParams().height / 2f;
        }

        @Override
        protected void applyTransformation(float factor, Transformation transformation) {
            Matrix matrix = transformation.getMatrix();
            // Sets the matrix to a translation to the point that far along the path; factor 0.5
            // puts the heart halfway.
            pathMeasure.getMatrix(length * factor, matrix, PathMeasure.POSITION_MATRIX_FLAG);
            // The view's centre rides on the path.
            matrix.preTranslate(-halfWidth, -halfHeight);
            // Grows from 0 to full size over the first tenth of the flight; for example, factor
            // 0.05 gives half size.
            float scale = factor < 0.1f ? factor * 10f : 1f;
            matrix.preScale(scale, scale, halfWidth, halfHeight);
            // The tilt builds up linearly and reaches its full value at the end.
            matrix.preRotate(rotation * factor, halfWidth, halfHeight);
            // Opaque until 0.7, then linear down to 0: at 0.85 alpha is 0.5.
            transformation.setAlpha(factor < 0.7f ? 1f : (1f - factor) / 0.3f);
        }
    }
}
