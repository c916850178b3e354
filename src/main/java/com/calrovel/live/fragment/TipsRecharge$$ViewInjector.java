/*
 * Binds the four views that TipsRecharge uses: inject finds the back, copy, open-wechat and bar
 * views by id and casts them to ImageView, TextView and LinearLayout fields, and reset nulls all
 * four. TipsRecharge calls reset from onDestroyView, so the fields are null after its view is
 * destroyed.
 */
package com.calrovel.live.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrovel.live.R;

public class TipsRecharge$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final TipsRecharge target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btnBack'");
    target.btnBack = (ImageView) view;
    view = finder.findRequiredView(source, R.id.btn_copy, "field 'btnCopy'");
    target.btnCopy = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_open_wechat, "field 'btnOpenWechat'");
    target.btnOpenWechat = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.layout_bar, "field 'layoutBar'");
    target.layoutBar = (LinearLayout) view;
  }

  public static void reset(TipsRecharge target) {
    target.btnBack = null;
    target.btnCopy = null;
    target.btnOpenWechat = null;
    target.layoutBar = null;
  }
}
