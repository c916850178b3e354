/*
 * Turns pages by posting one Runnable on the view's own queue every timeOut seconds while the
 * scrolling flag is set. startScroll sets the flag and schedules the first turn. A touch pushes
 * the next turn back to a full interval after the finger lifts, and detaching clears both the flag
 * and the queue. The adapter is checked only at each tick, so data can arrive after startScroll.
 */
package com.calrovel.live.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that turns to the next page by itself every timeOut seconds once startScroll is
 * called, as long as it has data. A touch holds the turning until the finger is lifted; leaving the
 * window stops it.
 */
public class CarouselViewPager extends ViewPager {

    private int timeOut = 3;
    private boolean hasData = false;
    private boolean scrolling = false;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (!scrolling) {
                return;
            }
            // With fewer than two pages nothing turns, but the task still posts itself again, so
            // paging starts on its own once setHasData and a larger adapter are in place.
            if (hasData && getAdapter() != null && getAdapter().getCount() > 1) {
                setCurrentItem(getCurrentItem() + 1, true);
            }
            postDelayed(this, timeOut * 1000L);
        }
    };

    public CarouselViewPager(Context context) {
        super(context);
    }

    public CarouselViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Seconds between two pages. */
    public void setTimeOut(int timeOut) {
        // Takes effect from the next scheduled turn; a turn that is already posted keeps its old
        // delay.
        this.timeOut = timeOut;
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }

    public void startScroll() {
        scrolling = true;
        // Clearing any pending turn first keeps repeated calls from stacking several loops.
        removeCallbacks(nextPage);
        postDelayed(nextPage, timeOut * 1000L);
    }

    private void stopScroll() {
        scrolling = false;
        removeCallbacks(nextPage);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (scrolling) {
            int action = ev.getActionMasked();
            // Holding the finger down cancels the pending turn, so the page does not move under
            // the user.
            if (action == MotionEvent.ACTION_DOWN) {
                removeCallbacks(nextPage);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                removeCallbacks(nextPage);
                // Lifting the finger restarts the full interval: with timeOut 3, the next turn
                // comes 3 s after the finger leaves, not 3 s after the last automatic turn.
                postDelayed(nextPage, timeOut * 1000L);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopScroll();
        super.onDetachedFromWindow();
    }
}
