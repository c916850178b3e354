/*
 * Wires ActiveFragment's recyclerview and ivBack fields to the views with ids recyclerview and
 * iv_active_back; findRequiredView reports the quoted field name when a view is absent, and reset
 * sets both fields back to null.
 */
package com.calrovel.live.fragment;

import butterknife.ButterKnife;

import com.calrovel.live.R;

public class ActiveFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calrovel.live.fragment.ActiveFragment target, Object source) {
    target.recyclerview = (com.jcodecraeer.xrecyclerview.XRecyclerView) finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerview'");
    target.ivBack = (android.widget.ImageView) finder.findRequiredView(source, R.id.iv_active_back, "field 'ivBack'");
  }

  public static void reset(com.calrovel.live.fragment.ActiveFragment target) {
    target.recyclerview = null;
    target.ivBack = null;
  }
}
