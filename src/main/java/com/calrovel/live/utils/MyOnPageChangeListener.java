/*
 * Moves a tab indicator image under a ViewPager and tells a callback which page was selected.
 * setup must run before the first page change. It sizes the indicator to one tab width and
 * computes each tab's x offset from the screen width and pageName. onPageSelected reads the
 * previous tab from a static field on the host class chosen by pageName and animates the indicator
 * from that tab's offset to the new one. It then writes the new tab back to that field, so the
 * host classes and this listener share the tab state.
 */
package com.calrovel.live.utils;

import android.app.Activity;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.calrovel.live.activity.FollewOrFansActivity;
import com.calrovel.live.fragment.ChatPrivateFragment;
import com.calrovel.live.fragment.GuardianRankingControlFragment;
import com.calrovel.live.fragment.HomeFragment;
import com.calrovel.live.fragment.MyTitleFragment;
import com.calrovel.live.fragment.RankingListControlFragment;

public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
    private View indicatorView;
    private Activity activity;

    /**
     * x offsets of tabs 1, 2 and 3; tab 0 sits at 0. offsetThree is set only for the four-tab
     * pages and stays 0 otherwise.
     */
    private int offsetOne;
    private int offsetTwo;
    private int offsetThree;

    /**
     * Width of one tab, which setup also uses as the indicator width.
     */
    private int initialOffset;
    /**
     * Start offset used when the previous tab was 0; nothing here changes it from 0.
     */
    private int currentPosition=0;

    /**
     * Selects the branch in setup and the static tab field in onPageSelected. A name that no case
     * matches leaves the offsets at 0.
     */
    private String pageName = "";


    private onPageChangeListener listener;
    public interface onPageChangeListener{
        void onPositionSelected(int index);
    }

    public MyOnPageChangeListener(String pageName,onPageChangeListener listener) {
        this.pageName = pageName;
        this.listener = listener;
    }

    private int itemWidth;
    public void setup(ImageView indictor,Activity activity) {
        this.indicatorView = indictor;
        itemWidth = indicatorView.getLayoutParams().width;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        int screenW = dm.widthPixels;
        this.activity = activity;

        switch (pageName){
            case "DemoTabActivity":
            case "MainActivity":
                // Integer division rounds each step down: a 1000-pixel screen gives offsets 333
                // and 666, not 667.
                offsetOne = screenW / 3;
                offsetTwo = screenW / 3 * 2;
                initialOffset = screenW / 3;
                break;
            case "GuardianRankingControlFragment":
                offsetOne = dm.widthPixels / 4;
                offsetTwo = dm.widthPixels / 4 * 2;
                offsetThree = dm.widthPixels / 4 * 3;
                initialOffset = dm.widthPixels / 4;
                break;
            case "RankingListControlFragment":
                // Here and for HomeFragment, the tabs share only the width left after a fixed
                // ScreenUtils.dip2px amount is taken off the screen width.
                screenW = screenW - ScreenUtils.dip2px(activity,96);
                offsetOne = screenW / 4;
                offsetTwo = screenW / 4 * 2;
                offsetThree = screenW / 4 * 3;
                initialOffset = screenW / 4;
                break;
            case "HomeFragment":
                screenW = screenW - ScreenUtils.dip2px(activity,88);
                offsetOne = screenW / 3;
                offsetTwo = screenW / 3 * 2;
                initialOffset = screenW / 3;
                break;

            case "MyTitleFragment":
            case "ChatPrivateFragment":
            case "FollewOrFansActivity":
                // Two tabs, each half the screen wide.
                offsetOne = screenW / 2;
                offsetTwo = screenW / 2 * 2;
                initialOffset = screenW / 2;
                break;
        }
        // The indicator is resized to exactly one tab width, and the image inside it is shifted
        // right by that same amount.
        indictor.getLayoutParams().width = initialOffset;
        Matrix matrix = new Matrix();
        matrix.postTranslate(initialOffset, 0);
        indictor.setImageMatrix(matrix);
    }

    /**
     * Scroll state and drag offsets are ignored; the indicator moves only when a page is selected.
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        Animation animation = null;
        int lastTab = 0;

        switch (pageName){
            case "HomeFragment":
                // MainActivity and DemoTabActivity have no static tab field here, so lastTab stays
                // 0 and every move for them starts from offset 0.
                lastTab = HomeFragment.currentTab;
                break;
            case "RankingListControlFragment":
                lastTab = RankingListControlFragment.currentTab;
                break;
            case "MyTitleFragment":
                lastTab = MyTitleFragment.currentTab;
                break;
            case "ChatPrivateFragment":
                lastTab = ChatPrivateFragment.selectedTab;
                break;
            case "FollewOrFansActivity":
                lastTab = FollewOrFansActivity.sDefaultTab;
                break;
            case "GuardianRankingControlFragment":
                lastTab = GuardianRankingControlFragment.selectedTab;
                break;
        }

        // On a 1080-pixel GuardianRankingControlFragment screen the offsets are 270, 540 and 810,
        // so going from tab 1 to tab 2 animates from 270 to 540. A page or previous tab outside 0
        // to 3 leaves animation null, and then the indicator does not move.
        switch (arg0) {
            case 0:
                if (lastTab == 0) {
                    animation = new TranslateAnimation(currentPosition, 0, 0, 0);
                } else if (lastTab == 1) {
                    animation = new TranslateAnimation(offsetOne, 0, 0, 0);
                } else if (lastTab == 2) {
                    animation = new TranslateAnimation(offsetTwo, 0, 0, 0);
                } else if (lastTab == 3) {
                    animation = new TranslateAnimation(offsetThree, 0, 0, 0);
                }
                break;
            case 1:
                if (lastTab == 0) {
                    animation = new TranslateAnimation(currentPosition, offsetOne, 0, 0);
                } else if (lastTab == 1) {
                    animation = new TranslateAnimation(offsetOne, offsetOne, 0, 0);
                } else if (lastTab == 2) {
                    animation = new TranslateAnimation(offsetTwo, offsetOne, 0, 0);
                } else if (lastTab == 3) {
                    animation = new TranslateAnimation(offsetThree, offsetOne, 0, 0);
                }

                break;
            case 2:
                if (lastTab == 0) {
                    animation = new TranslateAnimation(currentPosition, offsetTwo, 0, 0);
                } else if (lastTab == 1) {
                    animation = new TranslateAnimation(offsetOne, offsetTwo, 0, 0);
                } else if (lastTab == 2) {
                    animation = new TranslateAnimation(offsetTwo, offsetTwo, 0, 0);
                } else if (lastTab == 3) {
                    animation = new TranslateAnimation(offsetThree, offsetTwo, 0, 0);
                }
                break;
            case 3:
                if (lastTab == 0) {
                    animation = new TranslateAnimation(currentPosition, offsetThree, 0, 0);
                } else if (lastTab == 1) {
                    animation = new TranslateAnimation(offsetOne, offsetThree, 0, 0);
                } else if (lastTab == 2) {
                    animation = new TranslateAnimation(offsetTwo, offsetThree, 0, 0);
                } else if (lastTab == 3) {
                    animation = new TranslateAnimation(offsetThree, offsetThree, 0, 0);
                }
                break;
        }

        switch (pageName){
            case "HomeFragment":
                // Written after the previous value was read above, so the next selection animates
                // from this page.
                HomeFragment.currentTab = arg0;
                break;
            case "RankingListControlFragment":
                RankingListControlFragment.currentTab = arg0;
                break;
            case "MyTitleFragment":
                MyTitleFragment.currentTab = arg0;
                break;
            case "ChatPrivateFragment":
                ChatPrivateFragment.selectedTab = arg0;
                break;
            case "FollewOrFansActivity":
                FollewOrFansActivity.sDefaultTab = arg0;
                break;
            case "GuardianRankingControlFragment":
                GuardianRankingControlFragment.selectedTab = arg0;
                break;
        }

        if (null != animation) {
            // fillAfter keeps the indicator at its end position after the 500 ms animation,
            // because a TranslateAnimation does not move the view's layout.
            animation.setFillAfter(true);
            animation.setDuration(500);
            indicatorView.startAnimation(animation);
        }
        // Only the names listed below pass the new index to the callback; MainActivity is not
        // among them, so it gets no callback.
        switch (pageName){
            case "HomeFragment":
                if(listener!=null){
                    listener.onPositionSelected(arg0);
                }
                break;
            case "RankingListControlFragment":
                if(listener!=null){
                    listener.onPositionSelected(arg0);
                }
                break;
            case "MyTitleFragment":
                if(listener!=null){
                    listener.onPositionSelected(arg0);
                }
                break;
            case "ChatPrivateFragment":
                if(listener!=null){
                    listener.onPositionSelected(arg0);
                }
                break;
            case "FollewOrFansActivity":
                if(listener!=null){
                    listener.onPositionSelected(arg0);
                }
                break;
            case "RankingListFragment":
                if(listener!=null){
                    listener.onPositionSelected(arg0);
                }
                break;
            case "DemoTabActivity":
                if(listener!=null){
                    listener.onPositionSelected(arg0);
                }
                break;
            case "GuardianRankingControlFragment":
                if(listener!=null){
                    listener.onPositionSelected(arg0);
                }
                break;
        }
    }
}
