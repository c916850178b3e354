/*
 * Binds each MangerModel into a row with nickname, an " ID " label plus uid, a join-time line and
 * a 60 by 60 circle avatar. A follow button passes the row's uid to the optional callback.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calrovel.live.R;
import com.calrovel.live.funaction.AdapterCallBack;
import com.calrovel.live.model.MangerModel;
import com.calrovel.live.utils.Utility;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class ManagerAdapter extends CommonAdapter<MangerModel> {
    private AdapterCallBack callBack;

    public ManagerAdapter(Context context, int layoutId, List<MangerModel> datas, AdapterCallBack callBack) {
        super(context, layoutId, datas);
        this.mContext = context;
        this.callBack = callBack;
    }

    @Override
    protected void convert(ViewHolder holder, final MangerModel model, int position) {
        holder.setText(R.id.nickname,model.getNickname());
       // The fromHtml result is concatenated with the uid into a plain String before setText.
       holder.setText(R.id.userId, String.valueOf(Html.fromHtml("<font color='" + ContextCompat.getColor(mContext, R.color.font_b) + "'> ID </font>") + model.getUid()));

        // The join time goes through Long.valueOf before Utility.formatDate renders it with the
        // given pattern.
        String time = Utility.formatDate("yyyy-MM-dd mm:ss",Long.valueOf(model.getJoin_time()));

        // R.string.add_time is a format string that receives the color int; the formatted time is
        // appended after the parsed HTML.
        holder.setText(R.id.content, String.valueOf(Html.fromHtml(String.format(mContext.getString(R.string.add_time), ContextCompat.getColor(mContext, R.color.color_929292)))+time));

        String faceUrl = model.getAvatar();

        Glide.with(holder.getView(R.id.headImg).getContext())
                .load(faceUrl)
                .placeholder(R.drawable.defult_crop)
                .error(R.drawable.defult_crop)
                .override(60, 60)
                .bitmapTransform(new CropCircleTransformation(holder.getView(R.id.headImg).getContext()))
                .thumbnail(0.1f)
                .into((ImageView) holder.getView(R.id.headImg));


        // The uid passed on is read from this row's model, captured when the listener is set.
        holder.setOnClickListener(R.id.btnFollow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a callback, taps on the follow button do nothing.
                if (callBack !=null){
                    callBack.onResult(model.getUid());
                }
            }
        });
    }
}
