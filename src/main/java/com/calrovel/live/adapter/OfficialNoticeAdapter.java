/*
 * Binds system notices to RecyclerView rows. Each row shows the publish time as month-day
 * hour:minute, the notice title, and the app's own name as the sender.
 */
package com.calrovel.live.adapter;

import android.content.Context;

import com.calrovel.live.R;
import com.calrovel.live.model.SystemmsgModel;
import com.calrovel.live.utils.Utility;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;

public class OfficialNoticeAdapter extends CommonAdapter<SystemmsgModel> {

    public OfficialNoticeAdapter(Context context, int layoutId, ArrayList<SystemmsgModel> list) {
        super(context, layoutId, list);
    }

    @Override
    protected void convert(ViewHolder holder, SystemmsgModel msgModel, int position) {
        holder.setText(R.id.tv_official_notice_time, Utility.formatDate("MM-dd HH:mm", msgModel.getPubtime()));
        holder.setText(R.id.tv__official_notice_title,msgModel.getTitle());
        // The sender label comes from a string resource and is the same on every row, not taken
        // from the model.
        holder.setText(R.id.tv_official_notice_nickname, mContext.getString(R.string.app_name));
    }
}
