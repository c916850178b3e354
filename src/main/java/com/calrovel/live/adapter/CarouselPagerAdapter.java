/*
 * Makes a ViewPager appear to loop: the reported count is ten times the real page count, each fake
 * position maps to a real page by modulo, and after each update the pager jumps without animation
 * off the first or last fake page. Subclasses supply the real count and build each page.
 */
package com.calrovel.live.adapter;

import android.support.annotation.IntRange;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.calrovel.live.view.CarouselViewPager;

public abstract class CarouselPagerAdapter<V extends CarouselViewPager> extends PagerAdapter {

    private V carouselViewPager;

    public CarouselPagerAdapter(V carouselViewPager) {
        this.carouselViewPager = carouselViewPager;
    }

    @Override
    public final int getCount() {
        //noinspection ConstantConditions
        long count = getRealCount();
        // With zero or one real page the real count is returned unchanged, so no looping happens.
        if (count > 1) {
            // 设置伪计数(用于实现循环效果)
            count = getRealCount() * 10;
            if (count > Integer.MAX_VALUE) {
                // 设置为 Integer.MAX_VALUE
                count = Integer.MAX_VALUE;
            }
        }
        return (int) count;
    }

    /**
     * @return 需要展示的页面数量
     */
    @IntRange(from = 0L)
    public abstract int getRealCount();

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // 获取实际的位置
        position = position % getRealCount();
        // For example, with 3 real pages the count is 30 and fake position 17 builds real page 2;
        // createRealItem must add and return the View itself, because isViewFromObject and
        // destroyItem treat the returned object as that View.
        return createRealItem(container, position);
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // 移除指定 view
        container.removeView((View) object);
    }

    /**
     * 处于首页或末页时, 无动画跳转到对应的实际页面
     */
    @Override
    public final void finishUpdate(ViewGroup container) {
        if (getCount() > 1) {
            int currentItem = carouselViewPager.getCurrentItem();
            if (currentItem == 0) {
                // 跳转到界面存在的 item 的第一个
                int firstItem = getRealCount();
                carouselViewPager.setCurrentItem(firstItem, false);
            } else if (currentItem == getCount() - 1) {
                // 跳转到界面存在的 item 的最后 1 个
                int finallyItem = getRealCount() - 1;
                carouselViewPager.setCurrentItem(finallyItem, false);
            }
        }
    }

    public abstract Object createRealItem(ViewGroup container, int position);
}
