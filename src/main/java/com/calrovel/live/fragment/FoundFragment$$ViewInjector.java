/*
 * Assigns FoundFragment's back button, title, bar layout and list from the inflated source by
 * resource id, casting each to its field type. reset nulls all four so they do not outlive the
 * fragment's view.
 */
package com.calrovel.live.fragment;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;

public class FoundFragment$$ViewInjector {
	public static void inject(ButterKnife.Finder finder, final FoundFragment target, Object source) {
		target.btnBack = (ImageView) finder.findRequiredView(source, R.id.btn_back, "field 'btnBack'");
		target.title = (TextView) finder.findRequiredView(source, R.id.title, "field 'title'");
		target.layoutBar = (LinearLayout) finder.findRequiredView(source, R.id.layout_bar, "field 'layoutBar'");
		target.recyclerview = (XRecyclerView) finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerview'");
	}

	public static void reset(FoundFragment target) {
		target.btnBack = null;
		target.title = null;
		target.layoutBar = null;
		target.recyclerview = null;
	}
}
