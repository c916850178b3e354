/*
 * Fills the view fields of FollewOrFansActivity from views found through the ButterKnife Finder,
 * and reset empties them. After reset the four fields stay null until inject runs again.
 */
package com.calrovel.live.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;

/**
 * Binds the four annotated views of FollewOrFansActivity by id; findRequiredView fails if the
 * layout lacks any of them.
 */
public class FollewOrFansActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calrovel.live.activity.FollewOrFansActivity target, Object source) {
    // The last argument names the field in the error raised when the id is absent; each cast must
    // match the class of the view actually in the layout.
    target.llFolowFans = (LinearLayout) finder.findRequiredView(source, R.id.ll_follow_or_fans_bg, "field 'llFolowFans'");
    // viewFF is kept as a plain View, so it needs no cast.
    target.viewFF = finder.findRequiredView(source, R.id.view_follow_fans, "field 'viewFF'");
    target.recyclerview = (XRecyclerView) finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerview'");
    target.tv_folows = (TextView) finder.findRequiredView(source, R.id.tv_folows, "field 'tv_folows'");
  }

  /**
   * Nulls every bound view, so nothing may touch them after reset.
   */
  public static void reset(com.calrovel.live.activity.FollewOrFansActivity target) {
    target.llFolowFans = null;
    target.viewFF = null;
    target.recyclerview = null;
    target.tv_folows = null;
  }
}
