/*
 * Binds thirty fields of PersonalInfoFragmengDailog to views found by id in a given source, and
 * reset nulls those same thirty fields again. Each result of findRequiredView is cast to the
 * field's declared type. The types include ImageViews, TextViews, LinearLayouts, two
 * MarqueTextViews and one plain View. A layout whose view under an id has a different class
 * therefore fails during inject with a ClassCastException. inject has to run on the inflated view
 * before the dialog reads any field.
 */
package com.calrovel.live.fragment;

import butterknife.ButterKnife;

import com.calrovel.live.R;

public class PersonalInfoFragmengDailog$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calrovel.live.fragment.PersonalInfoFragmengDailog target, Object source) {
    // findRequiredView fails instead of returning null when the id is missing. The quoted string
    // names the field in that failure.
    target.btnReport = (android.widget.ImageView) finder.findRequiredView(source, R.id.btnReport, "field 'btnReport'");
    target.headImg = (android.widget.ImageView) finder.findRequiredView(source, R.id.headImg, "field 'headImg'");
    target.iconTitle = (android.widget.ImageView) finder.findRequiredView(source, R.id.icon_title, "field 'iconTitle'");
    target.iconTitle2 = (android.widget.ImageView) finder.findRequiredView(source, R.id.icon_title2, "field 'iconTitle2'");
    target.btnClose = (android.widget.ImageView) finder.findRequiredView(source, R.id.btnClose, "field 'btnClose'");
    target.strUserid = (android.widget.TextView) finder.findRequiredView(source, R.id.strUserid, "field 'strUserid'");
    target.iconStar = (android.widget.ImageView) finder.findRequiredView(source, R.id.iconStar, "field 'iconStar'");
    target.tipStar = (android.widget.TextView) finder.findRequiredView(source, R.id.tipStar, "field 'tipStar'");
    target.idLayout = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.idLayout, "field 'idLayout'");
    // strName and strSign use the app's MarqueTextView, so the layout must declare that view class
    // at these two ids.
    target.strName = (com.calrovel.live.view.MarqueTextView) finder.findRequiredView(source, R.id.strName, "field 'strName'");
    target.iconSex = (android.widget.ImageView) finder.findRequiredView(source, R.id.iconSex, "field 'iconSex'");
    target.iconLV = (android.widget.ImageView) finder.findRequiredView(source, R.id.iconLV, "field 'iconLV'");
    target.iconNob = (android.widget.ImageView) finder.findRequiredView(source, R.id.iconNob, "field 'iconNob'");
    target.layoutName = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.layoutName, "field 'layoutName'");
    target.strSign = (com.calrovel.live.view.MarqueTextView) finder.findRequiredView(source, R.id.strSign, "field 'strSign'");
    // btnFollow, btnHomePage, btnPrivate and btnSend are TextViews, while btnReport, btnClose,
    // btnMore and btnMoreClick are ImageViews. Their casts differ despite the shared btn prefix.
    target.btnFollow = (android.widget.TextView) finder.findRequiredView(source, R.id.btnFollow, "field 'btnFollow'");
    target.strReceived = (android.widget.TextView) finder.findRequiredView(source, R.id.strReceived, "field 'strReceived'");
    target.strSend = (android.widget.TextView) finder.findRequiredView(source, R.id.strSend, "field 'strSend'");
    target.strFollow = (android.widget.TextView) finder.findRequiredView(source, R.id.strFollow, "field 'strFollow'");
    target.strFans = (android.widget.TextView) finder.findRequiredView(source, R.id.strFans, "field 'strFans'");
    target.infoLayout = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.infoLayout, "field 'infoLayout'");
    target.tipsLayout = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.tipsLayout, "field 'tipsLayout'");
    // The field named view keeps findRequiredView's result uncast, so any view type at R.id.view
    // is accepted.
    target.view = finder.findRequiredView(source, R.id.view, "field 'view'");
    target.btnHomePage = (android.widget.TextView) finder.findRequiredView(source, R.id.btnHomePage, "field 'btnHomePage'");
    target.btnMore = (android.widget.ImageView) finder.findRequiredView(source, R.id.btnMore, "field 'btnMore'");
    // btnMore and btnMoreClick are two separate views, bound to the ids btnMore and btnMore_click.
    target.btnMoreClick = (android.widget.ImageView) finder.findRequiredView(source, R.id.btnMore_click, "field 'btnMoreClick'");
    target.btnPrivate = (android.widget.TextView) finder.findRequiredView(source, R.id.btnPrivate, "field 'btnPrivate'");
    // The field iconOfficial is bound to the id iv_icon_official, so the field name and the id
    // differ here.
    target.iconOfficial = (android.widget.ImageView) finder.findRequiredView(source, R.id.iv_icon_official, "field 'iconOfficial'");
    target.ivBeautyNum = (android.widget.ImageView) finder.findRequiredView(source, R.id.ivBeautyNum, "field 'ivBeautyNum'");
    target.btnSend = (android.widget.TextView) finder.findRequiredView(source, R.id.btnSend, "field 'btnSend'");
  }

  public static void reset(com.calrovel.live.fragment.PersonalInfoFragmengDailog target) {
    // Each field set in inject is nulled here, in the same order. A field added to inject needs a
    // matching line here, or the dialog keeps referencing that view.
    target.btnReport = null;
    target.headImg = null;
    target.iconTitle = null;
    target.iconTitle2 = null;
    target.btnClose = null;
    target.strUserid = null;
    target.iconStar = null;
    target.tipStar = null;
    target.idLayout = null;
    target.strName = null;
    target.iconSex = null;
    target.iconLV = null;
    target.iconNob = null;
    target.layoutName = null;
    target.strSign = null;
    target.btnFollow = null;
    target.strReceived = null;
    target.strSend = null;
    target.strFollow = null;
    target.strFans = null;
    target.infoLayout = null;
    target.tipsLayout = null;
    target.view = null;
    target.btnHomePage = null;
    target.btnMore = null;
    target.btnMoreClick = null;
    target.btnPrivate = null;
    target.iconOfficial = null;
    target.ivBeautyNum = null;
    target.btnSend = null;
  }
}
