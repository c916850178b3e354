/*
 * Binds FamilyAnchorListFragment's recycler list and back icon by resource id, each lookup failing
 * if its id is absent, and reset nulls both fields.
 */
package com.calrovel.live.fragment;

import android.widget.ImageView;

import butterknife.ButterKnife;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;

public class FamilyAnchorListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FamilyAnchorListFragment target, Object source) {
    target.recyclerview = (XRecyclerView) finder.findRequiredView(source, R.id.xr_family_anchor_list, "field 'recyclerview'");
    target.ivBack = (ImageView) finder.findRequiredView(source, R.id.iv_family_anchor_list_back, "field 'ivBack'");
  }

  public static void reset(FamilyAnchorListFragment target) {
    target.recyclerview = null;
    target.ivBack = null;
  }
}
