/*
 * Fills each RecyclerView row with a bound anchor's uid, nickname and percentage, in the same
 * three text view ids the family list adapters use.
 */
package com.calrovel.live.adapter;

import android.content.Context;

import com.calrovel.live.R;
import com.calrovel.live.model.BoundAnchorModel;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class BoundAnchorAdapter extends CommonAdapter<BoundAnchorModel> {

    public BoundAnchorAdapter(Context context, int layoutRes, List<BoundAnchorModel> datas) {

        super(context, layoutRes, datas);
    }

    @Override
    protected void convert(final ViewHolder holder, final BoundAnchorModel s, final int position) {
        holder.setText(R.id.tv_gift_item_id, s.getUid());
        holder.setText(R.id.tv_gift_anchor_item, s.getNickname());
        // The percentage string is shown as supplied, with no formatting or percent sign added.
        holder.setText(R.id.tv_gift_deduct_item_id, s.getPercentage());
    }
}
