/*
 * Builds the horizontal slide that the shown danmaku channels use. It is a linear
 * TranslateAnimation whose duration grows with the distance, so items move at one ScreenUtils
 * width per 6000 ms.
 */
package com.calrovel.live.view.danmu;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.calrovel.live.utils.ScreenUtils;

public class AnimationHelper {

    /**
     * Duration is the distance divided by the screen width, times 6000 ms. For example, with a
     * screen width of 1080, from 1080 to -540 is 1620 px, so 1620 / 1080 * 6000 = 9000 ms.
     */
    public static Animation createTranslateAnimation(Context context, int fromX, int toX) {
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, 0, 0);
        //计算持续时间
        float duration = Math.abs(toX - fromX) * 1.0f / ScreenUtils.getScreenWidth(context) * 6000f;
        //移动的持续时间
        animation.setDuration((long) (duration));
        animation.setInterpolator(new LinearInterpolator());
        // Keeps the view at its end offset, past the left edge, until the channel removes it.
        animation.setFillAfter(true);
        return animation;
    }
}
