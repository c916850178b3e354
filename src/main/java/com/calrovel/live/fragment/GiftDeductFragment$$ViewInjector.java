/*
 * Binds GiftDeductFragment's view fields to views found by id in the given source, and clears them
 * again. inject fills the two date fields, the anchor id input, the query button, the integral
 * text and the record list, and reset sets all six back to null.
 */
package com.calrovel.live.fragment;

import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;

public class GiftDeductFragment$$ViewInjector {
  /**
   * findRequiredView fails when an id is missing from the source, and the quoted field name is
   * used in that error message.
   */
  public static void inject(ButterKnife.Finder finder, final com.calrovel.live.fragment.GiftDeductFragment target, Object source) {
    target.etStartTime = (TextView) finder.findRequiredView(source, R.id.et_deduct_start_time, "field 'etStartTime'");
    target.etEndTime = (TextView) finder.findRequiredView(source, R.id.et_deduct_end_time, "field 'etEndTime'");
    target.etAnchorId = (EditText) finder.findRequiredView(source, R.id.et_deduct_anchor_id, "field 'etAnchorId'");
    target.btnQuery = (TextView) finder.findRequiredView(source, R.id.btn_gift_deduct, "field 'btnQuery'");
    target.tvGiftIntegral = (TextView) finder.findRequiredView(source, R.id.tv_gift_deduct_integral, "field 'tvGiftIntegral'");
    target.recyclerview = (XRecyclerView) finder.findRequiredView(source, R.id.rv_gift_deduct_list, "field 'recyclerview'");
  }

  /**
   * Only the references are cleared; the views themselves are left as they are.
   */
  public static void reset(com.calrovel.live.fragment.GiftDeductFragment target) {
    target.etStartTime = null;
    target.etEndTime = null;
    target.etAnchorId = null;
    target.btnQuery = null;
    target.tvGiftIntegral = null;
    target.recyclerview = null;
  }
}
