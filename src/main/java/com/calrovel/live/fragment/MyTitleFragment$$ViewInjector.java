/*
 * Binds MyTitleFragment's two tab labels, bottom line image, pager, back button and bar to their
 * views by id, and clears them again. inject casts each view that findRequiredView returns, and
 * findRequiredView fails with the field name if an id is missing. reset nulls all six fields, so
 * no views stay referenced after onDestroyView.
 */
package com.calrovel.live.fragment;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrovel.live.R;

public class MyTitleFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calrovel.live.fragment.MyTitleFragment target, Object source) {
    target.tab1 = (TextView) finder.findRequiredView(source, R.id.tab_1, "field 'tab1'");
    target.tab2 = (TextView) finder.findRequiredView(source, R.id.tab_2, "field 'tab2'");
    target.ivBottomLine = (ImageView) finder.findRequiredView(source, R.id.iv_bottom_line, "field 'ivBottomLine'");
    target.mAbSlidingTabView = (ViewPager) finder.findRequiredView(source, R.id.mAbSlidingTabView, "field 'mAbSlidingTabView'");
    target.btnBack = (ImageView) finder.findRequiredView(source, R.id.btn_back, "field 'btnBack'");
    target.layoutBar = (LinearLayout) finder.findRequiredView(source, R.id.layout_bar, "field 'layoutBar'");
  }

  public static void reset(com.calrovel.live.fragment.MyTitleFragment target) {
    target.tab1 = null;
    target.tab2 = null;
    target.ivBottomLine = null;
    target.mAbSlidingTabView = null;
    target.btnBack = null;
    target.layoutBar = null;
  }
}
