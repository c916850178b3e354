/*
 * Binds ViewpageFragment's idViewpager field to the carousel view with id id_viewpager during
 * ButterKnife injection. Injection fails if that view is missing, and reset nulls the field.
 */
package com.calrovel.live.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.calrovel.live.R;
import com.calrovel.live.view.CarouselViewPager;

public class ViewpageFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ViewpageFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.id_viewpager, "field 'idViewpager'");
    target.idViewpager = (CarouselViewPager) view;
  }

  public static void reset(ViewpageFragment target) {
    target.idViewpager = null;
  }
}
