/*
 * Binds the seven views of MyLevelFragment from a layout source through ButterKnife's Finder: an
 * avatar image, a level image, two experience texts, a progress bar, a back image and a bar
 * layout. Each lookup is by resource id and each result is cast to the type of its field, failing
 * if the id or the type does not match the layout. reset sets every one of these fields back to
 * null.
 */
package com.calrovel.live.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrovel.live.R;

public class MyLevelFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calrovel.live.fragment.MyLevelFragment target, Object source) {
    View view;
    // The avatar goes into a plain ImageView field bound from frescoRoundView; Glide draws into
    // it.
    view = finder.findRequiredView(source, R.id.frescoRoundView, "field 'frescoRoundView'");
    target.frescoRoundView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.imageLevel, "field 'imageLevel'");
    target.imageLevel = (ImageView) view;
    view = finder.findRequiredView(source, R.id.strExp, "field 'strExp'");
    target.strExp = (TextView) view;
    view = finder.findRequiredView(source, R.id.strNextExp, "field 'strNextExp'");
    target.strNextExp = (TextView) view;
    view = finder.findRequiredView(source, R.id.pb_progressbar, "field 'pbProgressbar'");
    target.pbProgressbar = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btnBack'");
    target.btnBack = (ImageView) view;
    view = finder.findRequiredView(source, R.id.layout_bar, "field 'layoutBar'");
    target.layoutBar = (LinearLayout) view;
  }

  /**
   * Called through ButterKnife.reset from the fragment's onDestroyView.
   */
  public static void reset(com.calrovel.live.fragment.MyLevelFragment target) {
    target.frescoRoundView = null;
    target.imageLevel = null;
    target.strExp = null;
    target.strNextExp = null;
    target.pbProgressbar = null;
    target.btnBack = null;
    target.layoutBar = null;
  }
}
