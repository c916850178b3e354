/*
 * Binds tvInviteCode and rlCopyInviteCode on InviteAnchorFragment from the views found by id in
 * source, casting them to TextView and RelativeLayout; reset nulls both fields.
 */
package com.calrovel.live.fragment;

import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calrovel.live.R;

public class InviteAnchorFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.calrovel.live.fragment.InviteAnchorFragment target, Object source) {
        target.tvInviteCode = (TextView) finder.findRequiredView(source, R.id.tv_invited_code, "field 'tvInviteCode'");
        target.rlCopyInviteCode = (RelativeLayout) finder.findRequiredView(source, R.id.rl_copy_invited_code, "field 'rlCopyInviteCode'");
    }

    /**
     * Undoes inject for both fields.
     */
    public static void reset(com.calrovel.live.fragment.InviteAnchorFragment target) {
        target.tvInviteCode = null;
        target.rlCopyInviteCode = null;
    }
}
