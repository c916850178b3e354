/*
 * Binds each GiftDeductModel to a row, writing its uid, shell and gain into three text views.
 */
package com.calrovel.live.adapter;

import android.content.Context;

import com.calrovel.live.R;
import com.calrovel.live.model.GiftDeductModel;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class GiftDeductAdapter extends CommonAdapter<GiftDeductModel> {

    public GiftDeductAdapter(Context context, int layoutId, List<GiftDeductModel> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(final ViewHolder holder, GiftDeductModel model, final int position) {

        holder.setText(R.id.tv_gift_item_id, model.getUid());

        // The ids match FamilyAnchorShareAdapter's, so shell fills the column that holds the
        // nickname there and gain the one that holds times.
        holder.setText(R.id.tv_gift_anchor_item, model.getShell());

        holder.setText(R.id.tv_gift_deduct_item_id, model.getGain());

    }

}
