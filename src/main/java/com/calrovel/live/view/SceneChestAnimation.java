/*
 * Loops a chest frame animation on an ImageView by changing its background resource. Frames are
 * chained with postDelayed, and each step schedules the next after frameDelay milliseconds. On the
 * last frame a 20-second CountDownTimer starts, and its onFinish chains from frame 0 again. stop
 * clears frameIds so a pending step returns early, and cancels and drops the timer.
 */
package com.calrovel.live.view;

import android.os.CountDownTimer;
import android.widget.ImageView;

import com.calrovel.live.R;

public class SceneChestAnimation {
    private ImageView chestView;
    private int[] frameIds; // 帧动画序列
    private int lastFrameIndex; // 最后一帧的索引
    private int frameDelay; // 帧动画间隔
    /**
     * Only the finish after 20 s matters; the once-per-second ticks do nothing.
     */
    private CountDownTimer timer = new CountDownTimer(20000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            showFrame(0);
        }
    };

    /**
     * delay is the gap in milliseconds between frames, passed to postDelayed.
     */
    public SceneChestAnimation(ImageView view, int delay) {
        chestView = view;
        frameDelay = delay;
        frameIds = new int[]{
                R.drawable.chest1,
                R.drawable.chest2,
                R.drawable.chest3,
                R.drawable.chest4,
                R.drawable.chest5,
                R.drawable.chest6,
                R.drawable.chest7,
                R.drawable.chest8,
                R.drawable.chest};
        // Nine frames, so the last index is 8.
        lastFrameIndex = frameIds.length - 1;
    }

    public void start() {
        // Frame 0 shows at once and showFrame(0) sets it again after one delay, so with delay 100
        // frame 1 appears at 200 ms.
        chestView.setBackgroundResource(frameIds[0]);
        showFrame(0);
    }

    private void showFrame(final int index) {
        chestView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (frameIds == null) { // 已停止
                    return;
                }
                chestView.setBackgroundResource(frameIds[index]);
                if (index == lastFrameIndex) { // 最后一帧停留一段时间，然后再重新开始播放
                    // Cancelling first makes the 20 s wait start over if the timer was already
                    // running.
                    timer.cancel();
                    timer.start();
                } else {
                    showFrame(index + 1);
                }
            }
        }, frameDelay);
    }

    public void stop() {
        // Nulling the frames is the signal a step that is already posted checks, so it returns
        // without drawing or rescheduling.
        frameIds = null;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
