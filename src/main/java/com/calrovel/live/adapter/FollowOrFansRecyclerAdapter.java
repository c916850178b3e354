/*
 * Fills each follow or fan row with the user's nickname, signature text and a circular avatar
 * loaded through Glide.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calrovel.live.R;
import com.calrovel.live.model.CpncernModel;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class FollowOrFansRecyclerAdapter extends CommonAdapter<CpncernModel> {

    public FollowOrFansRecyclerAdapter(Context context, int layoutId, List<CpncernModel> datas) {
        super(context, layoutId, datas);
        // Sets the inherited mContext again, to the same context passed to super; the Glide call
        // in convert loads through it.
        this.mContext = context;
    }

    @Override
    protected void convert(ViewHolder holder, CpncernModel model, int position) {

        holder.setText(R.id.nickname, model.getNickname());

        String url = model.getAvatar();

        // The avatar is cropped to a circle and requested at 80 by 80 pixels. defult_crop shows
        // while loading and when loading fails.
        Glide.with(mContext).load(url).bitmapTransform(new CropCircleTransformation(mContext)).override(80, 80).placeholder(R.drawable.defult_crop).error(R.drawable.defult_crop).into((ImageView) holder.getView(R.id.headImg));

        holder.setText(R.id.content, model.getSign());
    }
}
