/*
 * Supplies a fixed set of six tabbed pages. Each page is a NobilityDetailFragment built for a type
 * equal to its position, and each tab has a hard-coded title.
 */
package com.calrovel.live.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.calrovel.live.fragment.NobilityDetailFragment;

public class MyNobilityAdapter extends FragmentPagerAdapter {

    private final int pageCount = 6;

    public MyNobilityAdapter(FragmentManager fm) {
        super(fm);
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // Positions 0 to 5 each map to their own title; any other position falls back to the title
        // of position 0.
        String title = "";
        switch (position){
            case 0:
                title = "红V";
                break;
            case 1:
                title = "紫V";
                break;
            case 2:
                title = "银冠";
                break;
            case 3:
                title = "皇冠";
                break;
            case 4:
                title = "钻冠";
                break;
            case 5:
                title = "至尊";
                break;
            default:
                title = "红V";
        }
        return title;
    }

    @Override
    public Fragment getItem(int position) {
        int type = 0;

        // Logs every call. FragmentPagerAdapter calls getItem only when no fragment for that
        // position is already held by the FragmentManager.
        Log.e("NobilityDetailFragment","arg0---"+position);

        // Each position from 0 to 5 maps to the same number as its type; any other position keeps
        // type 0.
        switch (position){
            case 0:
                type = 0;
                break;
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            case 3:
                type = 3;
                break;
            case 4:
                type = 4;
                break;
            case 5:
                type = 5;
                break;
        }
        return NobilityDetailFragment.newInstance(type);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

}
