/*
 * Binds NewFollowFragment's follow button, XRecyclerView and skip label to their views by id,
 * failing with the field name if one is missing. reset nulls all three fields once the view is
 * destroyed.
 */
package com.calrovel.live.fragment;

import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;

public class NewFollowFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calrovel.live.fragment.NewFollowFragment target, Object source) {
    target.btnFollow = (Button) finder.findRequiredView(source, R.id.btnFollow, "field 'btnFollow'");
    target.recyclerview = (XRecyclerView) finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerview'");
    target.skip = (TextView) finder.findRequiredView(source, R.id.skip, "field 'skip'");
  }

  public static void reset(com.calrovel.live.fragment.NewFollowFragment target) {
    target.btnFollow = null;
    target.recyclerview = null;
    target.skip = null;
  }
}
