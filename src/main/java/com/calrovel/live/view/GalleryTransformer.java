/*
 * ViewPager page transformer that scales, fades and shifts the pivot of each page by its offset
 * from the centered page.
 */
package com.calrovel.live.view;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 画廊式切换效果：页面离中心越远，缩放越小、越透明，pivotX 随方向偏移；
 * elevation 是 5.0 以上才有的 API，居中页面在其上抬高。
 */

public class GalleryTransformer implements ViewPager.PageTransformer {
    private static float scaleRatio = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        // Example: position 0 gives scale 1, and position ±1 gives 0.5. Alpha follows the same
        // value.
        final float scale = 1f - Math.abs(position) * scaleRatio;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(scale);
        float factor = 0;
        // Position 0 takes the else branch, so the centered page gets −0.75 and a pivot at 0.875
        // of its width.
        if (position > 0) {
            factor = 0.75f;
        } else {
            factor = -0.75f;
        }
        // Example: position 0.5 gives (1 − 0.5 − 0.75) × 0.5 = −0.125 of the width.
        page.setPivotX((1 - position - factor) * page.getWidth() * 0.5f);

        if (Build.VERSION.SDK_INT >= 21) {
            if (position > -0.5 && position < 0.5) {
                page.setElevation(1);
            } else {
                page.setElevation(0);
            }
        }
    }
}
