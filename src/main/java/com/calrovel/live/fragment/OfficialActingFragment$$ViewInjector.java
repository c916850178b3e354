/*
 * Binds seven LinearLayout fields of OfficialActingFragment to views found by id in a given
 * source, and clears them again. inject must run against the inflated root before any of those
 * fields is used. reset sets all seven back to null so the fragment no longer holds the views.
 */
package com.calrovel.live.fragment;

import butterknife.ButterKnife;

import com.calrovel.live.R;

public class OfficialActingFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calrovel.live.fragment.OfficialActingFragment target, Object source) {
    // findRequiredView fails rather than returning null when the id is absent. The last argument
    // is the field description it uses in that error.
    target.btnBoundAnchor = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.btn_bound_anchor, "field 'btnBoundAnchor'");
    target.btnInviteAnchor = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.btn_invite_anchor, "field 'btnInviteAnchor'");
    target.btnGiftDeduct = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.btn_gift_deduct, "field 'btnGiftDeduct'");
    target.btnAnchorAttendance = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.btn_anchor_attendance, "field 'btnAnchorAttendance'");
    target.btnFansGrowth = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.btn_fans_growth, "field 'btnFansGrowth'");
    target.btnWechatVisitor = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.btn_wechat_visitor, "field 'btnWechatVisitor'");
    // The field btnBnchorShare is bound to the id btn_anchor_share, so the field name and the id
    // are spelled differently.
    target.btnBnchorShare = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.btn_anchor_share, "field 'btnBnchorShare'");
  }

  public static void reset(com.calrovel.live.fragment.OfficialActingFragment target) {
    target.btnBoundAnchor = null;
    target.btnInviteAnchor = null;
    target.btnGiftDeduct = null;
    target.btnAnchorAttendance = null;
    target.btnFansGrowth = null;
    target.btnWechatVisitor = null;
    target.btnBnchorShare = null;
  }
}
