/*
 * Binds RuleFragment's back button, title and title-bar layout to the views with those ids in the
 * given source, and reset sets all three back to null. findRequiredView fails, naming the field,
 * when an id is absent.
 */
package com.calrovel.live.fragment;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrovel.live.R;

public class RuleFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, RuleFragment target, Object source) {
    target.btnBack = (ImageView) finder.findRequiredView(source, R.id.btn_back, "field 'btnBack'");
    target.title = (TextView) finder.findRequiredView(source, R.id.title, "field 'title'");
    target.layoutBar = (LinearLayout) finder.findRequiredView(source, R.id.layout_bar, "field 'layoutBar'");
  }

  public static void reset(RuleFragment target) {
    target.btnBack = null;
    target.title = null;
    target.layoutBar = null;
  }
}
