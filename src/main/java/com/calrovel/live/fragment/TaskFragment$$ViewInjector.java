/*
 * Binds the five views of TaskFragment's layout: inject looks up each id with findRequiredView,
 * casts it to the field's widget type and stores it on the fragment, and reset nulls the same five
 * fields. Each cast must match the layout, because a view of another type under one of these ids
 * makes inject fail with a ClassCastException.
 */
package com.calrovel.live.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrovel.live.R;

public class TaskFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final TaskFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btnBack'");
    target.btnBack = (ImageView) view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.layout_bar, "field 'layoutBar'");
    target.layoutBar = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.strCoins, "field 'strCoins'");
    target.strCoins = (TextView) view;
    view = finder.findRequiredView(source, R.id.listview, "field 'listview'");
    target.listview = (ListView) view;
  }

  public static void reset(TaskFragment target) {
    target.btnBack = null;
    target.title = null;
    target.layoutBar = null;
    target.strCoins = null;
    target.listview = null;
  }
}
