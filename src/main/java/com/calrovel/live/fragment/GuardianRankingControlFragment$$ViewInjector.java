/*
 * Binds GuardianRankingControlFragment's ten view fields, from the back button and title through
 * the four tabs, the bottom line and the pager, to views found by id in the source, and clears
 * them again in reset. These two methods correspond to the fragment's ButterKnife.inject call in
 * onCreateView and ButterKnife.reset call in onDestroyView.
 */
package com.calrovel.live.fragment;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrovel.live.R;

public class GuardianRankingControlFragment$$ViewInjector {
  /**
   * Each lookup fails when its id is absent from the source and names the field in the error, and
   * each cast assumes the layout's view type matches.
   */
  public static void inject(ButterKnife.Finder finder, final com.calrovel.live.fragment.GuardianRankingControlFragment target, Object source) {
    target.btnBack = (ImageView) finder.findRequiredView(source, R.id.btn_back, "field 'btnBack'");
    target.title = (TextView) finder.findRequiredView(source, R.id.title, "field 'title'");
    target.layoutBar = (LinearLayout) finder.findRequiredView(source, R.id.layout_bar, "field 'layoutBar'");
    target.tab1 = (TextView) finder.findRequiredView(source, R.id.tab_1, "field 'tab1'");
    target.tab2 = (TextView) finder.findRequiredView(source, R.id.tab_2, "field 'tab2'");
    target.tab3 = (TextView) finder.findRequiredView(source, R.id.tab_3, "field 'tab3'");
    target.tab4 = (TextView) finder.findRequiredView(source, R.id.tab_4, "field 'tab4'");
    target.ivBottomLine = (ImageView) finder.findRequiredView(source, R.id.iv_bottom_line, "field 'ivBottomLine'");
    target.L1 = (RelativeLayout) finder.findRequiredView(source, R.id.L1, "field 'L1'");
    target.mAbSlidingTabView = (ViewPager) finder.findRequiredView(source, R.id.mAbSlidingTabView, "field 'mAbSlidingTabView'");
  }

  /**
   * After reset, the fragment's view fields stay null until the next inject.
   */
  public static void reset(com.calrovel.live.fragment.GuardianRankingControlFragment target) {
    target.btnBack = null;
    target.title = null;
    target.layoutBar = null;
    target.tab1 = null;
    target.tab2 = null;
    target.tab3 = null;
    target.tab4 = null;
    target.ivBottomLine = null;
    target.L1 = null;
    target.mAbSlidingTabView = null;
  }
}
