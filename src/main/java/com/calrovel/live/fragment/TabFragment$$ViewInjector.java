/*
 * Binds TabFragment's views: inject finds R.id.recyclerview and R.id.EmptyView in the source,
 * casts them to XRecyclerView and LinearLayout and stores them in the matching fields, and reset
 * sets both fields back to null. findRequiredView fails if either id is missing from the layout.
 */
package com.calrovel.live.fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;

public class TabFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final TabFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerview'");
    target.recyclerview = (XRecyclerView) view;
    view = finder.findRequiredView(source, R.id.EmptyView, "field 'EmptyView'");
    target.EmptyView = (LinearLayout) view;
  }

  public static void reset(TabFragment target) {
    target.recyclerview = null;
    target.EmptyView = null;
  }
}
