/*
 * Copies the view with id recyclerview from the source into the fragment's recyclerview field,
 * failing if it is absent; reset sets that field back to null.
 */
package com.calrovel.live.fragment;

import butterknife.ButterKnife;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;

public class LiveRoomManagerFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final LiveRoomManagerFragment target, Object source) {
    target.recyclerview = (XRecyclerView) finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerview'");
  }

  public static void reset(LiveRoomManagerFragment target) {
    target.recyclerview = null;
  }
}
