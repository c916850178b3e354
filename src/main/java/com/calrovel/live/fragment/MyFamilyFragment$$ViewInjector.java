/*
 * Binds the five views used by MyFamilyFragment: a back image, a title text, a bar layout, a code
 * input and a confirm button. Each view is looked up by id from the source with ButterKnife's
 * Finder and cast to the field's type. reset nulls all five fields, so the fragment drops its view
 * references once its view is gone.
 */
package com.calrovel.live.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrovel.live.R;

public class MyFamilyFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calrovel.live.fragment.MyFamilyFragment target, Object source) {
    View view;
    // Each lookup fails when its id is missing, and each cast fails when the layout holds a view
    // of another type.
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btnBack'");
    target.btnBack = (ImageView) view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.layout_bar, "field 'layoutBar'");
    target.layoutBar = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.code, "field 'code'");
    target.code = (EditText) view;
    view = finder.findRequiredView(source, R.id.btnConfirm, "field 'btnConfirm'");
    target.btnConfirm = (Button) view;
  }

  /**
   * Clears the fields in the order they were bound.
   */
  public static void reset(com.calrovel.live.fragment.MyFamilyFragment target) {
    target.btnBack = null;
    target.title = null;
    target.layoutBar = null;
    target.code = null;
    target.btnConfirm = null;
  }
}
