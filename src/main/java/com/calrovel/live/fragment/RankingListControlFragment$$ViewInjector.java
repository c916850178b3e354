/*
 * Binds and unbinds the views of RankingListControlFragment. inject finds each view in the source
 * by its resource id through the ButterKnife finder, casts it to the field's type and stores it in
 * the target. reset sets the same eight fields back to null, so the fragment's view fields are
 * usable only between the two calls.
 */
package com.calrovel.live.fragment;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrovel.live.R;

public class RankingListControlFragment$$ViewInjector {
  /**
   * Every lookup is required, so a layout lacking one of these ids fails here rather than leaving
   * a null field; the quoted text names the field in that failure.
   */
  public static void inject(ButterKnife.Finder finder, final com.calrovel.live.fragment.RankingListControlFragment target, Object source) {
    target.btnBack = (ImageView) finder.findRequiredView(source, R.id.btnBack, "field 'btnBack'");
    target.tab1 = (TextView) finder.findRequiredView(source, R.id.tab_1, "field 'tab1'");
    target.tab2 = (TextView) finder.findRequiredView(source, R.id.tab_2, "field 'tab2'");
    target.tab3 = (TextView) finder.findRequiredView(source, R.id.tab_3, "field 'tab3'");
    target.tab4 = (TextView) finder.findRequiredView(source, R.id.tab_4, "field 'tab4'");
    target.ivBottomLine = (ImageView) finder.findRequiredView(source, R.id.iv_bottom_line, "field 'ivBottomLine'");
    target.L1 = (RelativeLayout) finder.findRequiredView(source, R.id.L1, "field 'L1'");
    target.mAbSlidingTabView = (ViewPager) finder.findRequiredView(source, R.id.mAbSlidingTabView, "field 'mAbSlidingTabView'");
  }

  /**
   * Must cover every field set by inject, so none of the fragment's fields still point at a
   * destroyed view.
   */
  public static void reset(com.calrovel.live.fragment.RankingListControlFragment target) {
    target.btnBack = null;
    target.tab1 = null;
    target.tab2 = null;
    target.tab3 = null;
    target.tab4 = null;
    target.ivBottomLine = null;
    target.L1 = null;
    target.mAbSlidingTabView = null;
  }
}
