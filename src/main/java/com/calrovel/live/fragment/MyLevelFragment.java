/*
 * Shows the current user's avatar, level badge, current experience and upgrade experience. The
 * views are first filled from the cached App.currentUser values, and a request for fresh level
 * data is sent at the same time. That response reaches doHandler as message 261, which redraws the
 * texts and the progress bar. doHandler also writes exp, level and nextexp back through
 * CacheDataManager. In both passes the progress bar's maximum is exp plus nextexp, so it fills by
 * exp out of that sum.
 */
package com.calrovel.live.fragment;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.calrovel.live.R;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.db.CacheDataManager;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.model.base.CommonParseModel;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.UserMemberLevel;
import com.telmevik.web.handle.HttpBusinessCallback;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONException;
import org.json.JSONObject;

public class MyLevelFragment extends BaseFragment {
    @InjectView(R.id.frescoRoundView)
    ImageView frescoRoundView;
    @InjectView(R.id.imageLevel)
    ImageView imageLevel;
    @InjectView(R.id.strExp)
    TextView strExp;
    @InjectView(R.id.strNextExp)
    TextView strNextExp;
    @InjectView(R.id.pb_progressbar)
    ProgressBar pbProgressbar;
    @InjectView(R.id.btn_back)
    ImageView btnBack;
    @InjectView(R.id.layout_bar)
    LinearLayout layoutBar;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_level, container, false);
        initLevelView(view);
        ButterKnife.inject(this, view);
        return view;
    }

    /**
     * 初始化等级信息
     */
    private void initLevelView(View view) {
        // Views must be bound here, before layoutBar and the other fields are used below.
        ButterKnife.inject(this, view);
        // 导航栏适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the bar gets a top margin equal to the status bar height so that
            // it sits below the status bar.
            LinearLayout.LayoutParams lpLayoutFragment = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpLayoutFragment.setMargins(0, App.statusBarHeight, 0, 0);
            layoutBar.setLayoutParams(lpLayoutFragment);
        }
        final UserMemberLevel userMemberLevel = new UserMemberLevel(getContext());
        // A custom avatar is loaded only when the URL is non-empty and is not the default avatar
        // path; otherwise the ImageView keeps its layout image.
        if (!App.currentUser.avatar.isEmpty() && !(App.currentUser.avatar.contains(AppConfig.defaultAvatarPath))) {
            Glide.with(frescoRoundView.getContext())
                    .load(App.currentUser.avatar)
                    .placeholder(R.drawable.defult_crop)
                    .error(R.drawable.defult_crop)
                    .bitmapTransform(new Transformation[]{new CropCircleTransformation(frescoRoundView.getContext())}).thumbnail(0.1f)
                    .into(frescoRoundView);
        }
        Bitmap b = userMemberLevel.getLevelBitmap(App.currentUser.level);
        imageLevel.setImageBitmap(b);
        // 当前经验值
        strExp.setText(String.format("%s%d", getString(R.string.str_experience_value), App.currentUser.exp));
        // 升级经验值
        strNextExp.setText(String.format("%s%d", getString(R.string.str_experience_upgrade), App.currentUser.nextexp));
        // 进度值
        pbProgressbar.setMax(App.currentUser.exp + App.currentUser.nextexp);
        pbProgressbar.setProgress(App.currentUser.exp);
        // 获取用户信息
        HttpAction.getInstance().getUserSummary(AppConfig.userLevelUrl, App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                if (handler != null)
                    handler.obtainMessage(261, json).sendToTarget();
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void doHandler(Message msg) {
        super.doHandler(msg);
        CommonParseModel resultBalance;
        switch (msg.what) {
            case 261:
                // data is reparsed from its toString text, so that text must be a JSON object, or
                // else the JSONException below is printed and the views keep their cached values.
                resultBalance = JsonUtil.getInstance().fromJson(msg.obj.toString(), CommonParseModel.class);
                if (null != resultBalance && null != resultBalance.data) {
                    try {
                        JSONObject jLevelObj = new JSONObject(resultBalance.data.toString());
                        // optInt gives 0 for a missing or non-numeric key, so an absent field is
                        // shown and cached as 0; the server sends the level under "lev".
                        int exp = jLevelObj.optInt("exp");
                        int level = jLevelObj.optInt("lev");
                        int nextexp = jLevelObj.optInt("nextexp");
                        strExp.setText(String.format("%s%d", getString(R.string.str_experience_value), exp));
                        strNextExp.setText(String.format("%s%d", getString(R.string.str_experience_upgrade), nextexp));
                        // If both values are 0 the maximum is 0 and the bar stays empty.
                        pbProgressbar.setMax(exp + nextexp);
                        pbProgressbar.setProgress(exp);
                        // The new values are saved for the current uid, so later screens can start
                        // from them.
                        CacheDataManager.getInstance().update("exp", exp, App.currentUser.uid);
                        CacheDataManager.getInstance().update("level", level, App.currentUser.uid);
                        CacheDataManager.getInstance().update("nextexp", nextexp, App.currentUser.uid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the seven bound views once the fragment's view is destroyed.
        ButterKnife.reset(this);
    }
}
