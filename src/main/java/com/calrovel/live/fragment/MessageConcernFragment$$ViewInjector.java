/*
 * Binds the one list view of MessageConcernFragment from a layout source through ButterKnife's
 * Finder, and clears that reference again on reset so the fragment no longer holds it.
 */
package com.calrovel.live.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;

public class MessageConcernFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calrovel.live.fragment.MessageConcernFragment target, Object source) {
    View view;
    // findRequiredView fails rather than returning null when lv_message_concern is missing from
    // the source.
    view = finder.findRequiredView(source, R.id.lv_message_concern, "field 'rvMessageConcern'");
    target.rvMessageConcern = (XRecyclerView) view;
  }

  public static void reset(com.calrovel.live.fragment.MessageConcernFragment target) {
    target.rvMessageConcern = null;
  }
}
