/*
 * Binds TitleFragment's recyclerview field to the view with id recyclerview when ButterKnife
 * injects. Injection fails if that view is absent, and reset clears the field again.
 */
package com.calrovel.live.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;

public class TitleFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final TitleFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerview'");
    target.recyclerview = (XRecyclerView) view;
  }

  public static void reset(TitleFragment target) {
    target.recyclerview = null;
  }
}
