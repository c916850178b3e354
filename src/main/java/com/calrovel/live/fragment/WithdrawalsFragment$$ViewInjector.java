/*
 * Binds the withdrawal form's view fields by resource id and later clears them. `inject` looks up
 * each view in the given source and casts it to the field's declared type. `reset` nulls the same
 * eleven fields. The fragment calls `inject` when it builds its view and `reset` when the view is
 * destroyed.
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

public class WithdrawalsFragment$$ViewInjector {
  /**
   * Each lookup uses `findRequiredView`, whose description string names the target field for
   * ButterKnife's error if that id is absent from the inflated layout. The casts must match the
   * widget types in the layout, or the assignment throws `ClassCastException`.
   */
  public static void inject(ButterKnife.Finder finder, final com.calrovel.live.fragment.WithdrawalsFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btnBack'");
    target.btnBack = (ImageView) view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.btnWithdrawalsRecord, "field 'btnWithdrawalsRecord'");
    target.btnWithdrawalsRecord = (TextView) view;
    view = finder.findRequiredView(source, R.id.layout_bar, "field 'layoutBar'");
    target.layoutBar = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.editInputCash, "field 'editInputCash'");
    target.editInputCash = (EditText) view;
    view = finder.findRequiredView(source, R.id.strCash, "field 'strCash'");
    target.strCash = (TextView) view;
    view = finder.findRequiredView(source, R.id.editPay, "field 'editPay'");
    target.editPay = (EditText) view;
    view = finder.findRequiredView(source, R.id.editPay2, "field 'editPay2'");
    target.editPay2 = (EditText) view;
    view = finder.findRequiredView(source, R.id.editTrueName, "field 'editTrueName'");
    target.editTrueName = (EditText) view;
    view = finder.findRequiredView(source, R.id.editCallPhone, "field 'editCallPhone'");
    target.editCallPhone = (EditText) view;
    view = finder.findRequiredView(source, R.id.btnWithdrawals, "field 'btnWithdrawals'");
    target.btnWithdrawals = (Button) view;
  }

  /**
   * Sets every field bound in `inject` back to null, so the fragment holds no references to views
   * after its view is destroyed.
   */
  public static void reset(com.calrovel.live.fragment.WithdrawalsFragment target) {
    target.btnBack = null;
    target.title = null;
    target.btnWithdrawalsRecord = null;
    target.layoutBar = null;
    target.editInputCash = null;
    target.strCash = null;
    target.editPay = null;
    target.editPay2 = null;
    target.editTrueName = null;
    target.editCallPhone = null;
    target.btnWithdrawals = null;
  }
}
