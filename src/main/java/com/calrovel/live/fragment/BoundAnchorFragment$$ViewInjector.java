/*
 * Binds BoundAnchorFragment's list and background image to rv_bound_anchor and iv_bound_anchor_bg,
 * and nulls both on reset.
 */
package com.calrovel.live.fragment;

import android.widget.ImageView;

import butterknife.ButterKnife;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;

public class BoundAnchorFragment$$ViewInjector {
    /**
     * findRequiredView fails if either id is missing under source, and the quoted text names the
     * field in that error.
     */
    public static void inject(ButterKnife.Finder finder, final com.calrovel.live.fragment.BoundAnchorFragment target, Object source) {
        target.recyclerView = (XRecyclerView) finder.findRequiredView(source, R.id.rv_bound_anchor, "field 'recyclerView'");
        target.ivBoundBG = (ImageView) finder.findRequiredView(source, R.id.iv_bound_anchor_bg, "field 'ivBoundBG'");
    }

    public static void reset(com.calrovel.live.fragment.BoundAnchorFragment target) {
        target.recyclerView = null;
        target.ivBoundBG = null;
    }
}
