/*
 * Binds each NewFollowModel to a RecyclerView row, showing the nickname, a circular avatar and a
 * selection icon that follows the model's choice flag.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calrovel.live.R;
import com.calrovel.live.model.NewFollowModel;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class NewFollowAdapter extends CommonAdapter<NewFollowModel>{


    public NewFollowAdapter(Context context, int layoutId, List<NewFollowModel> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, NewFollowModel newFollowModel, int position) {
        // The avatar below is requested at 60x60 pixels and cropped to a circle. A 10% thumbnail
        // shows first, and the default crop drawable covers both loading and error.
        holder.setText(R.id.nickname,newFollowModel.getNickname());
        //加载图片
        Glide.with(holder.getView(R.id.headImg).getContext()).load(newFollowModel.getAvatar())
                .placeholder(R.drawable.defult_crop)
                .error(R.drawable.defult_crop)
                .override(60,60)
                .bitmapTransform(new CropCircleTransformation(holder.getView(R.id.headImg).getContext()))
                .thumbnail(0.1f)
                .into((ImageView) holder.getView(R.id.headImg));
        // Both branches set the icon, so a recycled holder never keeps the previous row's
        // selection state.
        if (newFollowModel.isChoice()){
            holder.setImageDrawable(R.id.choiceType, ContextCompat.getDrawable(mContext, R.drawable.follow_selecter_per));
        }else {
            holder.setImageDrawable(R.id.choiceType, ContextCompat.getDrawable(mContext, R.drawable.follow_selecter));
        }
    }
}
