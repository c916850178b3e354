/*
 * Pages a ViewPager through GridViews that are already built and held in a list. instantiateItem
 * adds the view at a position and returns that same view as the page key. isViewFromObject then
 * matches pages by identity, and destroyItem removes the view again by position.
 */
package com.calrovel.live.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private List<GridView> gridViews;

    public ViewPagerAdapter(List<GridView> gridViews) {
        // The caller's list is stored as given, so changes to it show only after the caller
        // notifies the adapter.
        this.gridViews = gridViews;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is looked up by position in the list, not taken from object, so the list must
        // not shift while pages are attached.
        container.removeView(gridViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(gridViews.get(position));
        // Returning the view itself as the key is what lets the view == object check in
        // isViewFromObject succeed.
        return gridViews.get(position);
    }

    @Override
    public int getCount() {
        // A null list yields zero pages instead of throwing.
        return gridViews == null ? 0 : gridViews.size();
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }
}
