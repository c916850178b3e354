/*
 * Binds each MangerModel in a room manager list: nickname, a 60 by 60 circle avatar, and a role
 * line and manager button chosen by whether the row's uid is the current user's. Each of the three
 * buttons opens FragmentMgrActivity with the row's uid under "fragmentData" and a different
 * "FRAGMENTNAME" value, so the hosted screen depends only on that extra.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calrovel.live.R;
import com.calrovel.live.activity.FragmentMgrActivity;
import com.calrovel.live.application.App;
import com.calrovel.live.model.MangerModel;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * description: 管理员列表
 */

public class LiveRoomAdapter extends CommonAdapter<MangerModel> {
    /**
     * The mContext used below is the CommonAdapter field; this constructor does not set it.
     */
    public LiveRoomAdapter(Context context, int layoutId, List<MangerModel> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, final MangerModel model, int position) {
        holder.setText(R.id.nickname,model.getNickname());

        String faceUrl = model.getAvatar();

        // override(60, 60) asks Glide for a 60 by 60 pixel decode, and the 0.1 thumbnail shows a
        // tenth-size version while the full image loads.
        Glide.with(holder.getView(R.id.headImg).getContext())
                .load(faceUrl)
                .placeholder(R.drawable.defult_crop)
                .error(R.drawable.defult_crop)
                .override(60, 60)
                .bitmapTransform(new CropCircleTransformation(holder.getView(R.id.headImg).getContext()))
                .thumbnail(0.1f)
                .into((ImageView) holder.getView(R.id.headImg));

        // 如果操作人为自己
        if (model.getUid().equals(App.currentUser.uid)) {
            // 显示文字
            holder.setText(R.id.content,mContext.getString(R.string.roomManager_owner));
            // 显示按钮
            holder.setVisible(R.id.btnManager, true);
        } else {
            // 隐藏按钮
            holder.setVisible(R.id.btnManager, false);
            // Each branch sets both the role text and the button visibility, so a recycled holder
            // never keeps the previous row's role.
            holder.setText(R.id.content,mContext.getString(R.string.roomManager_manager));
        }

        //点击禁言
        holder.setOnClickListener(R.id.btnGag, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The uid is captured from this row's model when the listener is built.
                Intent mIntent = new Intent(mContext, FragmentMgrActivity.class);
                mIntent.putExtra("FRAGMENTNAME", "ManagerFragment2");
                mIntent.putExtra("fragmentData", model.getUid());
                mContext.startActivity(mIntent);
            }
        });

        //观众黑名单
        holder.setOnClickListener(R.id.btnBlackList, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext, FragmentMgrActivity.class);
                mIntent.putExtra("FRAGMENTNAME", "ManagerFragment1");
                mIntent.putExtra("fragmentData", model.getUid());
                mContext.startActivity(mIntent);
            }
        });

        //设置/移除管理员
        holder.setOnClickListener(R.id.btnManager, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext, FragmentMgrActivity.class);
                // Only the btnManager action, visible just on the current user's own row, uses
                // this fragment name.
                mIntent.putExtra("FRAGMENTNAME", "ManagerFragment3");
                mIntent.putExtra("fragmentData", model.getUid());
                mContext.startActivity(mIntent);
            }
        });
    }
}
