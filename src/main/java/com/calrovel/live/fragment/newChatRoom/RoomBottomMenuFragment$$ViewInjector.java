/*
 * Binds the views of the room's bottom menu fragment to its fields and later releases them. inject
 * looks up each view by resource id in source through the ButterKnife finder, casts it to the
 * field's widget type and assigns it, and reset sets the same fields back to null. inject must run
 * once the fragment's layout exists, and reset after that layout is gone, so the fragment stops
 * holding views it no longer shows.
 */
package com.calrovel.live.fragment.newChatRoom;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrovel.live.R;

public class RoomBottomMenuFragment$$ViewInjector {
  /**
   * source is whatever the finder searches, such as the inflated root view; findRequiredView fails
   * for any id the layout lacks, and the quoted text names the field in that failure, so every id
   * listed here must be present in the layout.
   */
  public static void inject(ButterKnife.Finder finder, final com.calrovel.live.fragment.newChatRoom.RoomBottomMenuFragment target, Object source) {
    // No cast here, unlike the lines below, so this field takes the view whatever its widget type.
    target.viewHide = finder.findRequiredView(source, R.id.view_hide, "field 'viewHide'");
    target.btnDanmu = (TextView) finder.findRequiredView(source, R.id.btnDanmu, "field 'btnDanmu'");
    target.btnWorld = (TextView) finder.findRequiredView(source, R.id.btnWorld, "field 'btnWorld'");
    target.btnProtal = (TextView) finder.findRequiredView(source, R.id.btnProtal, "field 'btnProtal'");
    target.layoutDanmu = (LinearLayout) finder.findRequiredView(source, R.id.layoutDanmu, "field 'layoutDanmu'");
    target.btnRoom = (TextView) finder.findRequiredView(source, R.id.btnRoom, "field 'btnRoom'");
    target.edit = (EditText) finder.findRequiredView(source, R.id.edit, "field 'edit'");
    target.btnEdit = (TextView) finder.findRequiredView(source, R.id.btnEdit, "field 'btnEdit'");
    target.btnSend = (TextView) finder.findRequiredView(source, R.id.btnSend, "field 'btnSend'");
    target.editLayout = (LinearLayout) finder.findRequiredView(source, R.id.editLayout, "field 'editLayout'");
    target.linearLayout7 = (LinearLayout) finder.findRequiredView(source, R.id.linearLayout7, "field 'linearLayout7'");
    target.btnMessage = (ImageView) finder.findRequiredView(source, R.id.btnMessage, "field 'btnMessage'");
    target.btnLinkMic = (ImageView) finder.findRequiredView(source, R.id.btnLinkMic, "field 'btnLinkMic'");
    target.btnMsg = (ImageView) finder.findRequiredView(source, R.id.btnMsg, "field 'btnMsg'");
    target.btnShare = (ImageView) finder.findRequiredView(source, R.id.btnShare, "field 'btnShare'");
    target.btnGift = (ImageView) finder.findRequiredView(source, R.id.btnGift, "field 'btnGift'");
    target.btnBeautyClick = (ImageView) finder.findRequiredView(source, R.id.btnBeautyClick, "field 'btnBeautyClick'");
    target.footerBar = (LinearLayout) finder.findRequiredView(source, R.id.footerBar, "field 'footerBar'");
    target.btnCamera = (ImageView) finder.findRequiredView(source, R.id.btnCamera, "field 'btnCamera'");
    target.btnMirror = (ImageView) finder.findRequiredView(source, R.id.btnMirror, "field 'btnMirror'");
    target.btnBeauty = (ImageView) finder.findRequiredView(source, R.id.btnBeauty, "field 'btnBeauty'");
    // The resource id is btn_Switch_beauty while the field is btnSwitchBeauty, so renaming either
    // side means updating this pair together.
    target.btnSwitchBeauty = (ImageView) finder.findRequiredView(source, R.id.btn_Switch_beauty, "field 'btnSwitchBeauty'");
    target.layouBeauty = (LinearLayout) finder.findRequiredView(source, R.id.layouBeauty, "field 'layouBeauty'");
    target.inviteUsers = (TextView) finder.findRequiredView(source, R.id.inviteUsers, "field 'inviteUsers'");
    target.liveSharing = (TextView) finder.findRequiredView(source, R.id.liveSharing, "field 'liveSharing'");
    target.shareMenu = (LinearLayout) finder.findRequiredView(source, R.id.shareMenu, "field 'shareMenu'");
    target.dailtBtn = (ImageView) finder.findRequiredView(source, R.id.dailtBtn, "field 'dailtBtn'");
    target.ivDelaytaskToast = (ImageView) finder.findRequiredView(source, R.id.iv_delaytask_toast, "field 'ivDelaytaskToast'");
    // rootView is bound last, and the cast to RelativeLayout fails at runtime if the layout's
    // rootView element is another type.
    target.rootView = (RelativeLayout) finder.findRequiredView(source, R.id.rootView, "field 'rootView'");
  }

  /**
   * Clears every field that inject filled, in the same order; after this runs, fragment code that
   * touches these fields gets null until inject is called again.
   */
  public static void reset(com.calrovel.live.fragment.newChatRoom.RoomBottomMenuFragment target) {
    target.viewHide = null;
    target.btnDanmu = null;
    target.btnWorld = null;
    target.btnProtal = null;
    target.layoutDanmu = null;
    target.btnRoom = null;
    target.edit = null;
    target.btnEdit = null;
    target.btnSend = null;
    target.editLayout = null;
    target.linearLayout7 = null;
    target.btnMessage = null;
    target.btnLinkMic = null;
    target.btnMsg = null;
    target.btnShare = null;
    target.btnGift = null;
    target.btnBeautyClick = null;
    target.footerBar = null;
    target.btnCamera = null;
    target.btnMirror = null;
    target.btnBeauty = null;
    target.btnSwitchBeauty = null;
    target.layouBeauty = null;
    target.inviteUsers = null;
    target.liveSharing = null;
    target.shareMenu = null;
    target.dailtBtn = null;
    target.ivDelaytaskToast = null;
    target.rootView = null;
  }
}
