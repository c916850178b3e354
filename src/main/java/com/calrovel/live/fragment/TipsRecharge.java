/*
 * A screen with a back button, a button that copies the recharge_str string resource to the
 * clipboard, and a button that launches the WeChat app. onCreateView binds the views, moves the
 * title bar down on API 21 and later, and sends all three clicks to onClick. onClick then calls
 * copyRechargeText or openWechat, or finishes the activity. openWechat first asks ShareSDK whether
 * the WeChat client is valid and starts the app only when it is; otherwise it shows a toast.
 */
package com.calrovel.live.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.calrovel.live.R;
import com.calrovel.live.application.App;
import com.calrovel.live.utils.ToastUtils;

public class TipsRecharge extends BaseFragment {
    @InjectView(R.id.btn_back)
    ImageView btnBack;
    @InjectView(R.id.btn_copy)
    TextView btnCopy;
    @InjectView(R.id.btn_open_wechat)
    LinearLayout btnOpenWechat;
    @InjectView(R.id.layout_bar)
    LinearLayout layoutBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tips_recharge, container, false);
        ButterKnife.inject(this, view);
        // Same bar offset as in TaskFragment: from API 21 the top margin is set to
        // App.statusBarHeight.
        if(Build.VERSION.SDK_INT >= 21){
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, App.statusBarHeight, 0, 0);
            layoutBar.setLayoutParams(lp);
        }
        // All three buttons share this fragment as their listener, and onClick tells them apart by
        // view id.
        btnBack.setOnClickListener(this);
        btnCopy.setOnClickListener(this);
        btnOpenWechat.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_copy: //复制
               copyRechargeText();
                break;
            case R.id.btn_open_wechat:    //跳转微信
                openWechat();
                break;
            case R.id.btn_back:
                getActivity().finish();
                break;
        }
    }

    private void openWechat() {
        if(!ShareSDK.getPlatform(Wechat.NAME).isClientValid()) {    //未安装微信客户端
            ToastUtils.show(getActivity(), "您还未安装微信客户端");
        } else {
            // The explicit component, together with ACTION_MAIN, CATEGORY_LAUNCHER and
            // FLAG_ACTIVITY_NEW_TASK, opens the app at its launcher screen, the same as starting
            // it from the home screen.
            Intent intent = new Intent();
            ComponentName cmp=new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivityForResult(intent, 0);
        }
    }

    //复制充值内容
    public void copyRechargeText() {
        // The system clipboard service can be cast to android.text.ClipboardManager because the
        // newer android.content.ClipboardManager extends it. getActivity must be non-null, so this
        // only works while the fragment is attached.
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(getString(R.string.recharge_str));
        ToastUtils.show(getActivity(), "复制成功，可以发给朋友们了。");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the four view fields so this fragment no longer holds the destroyed view
        // hierarchy.
        ButterKnife.reset(this);
    }
}
