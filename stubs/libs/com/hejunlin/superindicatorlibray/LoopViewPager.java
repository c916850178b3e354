/*
 * Small working replacement for superindicatorlibray's LoopViewPager: a ViewPager whose pages
 * loop (swiping past the last page shows the first, and before the first the last), and which,
 * once setLooperPic(true) is called, moves on to the next page every few seconds.
 *
 * The app's adapter is wrapped with one extra page at each end (a copy of the last page before
 * the first and of the first after the last); when the pager comes to rest on a copy it jumps
 * to the page copied. Page positions seen from outside (getCurrentItem, setCurrentItem, the page
 * change listeners, getAdapter) are the app's own.
 */
package com.hejunlin.superindicatorlibray;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class LoopViewPager extends ViewPager {

    /** Time a page stays before the automatic move to the next one. */
    private static final long LOOP_INTERVAL_MS = 3000;

    private LoopAdapter mLoopAdapter;
    private final List<OnPageChangeListener> mListeners = new ArrayList<OnPageChangeListener>();
    private int mPreviousPosition = -1;
    private boolean mLooping;

    private final Runnable mNextPage = new Runnable() {
        @Override
        public void run() {
            if (mLoopAdapter != null && mLoopAdapter.getRealCount() > 1) {
                LoopViewPager.super.setCurrentItem(LoopViewPager.super.getCurrentItem() + 1, true);
            }
            postDelayed(this, LOOP_INTERVAL_MS);
        }
    };

    private final OnPageChangeListener mLoopListener = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mLoopAdapter == null) {
                return;
            }
            int realPosition = mLoopAdapter.toRealPosition(position);
            for (OnPageChangeListener listener : new ArrayList<OnPageChangeListener>(mListeners)) {
                listener.onPageScrolled(realPosition, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (mLoopAdapter == null) {
                return;
            }
            int realPosition = mLoopAdapter.toRealPosition(position);
            if (realPosition != mPreviousPosition) {
                mPreviousPosition = realPosition;
                for (OnPageChangeListener listener : new ArrayList<OnPageChangeListener>(mListeners)) {
                    listener.onPageSelected(realPosition);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mLoopAdapter != null && state == SCROLL_STATE_IDLE) {
                int position = LoopViewPager.super.getCurrentItem();
                int loopPosition = mLoopAdapter.toLoopPosition(mLoopAdapter.toRealPosition(position));
                if (position != loopPosition) {
                    LoopViewPager.super.setCurrentItem(loopPosition, false);
                }
            }
            for (OnPageChangeListener listener : new ArrayList<OnPageChangeListener>(mListeners)) {
                listener.onPageScrollStateChanged(state);
            }
        }
    };

    public LoopViewPager(Context context) {
        super(context);
        super.addOnPageChangeListener(mLoopListener);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.addOnPageChangeListener(mLoopListener);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        mLoopAdapter = adapter == null ? null : new LoopAdapter(adapter);
        mPreviousPosition = -1;
        super.setAdapter(mLoopAdapter);
        if (mLoopAdapter != null) {
            super.setCurrentItem(mLoopAdapter.toLoopPosition(0), false);
        }
    }

    /** The app's adapter. */
    @Override
    public PagerAdapter getAdapter() {
        return mLoopAdapter == null ? null : mLoopAdapter.adapter;
    }

    @Override
    public int getCurrentItem() {
        return mLoopAdapter == null ? 0 : mLoopAdapter.toRealPosition(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(mLoopAdapter == null ? item : mLoopAdapter.toLoopPosition(item), smoothScroll);
    }

    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.remove(listener);
    }

    /** Starts (true) or stops (false) the automatic move to the next page. */
    public void setLooperPic(boolean loop) {
        mLooping = loop;
        removeCallbacks(mNextPage);
        if (loop) {
            postDelayed(mNextPage, LOOP_INTERVAL_MS);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mLooping) {
            removeCallbacks(mNextPage);
            postDelayed(mNextPage, LOOP_INTERVAL_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mNextPage);
        super.onDetachedFromWindow();
    }

    /** The app's adapter with a copy of its last page before the first and of its first page after the last. */
    private static class LoopAdapter extends PagerAdapter {

        final PagerAdapter adapter;

        LoopAdapter(PagerAdapter adapter) {
            this.adapter = adapter;
        }

        int getRealCount() {
            return adapter.getCount();
        }

        /** Whether there are copies at the ends (only with two pages or more). */
        private boolean loops() {
            return getRealCount() > 1;
        }

        int toRealPosition(int position) {
            if (!loops()) {
                return position;
            }
            int count = getRealCount();
            return ((position - 1) % count + count) % count;
        }

        int toLoopPosition(int realPosition) {
            return loops() ? realPosition + 1 : realPosition;
        }

        @Override
        public int getCount() {
            return loops() ? getRealCount() + 2 : getRealCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return adapter.instantiateItem(container, toRealPosition(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            adapter.destroyItem(container, toRealPosition(position), object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            adapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            adapter.finishUpdate(container);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            adapter.setPrimaryItem(container, toRealPosition(position), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return adapter.isViewFromObject(view, object);
        }
    }
}
