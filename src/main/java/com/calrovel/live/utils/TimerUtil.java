/*
 * Wraps CountDownTimer so each tick passes the remaining milliseconds to the listener given at
 * construction, and the finish event goes to each listener field that is set.
 */
package com.calrovel.live.utils;

import android.os.CountDownTimer;

public class TimerUtil extends CountDownTimer {


    /**
     * Receives both the ticks and the finish event.
     */
    private TimerListener2 tickListener;
    private TimerListener finishListener;

    /**
     * @param millisInFuture    最大计时时间，
     * @param countDownInterval 间隔多少毫秒回调一次tick
     * @param l                 计时器回调监听
     */
    public TimerUtil(long millisInFuture, long countDownInterval, TimerListener2 l) {
        // CountDownTimer calls onTick every countDownInterval ms until millisInFuture has elapsed,
        // then calls onFinish.
        super(millisInFuture, countDownInterval);
        tickListener = l;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (tickListener != null) {
            tickListener.onTick2(millisUntilFinished);
        }
    }

    @Override
    public void onFinish() {
        // finishListener is notified before tickListener's onFinish3().
        if (finishListener != null) {
            finishListener.onFinish2();
        }
        if (tickListener != null) {
            tickListener.onFinish3();
        }

    }

    public interface TimerListener {
        void onFinish2();
    }

    public interface TimerListener2 {
        void onTick2(long millisUntilFinished);

        void onFinish3();
    }
}
