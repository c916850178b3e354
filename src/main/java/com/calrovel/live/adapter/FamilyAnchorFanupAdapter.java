/*
 * Fills each RecyclerView row with an anchor's uid, nickname and new-fan value, in the same three
 * text view ids the other family list adapters use.
 */
package com.calrovel.live.adapter;

import android.content.Context;

import com.calrovel.live.R;
import com.calrovel.live.model.FamilyAnchorFanupModel;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class FamilyAnchorFanupAdapter extends CommonAdapter<FamilyAnchorFanupModel>{


    public FamilyAnchorFanupAdapter(Context context, int layoutRes, List<FamilyAnchorFanupModel> datas) {
        super(context, layoutRes, datas);
    }

    @Override
    protected void convert(ViewHolder holder, FamilyAnchorFanupModel s, int position) {
        holder.setText(R.id.tv_gift_item_id,s.getUid());
        holder.setText(R.id.tv_gift_anchor_item,s.getNickname());
        // The new-fan value goes into the third column as given.
        holder.setText(R.id.tv_gift_deduct_item_id,s.getNewfans());
    }
}
