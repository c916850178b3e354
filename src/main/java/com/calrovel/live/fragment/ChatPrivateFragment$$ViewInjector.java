/*
 * Fills ChatPrivateFragment's five view fields from an inflated hierarchy and clears them again.
 * inject looks each view up by id through ButterKnife's Finder, whose required lookup fails if the
 * id is absent, then casts it to the field's type; reset nulls the same five fields.
 */
package com.calrovel.live.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrovel.live.R;

public class ChatPrivateFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.calrovel.live.fragment.ChatPrivateFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tab_1, "field 'tab1'");
        target.tab1 = (TextView) view;
        view = finder.findRequiredView(source, R.id.tab_2, "field 'tab2'");
        target.tab2 = (TextView) view;
        view = finder.findRequiredView(source, R.id.mAbSlidingTabView, "field 'mAbSlidingTabView'");
        target.mAbSlidingTabView = (ViewPager) view;
        view = finder.findRequiredView(source, R.id.iv_bottom_line, "field 'ivBottomLine'");
        target.ivBottomLine = (ImageView) view;
        view = finder.findRequiredView(source, R.id.iv_mseeage_search, "field 'ivMessageSearch'");
        target.ivMessageSearch = (ImageView) view;
    }

    /**
     * Must null every field that inject assigns, so a binding added above needs a matching line
     * here.
     */
    public static void reset(com.calrovel.live.fragment.ChatPrivateFragment target) {
        target.tab1 = null;
        target.tab2 = null;
        target.mAbSlidingTabView = null;
        target.ivBottomLine = null;
        target.ivMessageSearch = null;
    }
}
