/*
 * Binds the search screen's five views to the activity's fields and releases them again. inject
 * looks each view up by id in the given source through the ButterKnife finder and casts it to the
 * field's type; reset sets the same five fields back to null.
 */
package com.calrovel.live.activity;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;

public class SreachActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calrovel.live.activity.SreachActivity target, Object source) {
    // findRequiredView fails instead of returning null when the id is missing, and the quoted text
    // names the field in that failure.
    target.recyclerview = (XRecyclerView) finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerview'");
    target.edit = (EditText) finder.findRequiredView(source, R.id.edit, "field 'edit'");
    target.btnClear = (ImageView) finder.findRequiredView(source, R.id.btnClear, "field 'btnClear'");
    target.btnBack = (ImageView) finder.findRequiredView(source, R.id.btnBack, "field 'btnBack'");
    target.btnSearch = (Button) finder.findRequiredView(source, R.id.btnSearch, "field 'btnSearch'");
  }

  public static void reset(com.calrovel.live.activity.SreachActivity target) {
    target.recyclerview = null;
    target.edit = null;
    target.btnClear = null;
    target.btnBack = null;
    target.btnSearch = null;
  }
}
