/*
 * Binds the three view fields of DailyTasksFragment to views in an inflated layout and sets them
 * back to null; the fragment calls inject when its view is created and reset when the view is
 * destroyed.
 */
package com.calrovel.live.fragment;

import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;

public class DailyTasksFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DailyTasksFragment target, Object source) {
    // findRequiredView fails when the id is absent from the layout, and names the quoted field in
    // its message, so each id used here must exist in the layout.
    target.listview = (XRecyclerView) finder.findRequiredView(source, R.id.listview1, "field 'listview'");
    target.dailyLayout = (LinearLayout) finder.findRequiredView(source, R.id.dailyLayout, "field 'dailyLayout'");
    target.btnClose = (ImageView) finder.findRequiredView(source, R.id.btnClose, "field 'btnClose'");
  }

  public static void reset(DailyTasksFragment target) {
    target.listview = null;
    target.dailyLayout = null;
    target.btnClose = null;
  }
}
