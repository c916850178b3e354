/*
 * Shows a bottom-anchored, full-width dialog offering a video or an audio option and reports the
 * choice to a listener that the host sets. onCreate picks the style, onCreateView inflates and
 * binds the three clickable views, onStart positions the window, and onClick turns taps into a
 * dismiss or a numeric type for the listener.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.calrovel.live.R;

public class LinkMicSelectFragmentDialog extends DialogFragment implements View.OnClickListener {
    @InjectView(R.id.view_click)
    View viewClick;
    @InjectView(R.id.iv_video_linkmic)
    ImageView ivVideoLinkmic;
    @InjectView(R.id.iv_audio_linkmic)
    ImageView ivAudioLinkmic;
    private LinkmicSelectListener listener;

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, when the dialog and its window exist; gravity BOTTOM with
        // MATCH_PARENT width pins it across the bottom edge.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must come before the dialog is created, which is why it sits in onCreate rather
        // than onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TranslucentNoTitle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_linkmic_select, container, false);
        ButterKnife.inject(this, view);
        bindClickListeners();
        return view;
    }

    private void bindClickListeners() {
        viewClick.setOnClickListener(this);
        ivVideoLinkmic.setOnClickListener(this);
        ivAudioLinkmic.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public void onClick(View v) {
        // Choosing an option does not dismiss the dialog; only viewClick does, and a missing
        // listener makes both options do nothing.
        switch (v.getId()) {
            case R.id.view_click:
                dismiss();
                break;
            case R.id.iv_video_linkmic:
                if (listener != null) {
                    listener.onSelect(0);
                }
                break;
            case R.id.iv_audio_linkmic:
                if (listener != null) {
                    listener.onSelect(1);
                }
                break;
        }
    }

    /**
     * Call before the user can tap an option; with no listener set, selections are dropped.
     */
    public void setListener(LinkmicSelectListener listener) {
        this.listener = listener;
    }

    public interface LinkmicSelectListener {
        void onSelect(int type);//type = 0 for video; =1 for audio
    }
}
