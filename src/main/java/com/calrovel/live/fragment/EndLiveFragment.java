/*
 * Renders the end-of-broadcast summary: circular avatar, blurred cover backdrop, stream duration,
 * today's totals, coin figures and viewer count. onCreateView inflates and binds the layout, then
 * reads three arguments that showLiveSummary draws in a single pass, after which isDataLoaded
 * reports true. The confirm button finishes the host activity, and endLiveInRoom mutes a
 * NewRoomActivity host.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.calrovel.live.R;
import com.calrovel.live.activity.NewRoomActivity;
import com.calrovel.live.application.App;
import com.calrovel.live.model.EndLiveModel;
import com.calrovel.live.utils.Utility;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class EndLiveFragment extends BaseFragment {
    @InjectView(R.id.strLiveTime)
    TextView strLiveTime;
    @InjectView(R.id.strCountTime)
    TextView strCountTime;
    @InjectView(R.id.strCoins)
    TextView strCoins;
    @InjectView(R.id.todayCoins)
    TextView todayCoins;
    @InjectView(R.id.inComeCoins)
    TextView inComeCoins;
    @InjectView(R.id.watchPeople)
    TextView watchPeople;
    @InjectView(R.id.btnConfirm)
    Button btnConfirm;
    @InjectView(R.id.img)
    ImageView ivAnchorImg;
    @InjectView(R.id.background)
    ImageView ivAnchorBg;


    /**
     * Set only as the last step of showLiveSummary, so it stays false if rendering throws part
     * way; nothing sets it back to false.
     */
    private boolean dataLoaded = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_endlive, container, false);
        ButterKnife.inject(this, view);
        btnConfirm.setOnClickListener(this);
        // getArguments must be non-null and carry liveModel; a missing WatchCount reads as 0, and
        // a missing liveTime is concatenated as the text null.
        Bundle args = getArguments();
        String str = args.getString("liveTime");
        long count = args.getLong("WatchCount");
        EndLiveModel endLiveModel = (EndLiveModel) args.getSerializable("liveModel");
        showLiveSummary(endLiveModel,str,count);
        return view;
    }

    /**
     * liveModel and its record must be non-null, since both are dereferenced before any view text
     * is set.
     */
    private void showLiveSummary(EndLiveModel liveModel,String time,long watchCount) {
        //显示头像
        Glide.clear(ivAnchorImg);
        // Both images load the same cover; the avatar is cropped to a circle and cached at every
        // disk level, and the preceding Glide.clear cancels any earlier request on the view.
        Glide.with(ivAnchorImg.getContext()).load(liveModel.getRecord().getCover())
                .bitmapTransform(new Transformation[]{new CropCircleTransformation(ivAnchorImg.getContext())}).error(R.drawable.defult_crop)
                .placeholder(R.drawable.defult_crop).thumbnail(0.1f).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivAnchorImg);

        //显示背景图片
        Glide.clear(ivAnchorBg);
        // The backdrop applies a radius-25 blur and then a center crop, shows a tenth-size
        // thumbnail first, and sets no disk cache strategy.
        Glide.with(ivAnchorBg.getContext()).load(liveModel.getRecord().getCover()).bitmapTransform(new Transformation[]{
                new BlurTransformation(ivAnchorBg.getContext(), 25),
                new CenterCrop(ivAnchorBg.getContext())}).error(R.drawable.defult).placeholder(R.drawable.defult)
                .thumbnail(0.1f).into(ivAnchorBg);

        strLiveTime.setText("直播时长:"+time);
        // getTodayTimeSpan must hold a decimal integer string, or Integer.valueOf throws
        // NumberFormatException before formatDuration runs.
        String countTime = Utility.formatDuration(Integer.valueOf(liveModel.getTodayTimeSpan()));
        strCountTime.setText("今日累计:"+countTime);
        // Shows the coin balance cached on App.currentUser, not a value from the end-of-live model.
        strCoins.setText(App.currentUser.coin);
        String s_today = liveModel.getTodayGain();
        // Null or empty gain strings are shown as 0 instead of blank.
        if (TextUtils.isEmpty(s_today)){
            s_today = String.valueOf(0);
        }
        String s_live = liveModel.getCurrentLiveGain();
        if (TextUtils.isEmpty(s_live)){
            s_live = String.valueOf(0);
        }
        todayCoins.setText(s_today);  //今日收金币
        inComeCoins.setText(s_live);//直播所得金币
        watchPeople.setText(String.valueOf(watchCount));

        dataLoaded = true;
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btnConfirm:
                // The isAdded check means a click that arrives after detach, when getActivity may
                // be null, does nothing.
                if(isAdded()){
                    getActivity().finish();
                }
                break;
        }
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    /**
     * The cast assumes a NewRoomActivity host; when the fragment is detached, the method does
     * nothing.
     */
    public void endLiveInRoom(){
        if(isAdded()){
            ((NewRoomActivity)getActivity()).setMute(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views so the destroyed view tree is not kept alive.
        ButterKnife.reset(this);
    }
}
