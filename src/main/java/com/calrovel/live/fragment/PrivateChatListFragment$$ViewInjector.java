/*
 * Looks up PrivateChatListFragment's back button, conversation list and goBack view by id in the
 * given source and assigns them, failing on a missing view or a wrong widget type.
 */
package com.calrovel.live.fragment;

import android.widget.ImageView;

import butterknife.ButterKnife;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;

public class PrivateChatListFragment$$ViewInjector {

    public static void inject(ButterKnife.Finder finder, final PrivateChatListFragment target, Object source) {
        target.btnBack = (ImageView) finder.findRequiredView(source, R.id.btnBack, "field 'btnBack'");
        target.recyclerview = (XRecyclerView) finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerview'");
        target.goBack = finder.findRequiredView(source, R.id.goBack, "field 'goBack'");
    }

    /**
     * Clears the three fields, after which the fragment's null checks on recyclerview skip their
     * work.
     */
    public static void reset(PrivateChatListFragment target) {
        target.btnBack = null;
        target.recyclerview = null;
        target.goBack = null;
    }

}
