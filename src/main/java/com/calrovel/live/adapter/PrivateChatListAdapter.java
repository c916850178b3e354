/*
 * Binds conversation summaries to RecyclerView rows, showing a circular avatar, the user name, the
 * last message, a formatted time and an unread badge.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calrovel.live.R;
import com.calrovel.live.model.PrivateChatListModel;
import com.calrovel.live.utils.Utility;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class PrivateChatListAdapter extends CommonAdapter<PrivateChatListModel> {


    public PrivateChatListAdapter(Context context, int layoutId, List<PrivateChatListModel> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, PrivateChatListModel listModel, int position) {
        //加载图片
        Glide.with(holder.getView(R.id.headImg).getContext()).load(listModel.faceUrl)
                .placeholder(R.drawable.defult_crop)
                .error(R.drawable.defult_crop)
                .bitmapTransform(new CropCircleTransformation(holder.getView(R.id.headImg).getContext()))
                .thumbnail(0.1f)
                .into((ImageView) holder.getView(R.id.headImg));

        holder.setText(R.id.nickname,listModel.userName);
        holder.setText(R.id.content,listModel.message);
        // time is multiplied by 1000 before formatting, as in the chat rows.
        holder.setText(R.id.time, Utility.formatDate("MM-dd HH:mm",listModel.time * 1000));
        // Counts of 100 or more show 99+, so the badge never shows three digits; a count of 99
        // still shows as 99.
        if (listModel.unreadMessageNum >= 100){
            holder.setText(R.id.unreadNum,"99+");
        }else {
            holder.setText(R.id.unreadNum,String.valueOf(listModel.unreadMessageNum));
        }
        // Zero or negative counts hide the badge. The text is set before this check, so a badge
        // made visible never shows a stale number.
        if (listModel.unreadMessageNum <= 0){
            holder.setVisible(R.id.unreadNum,false);
        }else {
            holder.setVisible(R.id.unreadNum,true);
        }
    }
}
