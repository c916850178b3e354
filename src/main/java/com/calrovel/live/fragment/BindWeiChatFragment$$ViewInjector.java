/*
 * Binds the nine view fields of BindWeiChatFragment to their layout ids and clears them again.
 */
package com.calrovel.live.fragment;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrovel.live.R;

public class BindWeiChatFragment$$ViewInjector {
    /**
     * Each field is looked up by id under source and cast to its widget type, and the quoted text
     * names the field in the error raised when a required view is absent. The two back buttons use
     * distinct ids: btn_go_back for the success panel and btn_goback for the fail panel.
     */
    public static void inject(ButterKnife.Finder finder, final com.calrovel.live.fragment.BindWeiChatFragment target, Object source) {
        target.llBind = (LinearLayout) finder.findRequiredView(source, R.id.ll_bind, "field 'llBind'");
        target.llBindSuccess = (LinearLayout) finder.findRequiredView(source, R.id.ll_bind_success, "field 'llBindSuccess'");
        target.llBindFail = (LinearLayout) finder.findRequiredView(source, R.id.ll_bind_fail, "field 'llBindFail'");
        target.btnBind = (TextView) finder.findRequiredView(source, R.id.btn_bind, "field 'btnBind'");
        target.btnBackSuccess = (TextView) finder.findRequiredView(source, R.id.btn_go_back, "field 'btnBackSuccess'");
        target.btnBackFail = (TextView) finder.findRequiredView(source, R.id.btn_goback, "field 'btnBackFail'");
        target.tvBindFailTip = (TextView) finder.findRequiredView(source, R.id.tv_bind_fail_tip, "field 'tvBindFailTip'");
        target.tvBindSuccessTip = (TextView) finder.findRequiredView(source, R.id.tv_bind_success_tip, "field 'tvBindSuccessTip'");
        target.ivBtnBack = (ImageView) finder.findRequiredView(source, R.id.iv_back, "field 'ivBtnBack'");
    }

    /**
     * Sets the same nine fields back to null, so the fragment holds no view references after
     * reset.
     */
    public static void reset(com.calrovel.live.fragment.BindWeiChatFragment target) {
        target.llBind = null;
        target.llBindSuccess = null;
        target.llBindFail = null;
        target.btnBind = null;
        target.btnBackSuccess = null;
        target.btnBackFail = null;
        target.tvBindFailTip = null;
        target.tvBindSuccessTip = null;
        target.ivBtnBack = null;
    }
}
