/*
 * Binds StartActivity's ten view fields: inject looks up each view by id through ButterKnife's
 * Finder and casts it into its field, and reset sets the same ten fields back to null.
 */
package com.calrovel.live.activity;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrovel.live.R;
import com.calrovel.live.view.CoolImageView;
import com.calrovel.live.view.CountDownView;

public class StartActivity$$ViewInjector {
  /**
   * Every lookup is required, so a layout lacking any of these ids fails with the quoted field
   * description. Each cast must match the view's real class; for example, cdv_time must be a
   * CountDownView. Note that llLayout reads linearLayout8 and ivSkip is a TextView.
   */
  public static void inject(ButterKnife.Finder finder, final com.calrovel.live.activity.StartActivity target, Object source) {
    target.btnQQ = (LinearLayout) finder.findRequiredView(source, R.id.btnQQ, "field 'btnQQ'");
    target.btnWeChat = (LinearLayout) finder.findRequiredView(source, R.id.btnWeChat, "field 'btnWeChat'");
    target.btnPhone = (LinearLayout) finder.findRequiredView(source, R.id.btnPhone, "field 'btnPhone'");
    target.btnUserAgreement = (TextView) finder.findRequiredView(source, R.id.btn_user_agreement, "field 'btnUserAgreement'");
    target.llLayout = (LinearLayout) finder.findRequiredView(source, R.id.linearLayout8, "field 'llLayout'");
    target.ivWelcome = (ImageView) finder.findRequiredView(source, R.id.welcome, "field 'ivWelcome'");
    target.cdvTime = (CountDownView) finder.findRequiredView(source, R.id.cdv_time, "field 'cdvTime'");
    target.ivSkip = (TextView) finder.findRequiredView(source, R.id.iv_skip_imgs, "field 'ivSkip'");
    target.welcome2 = (ImageView) finder.findRequiredView(source, R.id.welcome2, "field 'welcome2'");
    target.ivStartBg = (CoolImageView) finder.findRequiredView(source, R.id.iv_start_bg, "field 'ivStartBg'");
  }

  /**
   * Clears exactly the fields inject sets, so a field added to one method needs the same line in
   * the other.
   */
  public static void reset(com.calrovel.live.activity.StartActivity target) {
    target.btnQQ = null;
    target.btnWeChat = null;
    target.btnPhone = null;
    target.btnUserAgreement = null;
    target.llLayout = null;
    target.ivWelcome = null;
    target.cdvTime = null;
    target.ivSkip = null;
    target.welcome2 = null;
    target.ivStartBg = null;
  }
}
