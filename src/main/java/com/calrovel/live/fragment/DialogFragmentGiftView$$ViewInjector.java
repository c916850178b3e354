/*
 * Assigns DialogFragmentGiftView's pager and dot container from the inflated layout on inject, and
 * sets both back to null on reset, after which the fragment must not use them.
 */
package com.calrovel.live.fragment;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.calrovel.live.R;

public class DialogFragmentGiftView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DialogFragmentGiftView target, Object source) {
    target.mPager = (ViewPager) finder.findRequiredView(source, R.id.packback_viewpager, "field 'mPager'");
    target.mLlDot = (LinearLayout) finder.findRequiredView(source, R.id.ll_dot, "field 'mLlDot'");
  }

  public static void reset(DialogFragmentGiftView target) {
    target.mPager = null;
    target.mLlDot = null;
  }
}
