/*
 * Binds GuardianRankingFragment's recyclerview field to the R.id.recyclerview view when
 * ButterKnife.inject runs on the fragment, and clears it again in reset.
 */
package com.calrovel.live.fragment;

import butterknife.ButterKnife;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;

public class GuardianRankingFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final GuardianRankingFragment target, Object source) {
    target.recyclerview = (XRecyclerView) finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerview'");
  }

  public static void reset(GuardianRankingFragment target) {
    target.recyclerview = null;
  }
}
