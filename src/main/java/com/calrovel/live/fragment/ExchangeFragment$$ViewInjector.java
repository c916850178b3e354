/*
 * Binds ExchangeFragment's back button, title, shell text, bar layout and list view by resource
 * id, and reset nulls the same five fields.
 */
package com.calrovel.live.fragment;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrovel.live.R;

public class ExchangeFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ExchangeFragment target, Object source) {
    // Each lookup fails if its id is absent from the inflated layout.
    target.btnBack = (ImageView) finder.findRequiredView(source, R.id.btn_back, "field 'btnBack'");
    target.title = (TextView) finder.findRequiredView(source, R.id.title, "field 'title'");
    target.strShell = (TextView) finder.findRequiredView(source, R.id.strShell, "field 'strShell'");
    target.layoutBar = (LinearLayout) finder.findRequiredView(source, R.id.layout_bar, "field 'layoutBar'");
    target.listView = (ListView) finder.findRequiredView(source, R.id.listView, "field 'listView'");
  }

  public static void reset(ExchangeFragment target) {
    target.btnBack = null;
    target.title = null;
    target.strShell = null;
    target.layoutBar = null;
    target.listView = null;
  }
}
