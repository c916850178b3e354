/*
 * Binds the five views of RankGoupFragment from an inflated view by id: three text fields, the
 * rank container and the close icon. Each is looked up as a required view, so a missing id fails
 * at bind time with the given field description. reset nulls all five so the fields do not outlive
 * the destroyed view.
 */
package com.calrovel.live.fragment;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrovel.live.R;

public class RankGoupFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calrovel.live.fragment.RankGoupFragment target, Object source) {
    target.tvCharmRankinfo = (TextView) finder.findRequiredView(source, R.id.tv_charm_rankinfo, "field 'tvCharmRankinfo'");
    target.tvCharmRank = (TextView) finder.findRequiredView(source, R.id.tv_charm_rank, "field 'tvCharmRank'");
    target.tvCharmPoints = (TextView) finder.findRequiredView(source, R.id.tv_charm_points, "field 'tvCharmPoints'");
    target.rlRank = (RelativeLayout) finder.findRequiredView(source, R.id.rl_rank, "field 'rlRank'");
    target.ivClose = (ImageView) finder.findRequiredView(source, R.id.iv_close, "field 'ivClose'");
  }

  public static void reset(com.calrovel.live.fragment.RankGoupFragment target) {
    target.tvCharmRankinfo = null;
    target.tvCharmRank = null;
    target.tvCharmPoints = null;
    target.rlRank = null;
    target.ivClose = null;
  }
}
