/*
 * Draws a dimmed disc, a white ring and the whole seconds left, all from one remainingMs field
 * that a CountDownTimer updates every 50 ms. startCountDown cancels any running timer, resets the
 * field to the full three seconds and starts a new timer. Each tick stores the time left and
 * invalidates; onFinish sets it to zero and tells the listener. Detaching cancels the timer, so a
 * view removed early never calls the listener.
 */
package com.calrovel.live.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round countdown over the start screen's ad: a ring that empties in three seconds around the
 * seconds still left. startCountDown starts it (again from full); when it runs out the listener's
 * onFinish is called.
 */
public class CountDownView extends View {

    private static final long DURATION_MS = 3000;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    /**
     * Only one timer runs at a time, because startCountDown cancels the previous one before
     * replacing it.
     */
    private CountDownTimer timer;
    private long remainingMs = DURATION_MS;
    private OnCountDownFinishListener listener;

    public interface OnCountDownFinishListener {
        void onFinish();
    }

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        circlePaint.setColor(0x66000000);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
    }

    public void setAddCountDownListener(OnCountDownFinishListener listener) {
        this.listener = listener;
    }

    public void startCountDown() {
        if (timer != null) {
            timer.cancel();
        }
        remainingMs = DURATION_MS;
        timer = new CountDownTimer(DURATION_MS, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The tick only stores the time and onDraw draws from this value, so the sweep and
                // the digit always agree.
                remainingMs = millisUntilFinished;
                invalidate();
            }

            @Override
            public void onFinish() {
                // CountDownTimer does not tick at zero, so finishing sets 0 itself to draw an
                // empty ring and the digit 0.
                remainingMs = 0;
                invalidate();
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        timer.start();
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float stroke = ringPaint.getStrokeWidth();
        // Pulling the radius in by the full stroke width keeps the ring, which straddles the
        // radius, inside the view.
        float radius = Math.min(cx, cy) - stroke;
        canvas.drawCircle(cx, cy, radius, circlePaint);
        ringBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // The sweep shrinks with time: 1500 ms left gives 180 degrees clockwise from the top.
        canvas.drawArc(ringBounds, -90, 360f * remainingMs / DURATION_MS, false, ringPaint);
        // Rounds up: 2001 to 3000 ms show 3, 1001 to 2000 ms show 2, 1 to 1000 ms show 1, and only
        // 0 shows 0.
        String seconds = String.valueOf((remainingMs + 999) / 1000);
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the digit is centred vertically on cy.
        canvas.drawText(seconds, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
