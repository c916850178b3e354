/*
 * Binds RankingDetailsFragment's recyclerview by id as a required view, failing at bind time if it
 * is absent; reset clears it once the view is destroyed.
 */
package com.calrovel.live.fragment;

import butterknife.ButterKnife;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;

public class RankingDetailsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calrovel.live.fragment.RankingDetailsFragment target, Object source) {
    target.recyclerview = (XRecyclerView) finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerview'");
  }

  public static void reset(com.calrovel.live.fragment.RankingDetailsFragment target) {
    target.recyclerview = null;
  }
}
