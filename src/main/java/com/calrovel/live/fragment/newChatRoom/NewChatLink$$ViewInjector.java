/*
 * Binds every view field of NewChatLink to widgets in its layout and clears them again. inject
 * looks up each id through the ButterKnife Finder on source, casts it to the declared widget class
 * and stores it. reset nulls the same fields in the same order. Both lists must change together,
 * and inject needs a source whose layout already holds all of these ids.
 */
package com.calrovel.live.fragment.newChatRoom;

import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;
import com.calrovel.live.view.MarqueTextView;
import com.calrovel.live.view.danmu.DanmuBase.DanmakuBigGift;
import com.calrovel.live.view.danmu.DanmuBase.DanmakuChannel;
import com.calrovel.live.view.danmu.DanmuBase.DanmakuLuckGift;
import com.calrovel.live.view.danmu.DanmuBase.Danmakuchuansong;
import com.calrovel.live.view.danmu.DanmuBase.DanmakufishGroup;

public class NewChatLink$$ViewInjector {
  /**
   * A missing id makes findRequiredView throw with the quoted field name, which halts binding and
   * leaves later fields unset. A widget of another class under an id raises ClassCastException at
   * the cast.
   */
  public static void inject(ButterKnife.Finder finder, final com.calrovel.live.fragment.newChatRoom.NewChatLink target, Object source) {
    target.handImgBg = (ImageView) finder.findRequiredView(source, R.id.handImg_bg, "field 'handImgBg'");
    target.headImg = (ImageView) finder.findRequiredView(source, R.id.headImg, "field 'headImg'");
    target.iconOfficial = (ImageView) finder.findRequiredView(source, R.id.icon_official, "field 'iconOfficial'");
    target.hander = (ImageView) finder.findRequiredView(source, R.id.hander, "field 'hander'");
    target.iconVVip = (ImageView) finder.findRequiredView(source, R.id.iconVVip, "field 'iconVVip'");
    target.iconVip = (ImageView) finder.findRequiredView(source, R.id.iconVip, "field 'iconVip'");
    target.adminUserName = (MarqueTextView) finder.findRequiredView(source, R.id.adminUserName, "field 'adminUserName'");
    target.watchNum = (TextView) finder.findRequiredView(source, R.id.watchNum, "field 'watchNum'");
    target.liveTime = (Chronometer) finder.findRequiredView(source, R.id.liveTime, "field 'liveTime'");
    target.layoutHead = (RelativeLayout) finder.findRequiredView(source, R.id.layout_head, "field 'layoutHead'");
    target.gridOnline = (RecyclerView) finder.findRequiredView(source, R.id.grid_online, "field 'gridOnline'");
    // There is no cast here, so btnAddFavor takes any view type, while btnFollow on the next line
    // must be a Button.
    target.btnAddFavor = finder.findRequiredView(source, R.id.btnAddFavor, "field 'btnAddFavor'");
    target.btnFollow = (Button) finder.findRequiredView(source, R.id.btnFollow, "field 'btnFollow'");
    target.strMyCoins = (TextView) finder.findRequiredView(source, R.id.strMyCoins, "field 'strMyCoins'");
    target.showHostId = (TextView) finder.findRequiredView(source, R.id.showHostId, "field 'showHostId'");
    target.strDate = (TextView) finder.findRequiredView(source, R.id.strDate, "field 'strDate'");
    target.hotRank = (TextView) finder.findRequiredView(source, R.id.hotRank, "field 'hotRank'");
    // The field name differs from the id: ivEnightList binds iv_enight_img, so searching the
    // layout for the field name finds nothing.
    target.ivEnightList = (ImageView) finder.findRequiredView(source, R.id.iv_enight_img, "field 'ivEnightList'");
    target.tvListInfo = (TextView) finder.findRequiredView(source, R.id.tv_list_info, "field 'tvListInfo'");
    // Chat lines use a plain ListView under the id ChatLine, while gift info uses an
    // XRecyclerView. The two lists therefore take different adapter kinds.
    target.chatLine = (ListView) finder.findRequiredView(source, R.id.ChatLine, "field 'chatLine'");
    target.giftInfoChatLine = (XRecyclerView) finder.findRequiredView(source, R.id.giftInfoChatLine, "field 'giftInfoChatLine'");
    // The five danmaku channels are custom view classes. Each id must hold exactly that class in
    // the layout, or its cast fails and the channels after it stay unbound.
    target.danmuBigGift = (DanmakuBigGift) finder.findRequiredView(source, R.id.danmu_big_gift, "field 'danmuBigGift'");
    target.danmuLuckGift = (DanmakuLuckGift) finder.findRequiredView(source, R.id.danmu_luck_gift, "field 'danmuLuckGift'");
    target.danmuFishGroup = (DanmakufishGroup) finder.findRequiredView(source, R.id.danmu_fishGroup, "field 'danmuFishGroup'");
    target.danmu = (DanmakuChannel) finder.findRequiredView(source, R.id.danmu, "field 'danmu'");
    target.danmuQuanzhan = (Danmakuchuansong) finder.findRequiredView(source, R.id.danmu_quanzhan, "field 'danmuQuanzhan'");
  }

  /**
   * Nulls all 26 fields that inject set, so the object keeps no widget from a dropped layout.
   * Reading them afterwards yields null until inject runs again.
   */
  public static void reset(com.calrovel.live.fragment.newChatRoom.NewChatLink target) {
    target.handImgBg = null;
    target.headImg = null;
    target.iconOfficial = null;
    target.hander = null;
    target.iconVVip = null;
    target.iconVip = null;
    target.adminUserName = null;
    target.watchNum = null;
    target.liveTime = null;
    target.layoutHead = null;
    target.gridOnline = null;
    target.btnAddFavor = null;
    target.btnFollow = null;
    target.strMyCoins = null;
    target.showHostId = null;
    target.strDate = null;
    target.hotRank = null;
    target.ivEnightList = null;
    target.tvListInfo = null;
    target.chatLine = null;
    target.giftInfoChatLine = null;
    target.danmuBigGift = null;
    target.danmuLuckGift = null;
    target.danmuFishGroup = null;
    target.danmu = null;
    target.danmuQuanzhan = null;
  }
}
