/*
 * Binds BackpackFragment's twelve view fields by layout id, casting each to its field's type, and
 * reset sets the same twelve back to null.
 */
package com.calrovel.live.fragment;

import butterknife.ButterKnife;

import com.calrovel.live.R;

public class BackpackFragment$$ViewInjector {
  /**
   * findRequiredView fails and names the quoted field when no view has the given id, so every one
   * of these ids must exist in the inflated layout; packbackViewOnclick is a plain View and needs
   * no cast.
   */
  public static void inject(ButterKnife.Finder finder, final com.calrovel.live.fragment.BackpackFragment target, Object source) {
    target.mPager = (android.support.v4.view.ViewPager) finder.findRequiredView(source, R.id.packback_viewpager, "field 'mPager'");
    target.mLlDot = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.ll_packback_dot, "field 'mLlDot'");
    target.tvPropEffect = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_prop_effect, "field 'tvPropEffect'");
    target.rlPackback = (android.widget.RelativeLayout) finder.findRequiredView(source, R.id.rl_packback_view, "field 'rlPackback'");
    target.btnUseProp = (android.widget.TextView) finder.findRequiredView(source, R.id.btn_use_prop, "field 'btnUseProp'");
    target.rlPackbackLayout = (android.widget.RelativeLayout) finder.findRequiredView(source, R.id.rl_packback, "field 'rlPackbackLayout'");
    target.packbackViewOnclick = finder.findRequiredView(source, R.id.packback_view_onclick, "field 'packbackViewOnclick'");
    target.ivUptoAnim = (android.widget.ImageView) finder.findRequiredView(source, R.id.iv_upto_anim, "field 'ivUptoAnim'");
    target.frUptoUserImg = (android.widget.ImageView) finder.findRequiredView(source, R.id.fr_upto_user_img, "field 'frUptoUserImg'");
    target.rlUptoAnim = (android.widget.RelativeLayout) finder.findRequiredView(source, R.id.rl_upto_anim, "field 'rlUptoAnim'");
    target.tvUptoToast = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_upto_toast, "field 'tvUptoToast'");
    // isEmpty is the placeholder image that BackpackFragment shows when the backpack holds no
    // props.
    target.isEmpty = (android.widget.ImageView) finder.findRequiredView(source, R.id.isEmpty, "field 'isEmpty'");
  }

  /**
   * ButterKnife.reset in BackpackFragment.onDestroyView ends up here, so the fragment keeps no
   * views from the destroyed hierarchy and any later use of these fields finds null.
   */
  public static void reset(com.calrovel.live.fragment.BackpackFragment target) {
    target.mPager = null;
    target.mLlDot = null;
    target.tvPropEffect = null;
    target.rlPackback = null;
    target.btnUseProp = null;
    target.rlPackbackLayout = null;
    target.packbackViewOnclick = null;
    target.ivUptoAnim = null;
    target.frUptoUserImg = null;
    target.rlUptoAnim = null;
    target.tvUptoToast = null;
    target.isEmpty = null;
  }
}
