/*
 * Fills the three view fields of LinkMicSelectFragmentDialog by id lookup in source and clears
 * them in reset.
 */
package com.calrovel.live.fragment;

import android.widget.ImageView;

import butterknife.ButterKnife;

import com.calrovel.live.R;

public class LinkMicSelectFragmentDialog$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.calrovel.live.fragment.LinkMicSelectFragmentDialog target, Object source) {
        // viewClick keeps the plain View type, so it needs no cast; the two image views are cast
        // to ImageView.
        target.viewClick = finder.findRequiredView(source, R.id.view_click, "field 'viewClick'");
        target.ivVideoLinkmic = (ImageView) finder.findRequiredView(source, R.id.iv_video_linkmic, "field 'ivVideoLinkmic'");
        target.ivAudioLinkmic = (ImageView) finder.findRequiredView(source, R.id.iv_audio_linkmic, "field 'ivAudioLinkmic'");
    }

    public static void reset(com.calrovel.live.fragment.LinkMicSelectFragmentDialog target) {
        target.viewClick = null;
        target.ivVideoLinkmic = null;
        target.ivAudioLinkmic = null;
    }
}
