/*
 * Binds HomeFragment's tab labels, bottom indicator line, pager, search and messages buttons and
 * root layout to their views for ButterKnife.inject, and nulls the same nine fields for
 * ButterKnife.reset.
 */
package com.calrovel.live.fragment;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrovel.live.R;

public class HomeFragment$$ViewInjector {
  /**
   * Each lookup goes through findRequiredView, so the layout passed in must contain every one of
   * these ids; the quoted field name labels the lookup in its error report.
   */
  public static void inject(ButterKnife.Finder finder, final HomeFragment target, Object source) {
    target.tab1 = (TextView) finder.findRequiredView(source, R.id.tab_1, "field 'tab1'");
    target.tab2 = (TextView) finder.findRequiredView(source, R.id.tab_2, "field 'tab2'");
    target.tab3 = (TextView) finder.findRequiredView(source, R.id.tab_3, "field 'tab3'");
    target.ivBottomLine = (ImageView) finder.findRequiredView(source, R.id.iv_bottom_line, "field 'ivBottomLine'");
    target.mAbSlidingTabView = (ViewPager) finder.findRequiredView(source, R.id.mAbSlidingTabView, "field 'mAbSlidingTabView'");
    target.btnSearch = (ImageView) finder.findRequiredView(source, R.id.btn_search, "field 'btnSearch'");
    target.btnMessages = (ImageView) finder.findRequiredView(source, R.id.btn_messages, "field 'btnMessages'");
    target.tab4 = (TextView) finder.findRequiredView(source, R.id.tab_4, "field 'tab4'");
    target.rootView = (RelativeLayout) finder.findRequiredView(source, R.id.rootView, "field 'rootView'");
  }

  /**
   * HomeFragment calls this from onDestroyView so the fragment keeps no views after its view
   * hierarchy is gone.
   */
  public static void reset(HomeFragment target) {
    target.tab1 = null;
    target.tab2 = null;
    target.tab3 = null;
    target.ivBottomLine = null;
    target.mAbSlidingTabView = null;
    target.btnSearch = null;
    target.btnMessages = null;
    target.tab4 = null;
    target.rootView = null;
  }
}
