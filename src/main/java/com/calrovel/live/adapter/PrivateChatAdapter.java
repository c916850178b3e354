/*
 * Binds chat messages into two-sided rows. A message whose peer equals the signed-in user's uid is
 * drawn in the right-hand bubble and any other in the left-hand one, each with a circular avatar
 * and the message text. Whether the timestamp shows depends on the list size and the row's
 * position.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calrovel.live.R;
import com.calrovel.live.application.App;
import com.calrovel.live.model.PrivateChatListModel;
import com.calrovel.live.utils.Utility;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class PrivateChatAdapter extends CommonAdapter<PrivateChatListModel> {
    /**
     * The same list the base adapter binds, kept so its size can be read when deciding on
     * timestamps.
     */
    private List<PrivateChatListModel> chatList;
    public PrivateChatAdapter(Context context, int layoutId, List<PrivateChatListModel> datas) {
        super(context, layoutId, datas);
        chatList = datas;
    }

    @Override
    protected void convert(ViewHolder holder, PrivateChatListModel privateChatListModel, int position) {
        // peer and App.currentUser must be non-null. Only one side's views are filled per row.
        // Both branches set both visibilities, so a recycled holder switches sides cleanly.
        if (privateChatListModel.peer.equals(App.currentUser.uid)){
            String faceUrl = privateChatListModel.faceUrl;
            Glide.with(holder.getView(R.id.right_headImg).getContext()).load(faceUrl)
                    .placeholder(R.drawable.defult_crop)
                    .error(R.drawable.defult_crop)
                    .bitmapTransform(new CropCircleTransformation(holder.getView(R.id.right_headImg).getContext()))
                    .thumbnail(0.1f)
                    .into((ImageView) holder.getView(R.id.right_headImg));

            holder.setText(R.id.right_content,privateChatListModel.message);
            holder.setVisible(R.id.chatLeft,false);
            holder.setVisible(R.id.chatRight,true);
        }else {
            String faceUrl = privateChatListModel.faceUrl;
            Glide.with(holder.getView(R.id.left_headImg).getContext()).load(faceUrl)
                    .placeholder(R.drawable.defult_crop)
                    .error(R.drawable.defult_crop)
                    .bitmapTransform(new CropCircleTransformation(holder.getView(R.id.left_headImg).getContext()))
                    .thumbnail(0.1f)
                    .into((ImageView) holder.getView(R.id.left_headImg));

            holder.setText(R.id.left_content,privateChatListModel.message);
            holder.setVisible(R.id.chatLeft,true);
            holder.setVisible(R.id.chatRight,false);
        }

        // The test uses the whole list size, not the position. With 40 messages every row shows
        // its time; with 41 only row 0 does.
        if (chatList.size() % 20 == 0 || position == 0){
            holder.setVisible(R.id.time,true);
        }else {
            holder.setVisible(R.id.time,false);
        }
        // The model's time is multiplied by 1000 before being formatted as month-day hour:minute.
        holder.setText(R.id.time, Utility.formatDate("MM-dd HH:mm",privateChatListModel.time * 1000));


    }
}
