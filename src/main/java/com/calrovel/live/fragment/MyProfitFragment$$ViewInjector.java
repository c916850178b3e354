/*
 * Binds MyProfitFragment's eight view fields to their views by id, and clears them again. inject
 * looks up each id in source through the finder and casts the result to the field's type. reset
 * sets every field back to null, so the fragment keeps no views after its view is destroyed.
 */
package com.calrovel.live.fragment;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrovel.live.R;

public class MyProfitFragment$$ViewInjector {
  /**
   * Each findRequiredView call fails with the quoted field name when the id is absent, so a layout
   * lacking any of these ids cannot be injected.
   */
  public static void inject(ButterKnife.Finder finder, final com.calrovel.live.fragment.MyProfitFragment target, Object source) {
    target.btnBack = (ImageView) finder.findRequiredView(source, R.id.btn_back, "field 'btnBack'");
    target.title = (TextView) finder.findRequiredView(source, R.id.title, "field 'title'");
    target.btnProfitRecord = (TextView) finder.findRequiredView(source, R.id.btnProfitRecord, "field 'btnProfitRecord'");
    target.layoutBar = (LinearLayout) finder.findRequiredView(source, R.id.layout_bar, "field 'layoutBar'");
    target.strShell = (TextView) finder.findRequiredView(source, R.id.strShell, "field 'strShell'");
    target.strCoins = (TextView) finder.findRequiredView(source, R.id.strCoins, "field 'strCoins'");
    target.btnConfirm = (Button) finder.findRequiredView(source, R.id.btnConfirm, "field 'btnConfirm'");
    target.btnExchange = (Button) finder.findRequiredView(source, R.id.btnExchange, "field 'btnExchange'");
  }

  public static void reset(com.calrovel.live.fragment.MyProfitFragment target) {
    target.btnBack = null;
    target.title = null;
    target.btnProfitRecord = null;
    target.layoutBar = null;
    target.strShell = null;
    target.strCoins = null;
    target.btnConfirm = null;
    target.btnExchange = null;
  }
}
