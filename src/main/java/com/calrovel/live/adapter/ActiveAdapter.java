/*
 * Binds each activity item in a RecyclerView: loads its image with rounded corners, shows its time
 * span text and picks a status icon by comparing the current time with the item's start and end
 * times.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calrovel.live.R;
import com.calrovel.live.model.ActiveTabModel;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ActiveAdapter extends CommonAdapter<ActiveTabModel> {

    public ActiveAdapter(Context c, int layoutID, List<ActiveTabModel> dates) {
        super(c, layoutID, dates);
    }

    @Override
    protected void convert(ViewHolder holder, ActiveTabModel s, int position) {
        // Glide rounds all four corners with radius 30 and no margin and caches both source and
        // resized images on disk; dontAnimate skips the fade, so recycled rows swap images at
        // once.
        Glide.with(holder.getView(R.id.activeCover).getContext()).load(s.getImg())
                .bitmapTransform(new Transformation[]{new RoundedCornersTransformation(holder.getView(R.id.activeCover).getContext(), 30,0, RoundedCornersTransformation.CornerType.ALL)})
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .into((ImageView)holder.getView(R.id.activeCover));
        holder.setText(R.id.activeTime,s.getTimespan());
        //end_time 结束时间
        //start_time 开始时间
        long timestamp = System.currentTimeMillis()/1000;
        // Times are compared in whole seconds since the epoch, so start_time and end_time must be
        // numeric strings, or Long.valueOf throws; for example, with now at 1000, start 900 and
        // end 1100, the in-progress icon is shown.
        if (timestamp > Long.valueOf(s.getEnd_time())){
            holder.setImageDrawable(R.id.activeType, ContextCompat.getDrawable(mContext,R.drawable.active_end));
        }else if (timestamp<Long.valueOf(s.getEnd_time())&&timestamp>Long.valueOf(s.getStart_time())){
            holder.setImageDrawable(R.id.activeType,ContextCompat.getDrawable(mContext,R.drawable.active_ing));
        }else if (timestamp<Long.valueOf(s.getStart_time())){
            holder.setImageDrawable(R.id.activeType,ContextCompat.getDrawable(mContext,R.drawable.active_star));
        }

    }
}
