/*
 * Wires the eight view fields of PrivateChatFragment2 to views looked up by id, and clears them
 * again when the views go away.
 */
package com.calrovel.live.fragment;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;

public class PrivateChatFragment2$$ViewInjector {

    /**
     * Each lookup goes through findRequiredView, with the field name as the description for a
     * missing view; all fields but onClickOut are cast to their declared widget type, so a view of
     * another type under that id throws here.
     */
    public static void inject(ButterKnife.Finder finder, final PrivateChatFragment2 target, Object source) {
        target.onClickOut = finder.findRequiredView(source, R.id.onClickOut, "field 'onClickOut'");
        target.title = (TextView) finder.findRequiredView(source, R.id.title, "field 'title'");
        target.btnBack = (ImageView) finder.findRequiredView(source, R.id.btnBack, "field 'btnBack'");
        target.btnExit = (ImageView) finder.findRequiredView(source, R.id.btnExit, "field 'btnExit'");
        target.recyclerview = (XRecyclerView) finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerview'");
        target.editPrivateMsg = (EditText) finder.findRequiredView(source, R.id.editPrivateMsg, "field 'editPrivateMsg'");
        target.btnSend = (ImageView) finder.findRequiredView(source, R.id.btnSend, "field 'btnSend'");
        target.editLayout = (LinearLayout) finder.findRequiredView(source, R.id.editLayout, "field 'editLayout'");
    }

    /**
     * Setting the same eight fields to null is what lets the fragment's deferred handler and
     * callback code see that its views are gone.
     */
    public static void reset(PrivateChatFragment2 target) {
        target.onClickOut = null;
        target.title = null;
        target.btnBack = null;
        target.btnExit = null;
        target.recyclerview = null;
        target.editPrivateMsg = null;
        target.btnSend = null;
        target.editLayout = null;
    }

}
