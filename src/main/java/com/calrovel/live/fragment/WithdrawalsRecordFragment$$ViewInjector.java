/*
 * Binds the record list screen's back button, title, bar and `XRecyclerView` fields by id in
 * `inject`. `reset` sets all four back to null.
 */
package com.calrovel.live.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;

public class WithdrawalsRecordFragment$$ViewInjector {
  /**
   * Each view is required. ButterKnife reports a missing id using the given field description, and
   * each cast must match the layout's widget type.
   */
  public static void inject(ButterKnife.Finder finder, final com.calrovel.live.fragment.WithdrawalsRecordFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btnBack'");
    target.btnBack = (ImageView) view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.layout_bar, "field 'layoutBar'");
    target.layoutBar = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerview'");
    target.recyclerview = (XRecyclerView) view;
  }

  /**
   * Clears the same four fields `inject` set, once the fragment's view is gone.
   */
  public static void reset(com.calrovel.live.fragment.WithdrawalsRecordFragment target) {
    target.btnBack = null;
    target.title = null;
    target.layoutBar = null;
    target.recyclerview = null;
  }
}
