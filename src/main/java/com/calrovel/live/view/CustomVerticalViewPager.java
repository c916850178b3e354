/*
 * Makes the vertical pager's paging switchable and reports long vertical drags. When scrollable is
 * false, onTouchEvent consumes every event without paging and onInterceptTouchEvent never
 * intercepts, so child views still get touches. onInterceptTouchEvent records the press point on
 * ACTION_DOWN and checks each ACTION_MOVE against it to decide whether to call the listener.
 */
package com.calrovel.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

/**
 * 自定义VerticalViewpager，使其支持开启和关闭滑动
 */
public class CustomVerticalViewPager extends VerticalViewPager {

    /**
     * Read by both touch handlers on every event, so setScrollable takes effect from the next
     * event, even in the middle of a gesture.
     */
    private boolean scrollable = true;
    private boolean sliding = false;
    float touchDownX;
    float touchDownY;
    OnSlideListener slideListener;

    public CustomVerticalViewPager(Context context) {
        super(context);
    }

    public CustomVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true while disabled claims the gesture, so the super class never sees the move
        // and never changes pages.
        if (scrollable) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                sliding = true;
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                sliding = false;
            }
            return super.onTouchEvent(ev);
        } else {
            return true;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            touchDownX = ev.getX();
            touchDownY = ev.getY();
        }else if(ev.getAction() == MotionEvent.ACTION_MOVE) {
            // 当前移动的X坐标点
            float currMoveX = ev.getX();
            float currMoveY = ev.getY();

            float detailY = Math.abs(currMoveY - touchDownY);
            float detailX = Math.abs(currMoveX - touchDownX);

            // Fires on every move event past the threshold, not once per gesture. Example: down at
            // y=100, move to y=700 with x moving 50 gives a vertical distance of 600, which is
            // over 500 and over 50, so the listener gets the current scrollable flag.
            if (detailY > 500 && detailY > detailX && slideListener != null){
                slideListener.onSlide(scrollable);
            }
        }else if(ev.getAction() == MotionEvent.ACTION_UP){

        }

        // Returning false while disabled leaves the events with child views. The coordinates above
        // are still tracked, so the listener fires either way.
        return scrollable ? super.onInterceptTouchEvent(ev) : false;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void setSlideListener(OnSlideListener slideListener) {
        this.slideListener = slideListener;
    }

    public interface OnSlideListener{
        void onSlide(boolean b);
    }

}
