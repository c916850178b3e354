/*
 * Fills each RecyclerView row with an anchor's uid, nickname and live time, converting the time
 * span before display.
 */
package com.calrovel.live.adapter;

import android.content.Context;

import com.calrovel.live.R;
import com.calrovel.live.model.FamilyAnchorLiveModel;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class FamilyAnchorLiveAdapter extends CommonAdapter<FamilyAnchorLiveModel> {

    public FamilyAnchorLiveAdapter(Context context, int layoutRes, List<FamilyAnchorLiveModel> datas) {
        super(context, layoutRes, datas);
    }

    @Override
    protected void convert(ViewHolder holder, FamilyAnchorLiveModel s, int position) {
        // The span string is parsed as a long, which throws on non-numeric text, then
        // integer-divided by 60, so "125" shows 2 and anything under 60 shows 0.
        long timeSpan = Long.parseLong(s.getTimeSpan());
        timeSpan = timeSpan / 60;
        String live_time = String.valueOf(timeSpan);
        holder.setText(R.id.tv_gift_item_id,s.getUid());
        holder.setText(R.id.tv_gift_anchor_item,s.getNickname());
        holder.setText(R.id.tv_gift_deduct_item_id,live_time);
    }
}
