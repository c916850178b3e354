/*
 * Connects the views of MeFragment's profile screen to the fragment's fields, and disconnects them
 * again. inject looks up each view id in source through ButterKnife.Finder.findRequiredView, casts
 * the result where the field has a narrower type, and stores it on the target. reset sets the same
 * fields back to null. inject must run after the layout holding these ids exists, and reset must
 * run once those views are no longer used, so the fragment stops holding references to them. Both
 * methods are static and keep no state of their own, so one class serves every MeFragment
 * instance.
 */
package com.calrovel.live.fragment;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrovel.live.R;

public class MeFragment$$ViewInjector
{
	/**
	 * Every lookup is required: findRequiredView fails when an id is absent, and the quoted text
	 * names the field so the failure points to it. The lookups run in order and stop at the first
	 * failure, so fields listed after a missing id stay unassigned. source is typed Object so the
	 * Finder that is passed in decides what kind of container the ids are searched in.
	 */
	public static void inject(ButterKnife.Finder finder, final MeFragment target, Object source)
	{
		// The cast must match the widget in the layout: if the view with id me_info were not a
		// TextView, this line would throw ClassCastException.
		target.meInfo = (TextView) finder.findRequiredView(source, R.id.me_info, "field 'meInfo'");
		target.topPanel = (RelativeLayout) finder.findRequiredView(source, R.id.topPanel, "field 'topPanel'");
		// view, view1, view2, view3, bview and btnUserInfo are stored without a cast, so the
		// layout may use any View subclass for those ids.
		target.view = finder.findRequiredView(source, R.id.view, "field 'view'");
		target.headImg = (ImageView) finder.findRequiredView(source, R.id.headImg, "field 'headImg'");
		target.iconTitle = (ImageView) finder.findRequiredView(source, R.id.icon_title, "field 'iconTitle'");
		target.iconTitle2 = (ImageView) finder.findRequiredView(source, R.id.icon_title2, "field 'iconTitle2'");
		target.iconSex = (ImageView) finder.findRequiredView(source, R.id.icon_sex, "field 'iconSex'");
		target.iconLv = (ImageView) finder.findRequiredView(source, R.id.icon_lv, "field 'iconLv'");
		target.nickname = (TextView) finder.findRequiredView(source, R.id.nickname, "field 'nickname'");
		target.content = (TextView) finder.findRequiredView(source, R.id.content, "field 'content'");
		target.view1 = finder.findRequiredView(source, R.id.view1, "field 'view1'");
		target.strFollow = (TextView) finder.findRequiredView(source, R.id.strFollow, "field 'strFollow'");
		target.strFollowSize = (TextView) finder.findRequiredView(source, R.id.strFollow_size, "field 'strFollowSize'");
		target.btnFollow = (LinearLayout) finder.findRequiredView(source, R.id.btnFollow, "field 'btnFollow'");
		target.strFans = (TextView) finder.findRequiredView(source, R.id.strFans, "field 'strFans'");
		target.strFansSize = (TextView) finder.findRequiredView(source, R.id.strFans_size, "field 'strFansSize'");
		target.btnFans = (LinearLayout) finder.findRequiredView(source, R.id.btnFans, "field 'btnFans'");
		target.view2 = finder.findRequiredView(source, R.id.view2, "field 'view2'");
		target.btnEdit = (LinearLayout) finder.findRequiredView(source, R.id.btn_edit, "field 'btnEdit'");
		target.btnRank = (LinearLayout) finder.findRequiredView(source, R.id.btn_rank, "field 'btnRank'");
		target.strCoins = (TextView) finder.findRequiredView(source, R.id.strCoins, "field 'strCoins'");
		target.btnCoin = (LinearLayout) finder.findRequiredView(source, R.id.btn_coin, "field 'btnCoin'");
		target.strCoinsHostroy = (TextView) finder.findRequiredView(source, R.id.strCoinsHostroy, "field 'strCoinsHostroy'");
		target.btnCoinHostroy = (LinearLayout) finder.findRequiredView(source, R.id.btn_coin_hostroy, "field 'btnCoinHostroy'");
		target.view3 = finder.findRequiredView(source, R.id.view3, "field 'view3'");
		target.strPhone = (TextView) finder.findRequiredView(source, R.id.strPhone, "field 'strPhone'");
		target.btnPhone = (LinearLayout) finder.findRequiredView(source, R.id.btn_phone, "field 'btnPhone'");
		target.strLevel = (TextView) finder.findRequiredView(source, R.id.strLevel, "field 'strLevel'");
		target.btnLevel = (LinearLayout) finder.findRequiredView(source, R.id.btn_level, "field 'btnLevel'");
		target.btnLiveMgr = (LinearLayout) finder.findRequiredView(source, R.id.btn_live_mgr, "field 'btnLiveMgr'");
		target.btnBlacklist = (LinearLayout) finder.findRequiredView(source, R.id.btn_blacklist, "field 'btnBlacklist'");
		target.setting = (ImageView) finder.findRequiredView(source, R.id.setting, "field 'setting'");
		target.btnUserInfo = finder.findRequiredView(source, R.id.btnUserInfo, "field 'btnUserInfo'");
		target.strFamily = (TextView) finder.findRequiredView(source, R.id.strFamily, "field 'strFamily'");
		target.btnMyFamily = (LinearLayout) finder.findRequiredView(source, R.id.btnMyFamily, "field 'btnMyFamily'");
		target.strTask = (TextView) finder.findRequiredView(source, R.id.strTask, "field 'strTask'");
		target.btnTask = (LinearLayout) finder.findRequiredView(source, R.id.btnTask, "field 'btnTask'");
		target.strProfit = (TextView) finder.findRequiredView(source, R.id.strProfit, "field 'strProfit'");
		// The field strUserId takes the view with id tv_user_id, and ivOfficialActingNext further
		// down takes OfficialActingNext, so field names and id names do not always match. Renaming
		// either side means changing this line.
		target.strUserId = (TextView) finder.findRequiredView(source, R.id.tv_user_id, "field 'strUserId'");
		target.btnProfit = (LinearLayout) finder.findRequiredView(source, R.id.btnProfit, "field 'btnProfit'");
		target.strAuthentication = (TextView) finder.findRequiredView(source, R.id.strAuthentication, "field 'strAuthentication'");
		target.btnAuthentication = (LinearLayout) finder.findRequiredView(source, R.id.btnAuthentication, "field 'btnAuthentication'");
		target.authNext = (ImageView) finder.findRequiredView(source, R.id.authNext, "field 'authNext'");
		target.familyNext = (ImageView) finder.findRequiredView(source, R.id.familyNext, "field 'familyNext'");
		target.bview = finder.findRequiredView(source, R.id.bview, "field 'bview'");
		target.iconOfficial = (ImageView) finder.findRequiredView(source, R.id.icon_official, "field 'iconOfficial'");
		target.hander = (ImageView) finder.findRequiredView(source, R.id.hander, "field 'hander'");
		target.btnFund = (LinearLayout) finder.findRequiredView(source, R.id.btn_fund, "field 'btnFund'");
		target.btnOfficialActing = (LinearLayout) finder.findRequiredView(source, R.id.btnOfficialActing, "field 'btnOfficialActing'");
		target.ivOfficialActingNext = (ImageView) finder.findRequiredView(source, R.id.OfficialActingNext, "field 'ivOfficialActingNext'");
		target.btnNobility = (LinearLayout) finder.findRequiredView(source, R.id.btn_nobility, "field 'btnNobility'");
	}

	/**
	 * Must clear every field that inject sets; a field assigned in inject but left out here keeps
	 * its view referenced after reset. No lookups happen here, so it also runs cleanly after an
	 * inject that failed partway.
	 */
	public static void reset(MeFragment target)
	{
		target.meInfo = null;
		target.topPanel = null;
		target.view = null;
		target.headImg = null;
		target.iconTitle = null;
		target.iconTitle2 = null;
		target.iconSex = null;
		target.iconLv = null;
		target.nickname = null;
		target.content = null;
		target.view1 = null;
		target.strFollow = null;
		target.strFollowSize = null;
		target.btnFollow = null;
		target.strFans = null;
		target.strFansSize = null;
		target.btnFans = null;
		target.view2 = null;
		target.btnEdit = null;
		target.btnRank = null;
		target.strCoins = null;
		target.btnCoin = null;
		target.strCoinsHostroy = null;
		target.btnCoinHostroy = null;
		target.view3 = null;
		target.strPhone = null;
		target.btnPhone = null;
		target.strLevel = null;
		target.btnLevel = null;
		target.btnLiveMgr = null;
		target.btnBlacklist = null;
		target.setting = null;
		target.btnUserInfo = null;
		target.strFamily = null;
		target.btnMyFamily = null;
		target.strTask = null;
		target.btnTask = null;
		target.strProfit = null;
		target.strUserId = null;
		target.btnProfit = null;
		target.strAuthentication = null;
		target.btnAuthentication = null;
		target.authNext = null;
		target.familyNext = null;
		target.bview = null;
		target.iconOfficial = null;
		target.hander = null;
		target.btnFund = null;
		target.btnOfficialActing = null;
		target.ivOfficialActingNext = null;
		target.btnNobility = null;
	}
}
