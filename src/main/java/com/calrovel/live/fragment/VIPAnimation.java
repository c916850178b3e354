/*
 * Plays a VIP animation from the "data" argument, a JSON string whose "msg" field holds another
 * JSON string. The "vipLevel" in that inner string decides whether the whole data string is queued
 * on the child SVGAplayer fragment. Message 275, handled in doHandler, removes this fragment and
 * stops any animation held in the fields.
 */
package com.calrovel.live.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import butterknife.ButterKnife;

import com.calrovel.live.R;
import com.calrovel.live.utils.DebugLogs;
import com.calrovel.live.utils.UserMemberLevel;

import org.json.JSONObject;

/**
 * 功能介绍：展示VIP的SVGA动画
 */

public class VIPAnimation extends BaseFragment {

    private AnimationDrawable animationDrawable;
    private Animation animation;
    private UserMemberLevel memberLevel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vip_animation, container, false);
        ButterKnife.inject(this, view);
        memberLevel = new UserMemberLevel(getContext());
        // The arguments must carry a "data" string before the view is created.
        String data = getArguments().getString("data");
        DebugLogs.log("------onCreateView------>" + data);
        playSvga(data);

        return view;
    }


    public void playSvga(String data) {
        try {
            String msg_text = new JSONObject(data).optString("msg");
            String vipLevel = new JSONObject(msg_text).getString("vipLevel");
            // Example: data {"msg":"{\"vipLevel\":\"4\"}"} queues the animation, while vipLevel
            // "2" does nothing. Malformed JSON or a missing vipLevel throws and is caught below,
            // so nothing plays.
            if (vipLevel.equals("3") || vipLevel.equals("4") || vipLevel.equals("5") || vipLevel.equals("6")) {
                SVGAplayer svgAplayer = (SVGAplayer) getChildFragmentManager().findFragmentById(R.id.svagFragment);
                svgAplayer.enqueue(data);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        switch (msg.what) {
            case 275:
                // commitAllowingStateLoss lets the removal run even after the activity has saved
                // its state, where commit would throw. The removal may then be lost on restore.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.remove(VIPAnimation.this);
                transaction.commitAllowingStateLoss();
                if (animation != null) {
                    animation.cancel();
                    animation = null;
                }
                if (animationDrawable != null) {
                    animationDrawable.stop();
                    animationDrawable = null;
                }
                break;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);

    }


}
