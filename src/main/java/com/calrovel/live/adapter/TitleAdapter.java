/*
 * Binds VIP entries into RecyclerView rows, each with a level bitmap and level name taken from
 * UserMemberLevel. Each row has two buttons. The rule button opens the noble dialog with both
 * flags false. The recharge button opens a DialogTipsRecharge built on the Activity passed to the
 * constructor.
 */
package com.calrovel.live.adapter;

import android.app.Activity;
import android.view.View;

import com.calrovel.live.R;
import com.calrovel.live.model.ViphonorModel;
import com.calrovel.live.utils.UserMemberLevel;
import com.calrovel.live.view.DialogTipsRecharge;
import com.calrovel.live.view.DialogchangHeadImage;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class TitleAdapter extends CommonAdapter<ViphonorModel.ViphonorBean.VipBean> {
    /**
     * Kept as an Activity because DialogTipsRecharge is constructed from it, while the rule dialog
     * uses the base adapter's mContext.
     */
    private Activity activity;
    private UserMemberLevel memberLevel;

    public TitleAdapter(Activity context, int layoutId, List<ViphonorModel.ViphonorBean.VipBean> list) {
        super(context, layoutId, list);
        this.activity = context;
        this.memberLevel = new UserMemberLevel(context);
    }

    @Override
    protected void convert(final ViewHolder holder, ViphonorModel.ViphonorBean.VipBean o, int position) {
        holder.setImageBitmap(R.id.vip_title, memberLevel.getVipLevelBitmap(o.getLevel()));
        holder.setText(R.id.vipTitle, memberLevel.getVipLevelName(o.getLevel()));
        holder.setOnClickListener(R.id.btnRule, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogchangHeadImage w = new DialogchangHeadImage();
                // Both flags are false here; TitleAdapter2 passes true as the first flag for honor
                // rows.
                w.showNobleDialog(mContext, false, false);
            }
        });
        holder.setOnClickListener(R.id.btnRecharge, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new recharge dialog is created on every tap, so repeated taps each show their
                // own instance.
                DialogTipsRecharge recharge = new DialogTipsRecharge(activity);
                recharge.show();
            }
        });
    }

}
