/*
 * Binds each FamilyAnchorShareModel to one RecyclerView row, writing its uid, nickname and times
 * into three text views of the row layout the caller passes in.
 */
package com.calrovel.live.adapter;

import android.content.Context;

import com.calrovel.live.R;
import com.calrovel.live.model.FamilyAnchorShareModel;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class FamilyAnchorShareAdapter extends CommonAdapter<FamilyAnchorShareModel> {

    public FamilyAnchorShareAdapter(Context context, int layoutId, List<FamilyAnchorShareModel> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(final ViewHolder holder, FamilyAnchorShareModel model, final int position) {

        holder.setText(R.id.tv_gift_item_id, model.getUid());

        holder.setText(R.id.tv_gift_anchor_item, model.getNickname());

        // These view ids are the same ones GiftDeductAdapter fills, so one row layout can serve
        // both lists.
        holder.setText(R.id.tv_gift_deduct_item_id, model.getTimes());

    }

}
