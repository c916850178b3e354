/*
 * Copies the four views FamilyLiveRoomFragment uses out of the inflated source by resource id and
 * casts each to its field type. reset sets all four back to null, which the fragment's
 * recyclerview check in doHandler relies on.
 */
package com.calrovel.live.fragment;

import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;
import com.calrovel.live.view.MarqueTextView;

public class FamilyLiveRoomFragment$$ViewInjector {
	public static void inject(ButterKnife.Finder finder, final FamilyLiveRoomFragment target, Object source) {
		// The quoted field name labels the error that findRequiredView raises when the id is not
		// found in the source.
		target.rlFamilyLiveRoom = (RelativeLayout) finder.findRequiredView(source, R.id.rl_family_live_room, "field 'rlFamilyLiveRoom'");
		target.viewCloseClick = finder.findRequiredView(source, R.id.view_close_click, "field 'viewCloseClick'");
		target.tvFamilyName = (MarqueTextView) finder.findRequiredView(source, R.id.tv_family_name, "field 'tvFamilyName'");
		target.recyclerview = (XRecyclerView) finder.findRequiredView(source, R.id.rv_family_list, "field 'recyclerview'");
	}

	public static void reset(FamilyLiveRoomFragment target) {
		target.rlFamilyLiveRoom = null;
		target.viewCloseClick = null;
		target.tvFamilyName = null;
		target.recyclerview = null;
	}
}
