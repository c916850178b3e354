/*
 * Binds each string in the list to the coin text view of its row; the constructor passes the base
 * adapter no context, layout or data.
 */
package com.calrovel.live.adapter;

import com.calrovel.live.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class AttendanceStateAdapter extends CommonAdapter<String>{
    @Override
    protected void convert(ViewHolder holder, String s, int position) {
        holder.setText(R.id.tv_attendance_coins,s);
    }

    protected AttendanceStateAdapter() {
        super(null, 0, null);
    }
}
