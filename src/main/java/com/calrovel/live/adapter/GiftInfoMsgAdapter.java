/*
 * Writes one gift notice per row and picks the format by model type. Types 1 and 2 produce a
 * single-colour line naming the sender, the room's owner and the gift, and type 2 adds the
 * multiplier. Any other type builds HTML with differently coloured font spans, and it shows the
 * multiplier only when that value exceeds 500.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.widget.TextView;

import com.calrovel.live.R;
import com.calrovel.live.model.GiftInfoMsgModel;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class GiftInfoMsgAdapter extends CommonAdapter<GiftInfoMsgModel> {

    public GiftInfoMsgAdapter(Context context, int layoutId, List<GiftInfoMsgModel> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(final ViewHolder holder, GiftInfoMsgModel model, final int position) {

        if (model.getType() == 1) {

            // Set on every bind because recycled rows keep the colour applied last.
            holder.setTextColor(R.id.gift_info_msg, Color.parseColor("#FD6A86"));

            holder.setText(R.id.gift_info_msg, model.getSenderName() + "  在  " + model.getReceiveName() + "直播间送出了 " + model.getGiftName());

        } else if (model.getType() == 2) {

            holder.setTextColor(R.id.gift_info_msg, Color.parseColor("#FD6A86"));

            holder.setText(R.id.gift_info_msg, model.getSenderName() + "  在  " + model.getReceiveName() + "直播间送出了 " + model.getGiftName() + " 中了 " + model.getMultiple() + "倍大奖");

        } else {

            TextView txv = (TextView) holder.getView(R.id.gift_info_msg);

            // getMultiple must parse as an integer here, or Integer.valueOf throws
            // NumberFormatException. For example, "600" shows the prize part and "500" does not.
            if (Integer.valueOf(model.getMultiple()) > 500) {

                // Html.fromHtml turns each font tag into a coloured span within the one TextView.
                txv.setText(Html.fromHtml("<font color='#d8d8d8'>" + model.getSenderName() + "  送出了" + "</font>" + "<font color='#ffd800'>" + model.getGiftName() + " " + model.getGiftCount() + "  个" + " " + "中了 " + "</font>" + "<font color='#ffd800'>" + model.getMultiple() + "  倍大奖</font>"));

            } else {

                txv.setText(Html.fromHtml("<font color='#d8d8d8'>" + model.getSenderName() + "  送出了" + "</font>" + "<font color='#ffd800'>" + model.getGiftName() + " " + model.getGiftCount() + "  个" + "</font>"));
            }
        }
    }
}
