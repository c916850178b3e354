/*
 * Binds each CpncernModel row to a nickname and a circle-cropped avatar loaded through Glide, with
 * a default drawable as placeholder and error, and full disk caching.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calrovel.live.R;
import com.calrovel.live.model.CpncernModel;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * description: 关注列表
 */

public class MessageFollowAdapter2 extends CommonAdapter<CpncernModel> {
    public MessageFollowAdapter2(Context context, int layoutId, List<CpncernModel> datas) {
        super(context, layoutId, datas);
        // Sets the superclass's mContext field to the given context.
        this.mContext = context;
    }

    @Override
    protected void convert(ViewHolder holder, CpncernModel model, int position) {
        holder.setText(R.id.tv_private_follow_name, model.getNickname());
        // Cancels any load still running on this recycled head view, so the previous row's avatar
        // cannot arrive after the new one starts.
        Glide.clear(holder.getView(R.id.fr_private_follow_head));
        Glide.with(holder.getView(R.id.fr_private_follow_head).getContext())
                .load(model.getAvatar())
                .placeholder(R.drawable.defult_crop)
                .error(R.drawable.defult_crop)
                .bitmapTransform(new CropCircleTransformation(holder.getView(R.id.fr_private_follow_head).getContext()))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into((ImageView) holder.getView(R.id.fr_private_follow_head));
    }
}
