/*
 * Binds the three view fields of PrivateChatListFragment2 from an inflated view by id. inject
 * looks each one up as a required view, so a missing id fails at bind time with the given field
 * description. reset nulls all three so the fields do not outlive the destroyed view.
 */
package com.calrovel.live.fragment;

import android.widget.ImageView;

import butterknife.ButterKnife;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;

public class PrivateChatListFragment2$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calrovel.live.fragment.PrivateChatListFragment2 target, Object source) {
    target.btnBack = (ImageView) finder.findRequiredView(source, R.id.btnBack, "field 'btnBack'");
    target.recyclerview = (XRecyclerView) finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerview'");
    target.goBack = finder.findRequiredView(source, R.id.goBack, "field 'goBack'");
  }

  public static void reset(com.calrovel.live.fragment.PrivateChatListFragment2 target) {
    target.btnBack = null;
    target.recyclerview = null;
    target.goBack = null;
  }
}
