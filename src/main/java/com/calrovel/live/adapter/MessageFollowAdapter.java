package com.calrovel.live.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calrovel.live.R;
import com.calrovel.live.model.PrivateChatListModel;
import com.calrovel.live.utils.Utility;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * The constructor's string list is never used.
 */
public class MessageFollowAdapter extends CommonAdapter<PrivateChatListModel> {

    public MessageFollowAdapter(Context context, int layoutId, ArrayList<PrivateChatListModel> datas, ArrayList<String> list) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, PrivateChatListModel model, int position) {
        String faceUrl = model.faceUrl;
        holder.setText(R.id.tv_private_chat_name, model.userName);
        Glide.clear(holder.getView(R.id.fr_private_chat_head));
        Glide.with(holder.getView(R.id.fr_private_chat_head).getContext())
                .load(faceUrl)
                .placeholder(R.drawable.defult_crop)
                .error(R.drawable.defult_crop)
                .bitmapTransform(new CropCircleTransformation(holder.getView(R.id.fr_private_chat_head).getContext()))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into((ImageView) holder.getView(R.id.fr_private_chat_head));


        // With no message, all three message views are hidden; with one, only the count is
        // re-decided, so a row bound after a messageless one keeps its message and time views
        // hidden.
        if (model.message!=null){
            holder.setText(R.id.tv_private_chat_msg, model.message);
            holder.setText(R.id.tv_private_chat_time, Utility.formatDate("MM-dd HH:mm", model.time * 1000));
            // The count badge shows only for an unread chat with a positive count.
            if (model.isRead || model.unreadMessageNum <= 0) {
                holder.setVisible(R.id.tv_private_chat_msg_count, false);
            } else {
                holder.setVisible(R.id.tv_private_chat_msg_count, true);
                holder.setText(R.id.tv_private_chat_msg_count, "" + model.unreadMessageNum);
            }
        }else {
            holder.setVisible(R.id.tv_private_chat_msg,false);
            holder.setVisible(R.id.tv_private_chat_time,false);
            holder.setVisible(R.id.tv_private_chat_msg_count,false);

        }
    }
}
