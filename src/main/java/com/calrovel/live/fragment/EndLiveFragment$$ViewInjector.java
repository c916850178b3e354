/*
 * Binds the nine view fields of an EndLiveFragment to views looked up by resource id under the
 * given source, and reset sets all nine back to null. inject must run after the layout is inflated
 * and before any field is read; each lookup fails if its id is absent, and the quoted field name
 * is used in the message.
 */
package com.calrovel.live.fragment;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrovel.live.R;

public class EndLiveFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final EndLiveFragment target, Object source) {
    target.strLiveTime = (TextView) finder.findRequiredView(source, R.id.strLiveTime, "field 'strLiveTime'");
    target.strCountTime = (TextView) finder.findRequiredView(source, R.id.strCountTime, "field 'strCountTime'");
    target.strCoins = (TextView) finder.findRequiredView(source, R.id.strCoins, "field 'strCoins'");
    target.todayCoins = (TextView) finder.findRequiredView(source, R.id.todayCoins, "field 'todayCoins'");
    target.inComeCoins = (TextView) finder.findRequiredView(source, R.id.inComeCoins, "field 'inComeCoins'");
    target.watchPeople = (TextView) finder.findRequiredView(source, R.id.watchPeople, "field 'watchPeople'");
    target.btnConfirm = (Button) finder.findRequiredView(source, R.id.btnConfirm, "field 'btnConfirm'");
    // Field names and ids differ here: ivAnchorImg comes from R.id.img and ivAnchorBg from
    // R.id.background.
    target.ivAnchorImg = (ImageView) finder.findRequiredView(source, R.id.img, "field 'ivAnchorImg'");
    target.ivAnchorBg = (ImageView) finder.findRequiredView(source, R.id.background, "field 'ivAnchorBg'");
  }

  /**
   * Afterwards the fragment holds no reference to the old view tree.
   */
  public static void reset(EndLiveFragment target) {
    target.strLiveTime = null;
    target.strCountTime = null;
    target.strCoins = null;
    target.todayCoins = null;
    target.inComeCoins = null;
    target.watchPeople = null;
    target.btnConfirm = null;
    target.ivAnchorImg = null;
    target.ivAnchorBg = null;
  }
}
