/*
 * Binds the views of NobilityControlFragment's layout to its fields and releases them again.
 * inject looks up each of fifteen ids in source through the finder and casts each result to the
 * field's widget type. reset sets the same fields back to null. The fragment reaches both through
 * ButterKnife.inject in onCreateView and ButterKnife.reset in onDestroy, so inject must run before
 * any bound field is used.
 */
package com.calrovel.live.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrovel.live.R;

public class NobilityControlFragment$$ViewInjector {
    /**
     * findRequiredView fails when an id is absent from source, and the quoted field name is the
     * text reported in that failure. The cast fails if the layout holds another widget type under
     * that id, so every id and type here must match the layout. ll_nobility_bg is bound to
     * ivNobilityBg as a RelativeLayout.
     */
    public static void inject(ButterKnife.Finder finder, final com.calrovel.live.fragment.NobilityControlFragment target, Object source) {
        target.btnBack = (android.widget.ImageView) finder.findRequiredView(source, R.id.btn_back, "field 'btnBack'");
        target.tabLayout = (android.support.design.widget.TabLayout) finder.findRequiredView(source, R.id.tablayout, "field 'tabLayout'");
        target.viewPager = (android.support.v4.view.ViewPager) finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
        target.ivNobilityBg = (android.widget.RelativeLayout) finder.findRequiredView(source, R.id.ll_nobility_bg, "field 'ivNobilityBg'");
        target.tvNobilityPrice = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_current_price, "field 'tvNobilityPrice'");
        target.tvNobilityState = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_nobility_state, "field 'tvNobilityState'");
        target.tvNobExrire = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_nobility_exrire_time, "field 'tvNobExrire'");
        target.btnBuyNob = (android.widget.Button) finder.findRequiredView(source, R.id.btnBuyNob, "field 'btnBuyNob'");
        target.rlNobV = (android.widget.RelativeLayout) finder.findRequiredView(source, R.id.rl_nobility_v, "field 'rlNobV'");
        target.rlNobCrown = (android.widget.RelativeLayout) finder.findRequiredView(source, R.id.rl_nobility_crown, "field 'rlNobCrown'");
        target.tvNobilityState1 = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_nobility_state1, "field 'tvNobilityState1'");
        target.tvNobExrire1 = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_nobility_exrire_time1, "field 'tvNobExrire1'");
        target.tvNobGradSum = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_grading_sum, "field 'tvNobGradSum'");
        target.tvNobGiveCoin = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_nob_give_coin, "field 'tvNobGiveCoin'");
        target.btnBuyNob1 = (android.widget.Button) finder.findRequiredView(source, R.id.btnBuyNob1, "field 'btnBuyNob1'");
    }

    /**
     * Nulls every field that inject filled, so the fragment holds no views after reset and any
     * later use of these fields sees null.
     */
    public static void reset(com.calrovel.live.fragment.NobilityControlFragment target) {
        target.btnBack = null;
        target.tabLayout = null;
        target.viewPager = null;
        target.ivNobilityBg = null;
        target.tvNobilityPrice = null;
        target.tvNobilityState = null;
        target.tvNobExrire = null;
        target.btnBuyNob = null;
        target.rlNobV = null;
        target.rlNobCrown = null;
        target.tvNobilityState1 = null;
        target.tvNobExrire1 = null;
        target.tvNobGradSum = null;
        target.tvNobGiveCoin = null;
        target.btnBuyNob1 = null;
    }
}
