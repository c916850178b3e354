/*
 * Feeds a ViewPager from a caller-owned fragment list on top of FragmentStatePagerAdapter. Missing
 * fragments are created on demand and written back into that list, so the caller and the adapter
 * share it. Even positions get a WatchFragment and odd ones a ChatLinkFragment. Pages are shown
 * when instantiated and only hidden when destroyed, so fragments stay added as the user pages.
 */
package com.calrovel.live.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.calrovel.live.fragment.ChatLinkFragment;
import com.calrovel.live.fragment.WatchFragment;

import java.util.ArrayList;

public class NewMyFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Fragment> fragments;
    private FragmentManager fragmentManager;
    public NewMyFragmentPagerAdapter(FragmentManager fm,
                                  ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
        this.fragmentManager = fm;
    }


    @Override
    public Fragment getItem(int position) {
        // A cached non-null entry is returned directly. Otherwise the list is padded with nulls
        // and the slot is filled. For example, position 2 on an empty list adds three nulls, then
        // 2 % 2 = 0 stores a WatchFragment at index 2.
        Fragment fragment = null;
        if(fragments.size() > position) {
            fragment = fragments.get(position);
            if(fragment != null) {
                return fragment;
            }
        }

        while(position >= fragments.size()) {
            //noinspection ConstantConditions
            fragments.add(null);
        }

        switch (position % 2) {
            case 0:
                fragment = new WatchFragment();
                fragments.set(position, fragment);
                break;
            case 1:
                fragment = new ChatLinkFragment();
                fragments.set(position, fragment);
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // Null placeholders in the shared list count as pages.
        return fragments.size();
    }
    @Override
    public int getItemPosition(Object object) {
        //不管加载几个fragment  都返回POSITION_NONE   便于更新fragment
        return POSITION_NONE;

    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return super.isViewFromObject(arg0, arg1);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The explicit show undoes a hide left on the same fragment by an earlier destroyItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The superclass is not called, so no state is saved for the page and the fragment is
        // neither removed nor detached, only hidden.
        Fragment fragment = (Fragment) object;
        fragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();
    }
}
