/*
 * Shows system notices as rows of title and publish time, with the time formatted as "yyyy-MM-dd
 * HH:mm".
 */
package com.calrovel.live.adapter;

import android.content.Context;

import com.calrovel.live.R;
import com.calrovel.live.model.SystemNavModel;
import com.calrovel.live.utils.Utility;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class SystemNavAdapter extends CommonAdapter<SystemNavModel> {
    public SystemNavAdapter(Context context, int layoutId, List<SystemNavModel> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, SystemNavModel model, int position) {
        holder.setText(R.id.context, model.getTitle());
        // Long.valueOf parses pubtime as a decimal string, so a null or non-numeric pubtime throws
        // NumberFormatException while the row binds.
        holder.setText(R.id.time, Utility.formatDate("yyyy-MM-dd HH:mm", Long.valueOf(model.getPubtime())));
    }
}
