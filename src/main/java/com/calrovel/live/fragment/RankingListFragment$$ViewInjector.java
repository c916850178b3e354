/*
 * Binds and unbinds the seven views of RankingListFragment. inject looks up each one by resource
 * id in the source through the ButterKnife finder, casts it and stores it in the target field, and
 * reset sets the same fields back to null.
 */
package com.calrovel.live.fragment;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrovel.live.R;

public class RankingListFragment$$ViewInjector {
  /**
   * Every lookup is required, so a layout missing any of these ids fails during injection, with
   * the quoted field name in the error.
   */
  public static void inject(ButterKnife.Finder finder, final com.calrovel.live.fragment.RankingListFragment target, Object source) {
    target.tab1 = (TextView) finder.findRequiredView(source, R.id.tab_1, "field 'tab1'");
    target.tab2 = (TextView) finder.findRequiredView(source, R.id.tab_2, "field 'tab2'");
    target.tab3 = (TextView) finder.findRequiredView(source, R.id.tab_3, "field 'tab3'");
    target.tab4 = (TextView) finder.findRequiredView(source, R.id.tab_4, "field 'tab4'");
    target.ivBottomLine = (ImageView) finder.findRequiredView(source, R.id.iv_bottom_line, "field 'ivBottomLine'");
    target.L1 = (RelativeLayout) finder.findRequiredView(source, R.id.L1, "field 'L1'");
    target.mAbSlidingTabView = (ViewPager) finder.findRequiredView(source, R.id.mAbSlidingTabView, "field 'mAbSlidingTabView'");
  }

  public static void reset(com.calrovel.live.fragment.RankingListFragment target) {
    target.tab1 = null;
    target.tab2 = null;
    target.tab3 = null;
    target.tab4 = null;
    target.ivBottomLine = null;
    target.L1 = null;
    target.mAbSlidingTabView = null;
  }
}
