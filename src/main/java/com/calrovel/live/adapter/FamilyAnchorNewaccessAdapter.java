/*
 * Fills each RecyclerView row with an anchor's uid, nickname and Weixin number, in the same three
 * text view ids the other family list adapters use.
 */
package com.calrovel.live.adapter;

import android.content.Context;

import com.calrovel.live.R;
import com.calrovel.live.model.FamilyAnchorNewaccessModel;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class FamilyAnchorNewaccessAdapter extends CommonAdapter<FamilyAnchorNewaccessModel> {

    public FamilyAnchorNewaccessAdapter(Context context, int layoutRes, List<FamilyAnchorNewaccessModel> datas) {
        super(context, layoutRes, datas);
    }

    @Override
    protected void convert(ViewHolder holder, FamilyAnchorNewaccessModel s, int position) {
        holder.setText(R.id.tv_gift_item_id,s.getUid());
        holder.setText(R.id.tv_gift_anchor_item,s.getNickname());
        // The Weixin number is shown unmodified in the third column.
        holder.setText(R.id.tv_gift_deduct_item_id,s.getWeixin_num());
    }
}
