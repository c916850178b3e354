/*
 * Shows withdrawal records as rows of formatted time, type and amount.
 */
package com.calrovel.live.adapter;

import android.content.Context;

import com.calrovel.live.R;
import com.calrovel.live.model.WithdrawalsModel;
import com.calrovel.live.utils.Utility;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class WithdrawalsAdapter extends CommonAdapter<WithdrawalsModel> {
    public WithdrawalsAdapter(Context context, int layoutId, List<WithdrawalsModel> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, WithdrawalsModel model, int position) {
        // getDate goes straight to Utility.formatDate with the "yyyy-MM-dd HH:mm" pattern and is
        // not parsed here.
        holder.setText(R.id.strTime, Utility.formatDate("yyyy-MM-dd HH:mm", model.getDate()));
        holder.setText(R.id.strType, model.getType());
        // String.valueOf turns the money value into text, so a null object would show as "null".
        holder.setText(R.id.strCash, String.valueOf(model.getMoney()));
    }
}
