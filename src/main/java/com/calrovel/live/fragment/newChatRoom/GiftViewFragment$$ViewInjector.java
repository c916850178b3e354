/*
 * Binds every view field of GiftViewFragment to its widget in an inflated layout, and later clears
 * the same fields. inject looks up each field's resource id through the ButterKnife Finder in the
 * given source, casts the result to the field's widget class and stores it on the target. reset
 * sets the same fields back to null. Both methods cover one identical field list, so a field added
 * to one must be added to the other. inject has to run after the layout holding these ids exists.
 */
package com.calrovel.live.fragment.newChatRoom;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.opensource.svgaplayer.SVGAImageView;
import com.calrovel.live.R;
import com.calrovel.live.view.MarqueTextView;

/**
 * Holds only static methods and no state of its own; everything it touches lives on the fragment
 * passed in.
 */
public class GiftViewFragment$$ViewInjector {
  /**
   * Each findRequiredView call throws, naming the field given in its last argument, when source
   * holds no view with that id. A layout lacking any one of these ids therefore stops binding at
   * that line and leaves every later field unset. Each cast throws ClassCastException if the
   * layout declares another widget class under the id.
   */
  public static void inject(ButterKnife.Finder finder, final com.calrovel.live.fragment.newChatRoom.GiftViewFragment target, Object source) {
    target.mPager = (ViewPager) finder.findRequiredView(source, R.id.viewpager, "field 'mPager'");
    target.mLlDot = (LinearLayout) finder.findRequiredView(source, R.id.ll_dot, "field 'mLlDot'");
    target.btnSendGift = (TextView) finder.findRequiredView(source, R.id.btnSendGift, "field 'btnSendGift'");
    target.strTimeCount = (TextView) finder.findRequiredView(source, R.id.timeCount, "field 'strTimeCount'");
    target.layoutTimeCount = (LinearLayout) finder.findRequiredView(source, R.id.layoutTimeCount, "field 'layoutTimeCount'");
    target.giftView = (RelativeLayout) finder.findRequiredView(source, R.id.giftView, "field 'giftView'");
    // There is no cast here, so giftViewOnClick takes whatever widget the layout declares under
    // that id.
    target.giftViewOnClick = finder.findRequiredView(source, R.id.giftViewOnClick, "field 'giftViewOnClick'");
    target.tvNobilityDredge = (TextView) finder.findRequiredView(source, R.id.tv_nobility_dredge, "field 'tvNobilityDredge'");
    target.SenderName = (MarqueTextView) finder.findRequiredView(source, R.id.SenderName, "field 'SenderName'");
    target.btnRecharge = (TextView) finder.findRequiredView(source, R.id.btnRecharge, "field 'btnRecharge'");
    target.strCoins = (TextView) finder.findRequiredView(source, R.id.strCoins, "field 'strCoins'");
    // The field called view is bound as a TextView under R.id.view, so the layout must hold a
    // TextView there and not a plain View.
    target.view = (TextView) finder.findRequiredView(source, R.id.view, "field 'view'");
    // From here to the lyGiftView lookups, one set of widgets appears three times. Fields end in
    // S, C and D and match ids ending in _s, _c and _d. A layout must carry all three copies,
    // because a missing copy fails the whole binding.
    target.bgCircleS = (ImageView) finder.findRequiredView(source, R.id.bg_img_gift_s, "field 'bgCircleS'");
    target.bgCircleC = (ImageView) finder.findRequiredView(source, R.id.bg_img_gift_c, "field 'bgCircleC'");
    target.bgCircleD = (ImageView) finder.findRequiredView(source, R.id.bg_img_gift_d, "field 'bgCircleD'");
    target.gifImgHeadS = (ImageView) finder.findRequiredView(source, R.id.gif_img_head_s, "field 'gifImgHeadS'");
    target.gifImgHeadC = (ImageView) finder.findRequiredView(source, R.id.gif_img_head_c, "field 'gifImgHeadC'");
    target.gifImgHeadD = (ImageView) finder.findRequiredView(source, R.id.gif_img_head_d, "field 'gifImgHeadD'");
    target.iconTitle2S = (ImageView) finder.findRequiredView(source, R.id.icon_title2_s, "field 'iconTitle2S'");
    target.iconTitle2C = (ImageView) finder.findRequiredView(source, R.id.icon_title2_c, "field 'iconTitle2C'");
    target.iconTitle2D = (ImageView) finder.findRequiredView(source, R.id.icon_title2_d, "field 'iconTitle2D'");
    target.txtFromUserS = (MarqueTextView) finder.findRequiredView(source, R.id.txt_from_user_s, "field 'txtFromUserS'");
    target.txtFromUserC = (MarqueTextView) finder.findRequiredView(source, R.id.txt_from_user_c, "field 'txtFromUserC'");
    target.txtFromUserD = (MarqueTextView) finder.findRequiredView(source, R.id.txt_from_user_d, "field 'txtFromUserD'");
    target.icon2S = (ImageView) finder.findRequiredView(source, R.id.icon2_s, "field 'icon2S'");
    target.icon2C = (ImageView) finder.findRequiredView(source, R.id.icon2_c, "field 'icon2C'");
    target.icon2D = (ImageView) finder.findRequiredView(source, R.id.icon2_d, "field 'icon2D'");
    target.txtGiftNameS = (MarqueTextView) finder.findRequiredView(source, R.id.txt_gift_name_s, "field 'txtGiftNameS'");
    target.txtGiftNameC = (MarqueTextView) finder.findRequiredView(source, R.id.txt_gift_name_c, "field 'txtGiftNameC'");
    target.txtGiftNameD = (MarqueTextView) finder.findRequiredView(source, R.id.txt_gift_name_d, "field 'txtGiftNameD'");
    target.giftInfoS = (RelativeLayout) finder.findRequiredView(source, R.id.gift_info_s, "field 'giftInfoS'");
    target.giftInfoC = (RelativeLayout) finder.findRequiredView(source, R.id.gift_info_c, "field 'giftInfoC'");
    target.giftInfoD = (RelativeLayout) finder.findRequiredView(source, R.id.gift_info_d, "field 'giftInfoD'");
    target.imgGiftS = (ImageView) finder.findRequiredView(source, R.id.img_gift_s, "field 'imgGiftS'");
    target.imgGiftC = (ImageView) finder.findRequiredView(source, R.id.img_gift_c, "field 'imgGiftC'");
    target.imgGiftD = (ImageView) finder.findRequiredView(source, R.id.img_gift_d, "field 'imgGiftD'");
    target.ivGiftHitS = (ImageView) finder.findRequiredView(source, R.id.iv_hit_bg_s, "field 'ivGiftHitS'");
    target.ivGiftHitC = (ImageView) finder.findRequiredView(source, R.id.iv_hit_bg_c, "field 'ivGiftHitC'");
    target.ivGiftHitD = (ImageView) finder.findRequiredView(source, R.id.iv_hit_bg_d, "field 'ivGiftHitD'");
    target.iconBigGiftS = (ImageView) finder.findRequiredView(source, R.id.icon_bigGift_s, "field 'iconBigGiftS'");
    target.iconBigGiftC = (ImageView) finder.findRequiredView(source, R.id.icon_bigGift_c, "field 'iconBigGiftC'");
    target.iconBigGiftD = (ImageView) finder.findRequiredView(source, R.id.icon_bigGift_d, "field 'iconBigGiftD'");
    // The field names differ from the ids here: llCountsS, llCountsC and llCountsD bind
    // ll_beishu_s, ll_beishu_c and ll_beishu_d. Searching the layout for the field name will not
    // find them.
    target.llCountsS = (LinearLayout) finder.findRequiredView(source, R.id.ll_beishu_s, "field 'llCountsS'");
    target.llCountsC = (LinearLayout) finder.findRequiredView(source, R.id.ll_beishu_c, "field 'llCountsC'");
    target.llCountsD = (LinearLayout) finder.findRequiredView(source, R.id.ll_beishu_d, "field 'llCountsD'");
    target.strJiangS = (TextView) finder.findRequiredView(source, R.id.strJiangS, "field 'strJiangS'");
    target.strJiangC = (TextView) finder.findRequiredView(source, R.id.strJiangC, "field 'strJiangC'");
    target.strJiangD = (TextView) finder.findRequiredView(source, R.id.strJiangD, "field 'strJiangD'");
    target.lyGiftViewS = (RelativeLayout) finder.findRequiredView(source, R.id.ly_gift_view_s, "field 'lyGiftViewS'");
    target.lyGiftViewC = (RelativeLayout) finder.findRequiredView(source, R.id.ly_gift_view_c, "field 'lyGiftViewC'");
    target.lyGiftViewD = (RelativeLayout) finder.findRequiredView(source, R.id.ly_gift_view_d, "field 'lyGiftViewD'");
    // The unsuffixed set repeats the same widget kinds once more, with ids that have no suffix.
    // For example, bgCircle comes from bg_img_gift, next to bgCircleS from bg_img_gift_s.
    target.bgCircle = (ImageView) finder.findRequiredView(source, R.id.bg_img_gift, "field 'bgCircle'");
    target.gifImgHead = (ImageView) finder.findRequiredView(source, R.id.gif_img_head, "field 'gifImgHead'");
    target.iconTitle2 = (ImageView) finder.findRequiredView(source, R.id.icon_title2, "field 'iconTitle2'");
    target.txtFromUser = (MarqueTextView) finder.findRequiredView(source, R.id.txt_from_user, "field 'txtFromUser'");
    target.icon2 = (ImageView) finder.findRequiredView(source, R.id.icon2, "field 'icon2'");
    target.txtGiftName = (MarqueTextView) finder.findRequiredView(source, R.id.txt_gift_name, "field 'txtGiftName'");
    target.giftInfo = (RelativeLayout) finder.findRequiredView(source, R.id.gift_info, "field 'giftInfo'");
    target.imgGift = (ImageView) finder.findRequiredView(source, R.id.img_gift, "field 'imgGift'");
    target.ivGiftHit = (ImageView) finder.findRequiredView(source, R.id.iv_hit_bg, "field 'ivGiftHit'");
    target.iconBigGift = (ImageView) finder.findRequiredView(source, R.id.icon_bigGift, "field 'iconBigGift'");
    // llCounts binds ll_beishu, the unsuffixed id behind the same name mismatch as the suffixed
    // llCounts fields.
    target.llCounts = (LinearLayout) finder.findRequiredView(source, R.id.ll_beishu, "field 'llCounts'");
    target.strJiang = (TextView) finder.findRequiredView(source, R.id.strJiang, "field 'strJiang'");
    target.lyGiftView = (RelativeLayout) finder.findRequiredView(source, R.id.ly_gift_view, "field 'lyGiftView'");
    // Multi images and gift-number rows come in all four variants (unsuffixed, S, C and D). They
    // are looked up after the sets above rather than inside them.
    target.ivMulti = (ImageView) finder.findRequiredView(source, R.id.iv_multi, "field 'ivMulti'");
    target.ivMultiS = (ImageView) finder.findRequiredView(source, R.id.iv_multi_s, "field 'ivMultiS'");
    target.ivMultiC = (ImageView) finder.findRequiredView(source, R.id.iv_multi_c, "field 'ivMultiC'");
    target.ivMultiD = (ImageView) finder.findRequiredView(source, R.id.iv_multi_d, "field 'ivMultiD'");
    target.llGiftNum = (LinearLayout) finder.findRequiredView(source, R.id.ll_gift_num, "field 'llGiftNum'");
    target.llGiftNumS = (LinearLayout) finder.findRequiredView(source, R.id.ll_gift_num_s, "field 'llGiftNumS'");
    target.llGiftNumC = (LinearLayout) finder.findRequiredView(source, R.id.ll_gift_num_c, "field 'llGiftNumC'");
    target.llGiftNumD = (LinearLayout) finder.findRequiredView(source, R.id.ll_gift_num_d, "field 'llGiftNumD'");
    // Two more names differ from their ids: llMyselfWin binds ll_grand_prix_beishu1, and grandView
    // binds grandView1, which carries a trailing 1 the field lacks.
    target.llMyselfWin = (LinearLayout) finder.findRequiredView(source, R.id.ll_grand_prix_beishu1, "field 'llMyselfWin'");
    target.grandView = (RelativeLayout) finder.findRequiredView(source, R.id.grandView1, "field 'grandView'");
    // Both fields here need SVGAImageView widgets in the layout; a plain ImageView under either id
    // fails the cast.
    target.svgaImageView = (SVGAImageView) finder.findRequiredView(source, R.id.svgaImageView, "field 'svgaImageView'");
    target.svgaBigGiftImageView = (SVGAImageView) finder.findRequiredView(source, R.id.svgaBigGiftImageView, "field 'svgaBigGiftImageView'");
    // This group binds an image, a head image, a user id text, two icon images, a content text and
    // a container layout. Each id starts with BigGif or BigGift, and the field names keep that
    // capitalised prefix as it stands.
    target.BigGift = (ImageView) finder.findRequiredView(source, R.id.BigGift, "field 'BigGift'");
    target.BigGifHead = (ImageView) finder.findRequiredView(source, R.id.BigGif_head, "field 'BigGifHead'");
    target.BigGifUserId = (TextView) finder.findRequiredView(source, R.id.BigGif_userId, "field 'BigGifUserId'");
    target.BigGifIconVip = (ImageView) finder.findRequiredView(source, R.id.BigGif_iconVip, "field 'BigGifIconVip'");
    target.BigGifIconVVip = (ImageView) finder.findRequiredView(source, R.id.BigGif_iconVVip, "field 'BigGifIconVVip'");
    target.BigGifContent = (TextView) finder.findRequiredView(source, R.id.BigGif_content, "field 'BigGifContent'");
    target.BigGiftView = (RelativeLayout) finder.findRequiredView(source, R.id.BigGiftView, "field 'BigGiftView'");
    // Win images come in three per variant: the base id, then the _bg1 and _bg2 ids. ivWinImgs
    // ends in a lowercase s while its siblings end in C and D, so a search for ivWinImgS finds
    // nothing.
    target.ivWinImgs = (ImageView) finder.findRequiredView(source, R.id.gif_img_win_s, "field 'ivWinImgs'");
    target.ivWinImgC = (ImageView) finder.findRequiredView(source, R.id.gif_img_win_c, "field 'ivWinImgC'");
    target.ivWinImgD = (ImageView) finder.findRequiredView(source, R.id.gif_img_win_d, "field 'ivWinImgD'");
    target.ivWinImgs1 = (ImageView) finder.findRequiredView(source, R.id.gif_img_win_s_bg1, "field 'ivWinImgs1'");
    target.ivWinImgC1 = (ImageView) finder.findRequiredView(source, R.id.gif_img_win_c_bg1, "field 'ivWinImgC1'");
    target.ivWinImgD1 = (ImageView) finder.findRequiredView(source, R.id.gif_img_win_d_bg1, "field 'ivWinImgD1'");
    target.ivWinImgs2 = (ImageView) finder.findRequiredView(source, R.id.gif_img_win_s_bg2, "field 'ivWinImgs2'");
    target.ivWinImgC2 = (ImageView) finder.findRequiredView(source, R.id.gif_img_win_c_bg2, "field 'ivWinImgC2'");
    target.ivWinImgD2 = (ImageView) finder.findRequiredView(source, R.id.gif_img_win_d_bg2, "field 'ivWinImgD2'");
    // The unsuffixed win images are bound background first and base image last, the reverse of the
    // suffixed order. Only field assignment depends on this order, not the result.
    target.ivWinImg1 = (ImageView) finder.findRequiredView(source, R.id.gif_img_win_bg1, "field 'ivWinImg1'");
    target.ivWinImg2 = (ImageView) finder.findRequiredView(source, R.id.gif_img_win_bg2, "field 'ivWinImg2'");
    target.ivWinImg = (ImageView) finder.findRequiredView(source, R.id.gif_img_win, "field 'ivWinImg'");
    // The progress bar must be a ProgressBar in the layout. Its number label, giftProgressNum,
    // binds gift_progress_number, another field whose name differs from its id.
    target.giftSelectProgress = (ProgressBar) finder.findRequiredView(source, R.id.gift_select_progress, "field 'giftSelectProgress'");
    target.giftProgressNum = (TextView) finder.findRequiredView(source, R.id.gift_progress_number, "field 'giftProgressNum'");
  }

  /**
   * Sets every field that inject assigned back to null, in the same order. After this the fragment
   * holds no widget of the old layout, and any use of these fields throws NullPointerException
   * until inject runs again.
   */
  public static void reset(com.calrovel.live.fragment.newChatRoom.GiftViewFragment target) {
    target.mPager = null;
    target.mLlDot = null;
    target.btnSendGift = null;
    target.strTimeCount = null;
    target.layoutTimeCount = null;
    target.giftView = null;
    target.giftViewOnClick = null;
    target.tvNobilityDredge = null;
    target.SenderName = null;
    target.btnRecharge = null;
    target.strCoins = null;
    target.view = null;
    target.bgCircleS = null;
    target.bgCircleC = null;
    target.bgCircleD = null;
    target.gifImgHeadS = null;
    target.gifImgHeadC = null;
    target.gifImgHeadD = null;
    target.iconTitle2S = null;
    target.iconTitle2C = null;
    target.iconTitle2D = null;
    target.txtFromUserS = null;
    target.txtFromUserC = null;
    target.txtFromUserD = null;
    target.icon2S = null;
    target.icon2C = null;
    target.icon2D = null;
    target.txtGiftNameS = null;
    target.txtGiftNameC = null;
    target.txtGiftNameD = null;
    target.giftInfoS = null;
    target.giftInfoC = null;
    target.giftInfoD = null;
    target.imgGiftS = null;
    target.imgGiftC = null;
    target.imgGiftD = null;
    target.ivGiftHitS = null;
    target.ivGiftHitC = null;
    target.ivGiftHitD = null;
    target.iconBigGiftS = null;
    target.iconBigGiftC = null;
    target.iconBigGiftD = null;
    target.llCountsS = null;
    target.llCountsC = null;
    target.llCountsD = null;
    target.strJiangS = null;
    target.strJiangC = null;
    target.strJiangD = null;
    target.lyGiftViewS = null;
    target.lyGiftViewC = null;
    target.lyGiftViewD = null;
    target.bgCircle = null;
    target.gifImgHead = null;
    target.iconTitle2 = null;
    target.txtFromUser = null;
    target.icon2 = null;
    target.txtGiftName = null;
    target.giftInfo = null;
    target.imgGift = null;
    target.ivGiftHit = null;
    target.iconBigGift = null;
    target.llCounts = null;
    target.strJiang = null;
    target.lyGiftView = null;
    target.ivMulti = null;
    target.ivMultiS = null;
    target.ivMultiC = null;
    target.ivMultiD = null;
    target.llGiftNum = null;
    target.llGiftNumS = null;
    target.llGiftNumC = null;
    target.llGiftNumD = null;
    target.llMyselfWin = null;
    target.grandView = null;
    target.svgaImageView = null;
    target.svgaBigGiftImageView = null;
    target.BigGift = null;
    target.BigGifHead = null;
    target.BigGifUserId = null;
    target.BigGifIconVip = null;
    target.BigGifIconVVip = null;
    target.BigGifContent = null;
    target.BigGiftView = null;
    target.ivWinImgs = null;
    target.ivWinImgC = null;
    target.ivWinImgD = null;
    target.ivWinImgs1 = null;
    target.ivWinImgC1 = null;
    target.ivWinImgD1 = null;
    target.ivWinImgs2 = null;
    target.ivWinImgC2 = null;
    target.ivWinImgD2 = null;
    target.ivWinImg1 = null;
    target.ivWinImg2 = null;
    target.ivWinImg = null;
    target.giftSelectProgress = null;
    // This is the last field cleared, matching the last lookup in inject. A field left off this
    // list would keep its old widget after reset.
    target.giftProgressNum = null;
  }
}
