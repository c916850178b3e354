/*
 * Binds and unbinds the one list view of SystemNavMsgFragment: inject looks up R.id.recyclerview
 * in the source and stores it as the fragment's recyclerview, and reset sets that field back to
 * null.
 */
package com.calrovel.live.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;

public class SystemNavMsgFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SystemNavMsgFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerview'");
    target.recyclerview = (XRecyclerView) view;
  }

  public static void reset(SystemNavMsgFragment target) {
    target.recyclerview = null;
  }
}
