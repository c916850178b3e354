/*
 * A RelativeLayout that sends heart icons floating along a path each time addHeart is called. The
 * constructor's steps depend on each other in order. initView measures a like icon to fix the
 * path's start x and end y. The heart images are then decoded into bitmap drawables. initAnimator
 * builds a TCPathAnimator from the layout's HeartLayout attributes and those measured values.
 * addHeart creates a TCHeartView with a random heart drawable and hands it and this layout to the
 * animator.
 */
package com.calrovel.live.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.calrovel.live.R;
import com.calrovel.live.activity.base.TCAbstractPathAnimator;
import com.calrovel.live.activity.base.TCPathAnimator;

import java.util.Random;

public class TCHeartLayout extends RelativeLayout {

    private final static int[] heartResIds = {
            R.drawable.heart0,
            R.drawable.heart1,
            R.drawable.heart2,
            R.drawable.heart3,
            R.drawable.heart4,
            R.drawable.heart5,
            R.drawable.heart6,
            R.drawable.heart7,
            R.drawable.heart8,
    };
    /**
     * Static, so each new instance replaces the array for all instances.
     */
    private static Drawable[] heartDrawables;

    private TCAbstractPathAnimator  animator;
    private int defStyleAttr = 0;
    private Random                  random;

    private Context context;
    private int startX;             //起点X坐标
    private int pathY;              //终点Y坐标

    private Bitmap                   heartBitmaps          [];    //爱心图片资源
    private BitmapDrawable           heartBitmapDrawables  [];    //爱心动画资源
    private int bitmapWidth ;
    private int bitmapHeight ;
    private int maxOffset ;
    public TCHeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        random = new Random();
        this.context = context;
        initView(context);
        loadHeartDrawables();
        initAnimator(attrs, defStyleAttr);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_periscope, this);

        // Decoded only to read its size and recycled right after to free its pixels.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.icon_like_png);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();

        //起点X坐标
        startX = dpToPx(context, 20) + bitmapWidth/2;
        // End y starts as the icon height and is adjusted in initAnimator.
        pathY = bitmapHeight;

        bitmap.recycle();
    }

    //按scaledDensity转换为像素
    private static int dpToPx(Context context, float dp){
        // Uses scaledDensity and rounds half up, e.g. 3.0 × 20 + 0.5 = 60.5 becomes 60.
        float density = context.getResources().getDisplayMetrics().scaledDensity;
        return (int)(density * dp + 0.5f);
    }

    private void initAnimator(AttributeSet attributeSet, int styleAttr) {
        TypedArray config = context.obtainStyledAttributes(attributeSet, R.styleable.HeartLayout, styleAttr, 0);
        // With maxOffset 30, an end y of 0 to 30 moves down by 10 (20 becomes 10, 0 becomes -10),
        // -30 to -1 moves up by 10, and anything else, such as a 90 px icon height, becomes 30.
        maxOffset = 30;

        //终点Y坐标= 爱心图片高
        if (pathY <= maxOffset && pathY >= 0) {
            pathY -= 10;
        } else if(pathY >= -maxOffset && pathY <= 0){
            pathY += 10;
        } else {
            pathY = maxOffset;
        }
        animator = new TCPathAnimator(TCAbstractPathAnimator.Config.fromTypedArray(config, maxOffset, startX, pathY, bitmapHeight, bitmapWidth));
        // Recycled only after the config has read the attributes, as TypedArray requires.
        config.recycle();
    }

    @Override
    public void clearAnimation() {
        //将所有子view动画清零，并将所有view给移除
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.clearAnimation();
        }
        // Removes every child, including the views inflated from layout_periscope.
        removeAllViews();
    }

    public void loadHeartBitmaps(){
        heartBitmaps = new Bitmap[heartResIds.length];
        heartBitmapDrawables = new BitmapDrawable[heartResIds.length];
        /* 加载爱心图片资源 */
        for (int i = 0; i < heartResIds.length; i++) {
            heartBitmaps[i] = BitmapFactory.decodeResource(getResources(), heartResIds[i]);
            // Wrapped with the resources so the drawable takes the display density into account.
            heartBitmapDrawables[i] = new BitmapDrawable(getResources(),heartBitmaps[i]);
        }
    }

    private void loadHeartDrawables(){
        int len = heartResIds.length;
        heartDrawables = new Drawable[len];
        for(int i = 0; i < len; ++i){
            heartDrawables[i] = getResources().getDrawable(heartResIds[i]);
        }
        // The bitmap drawables are loaded before initAnimator runs, so addHeart has images to use.
        loadHeartBitmaps();
    }

    public void addHeart() {
        TCHeartView iconView = new TCHeartView(context);
        // nextInt(8) gives 0 to 7, so the choice is among the first eight of the nine loaded
        // drawables.
        iconView.setDrawable(heartBitmapDrawables[random.nextInt(8)]);
        animator.start(iconView, this);
    }
}
