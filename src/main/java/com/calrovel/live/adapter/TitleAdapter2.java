/*
 * Binds honor entries into RecyclerView rows with the level name and bitmap from UserMemberLevel.
 * Each row also shows two lines formatted from the base and ongoing recharge amounts. The rule
 * button opens the noble dialog with its first flag true. The second flag is true only for the row
 * at adapter position 7.
 */
package com.calrovel.live.adapter;

import android.app.Activity;
import android.view.View;

import com.calrovel.live.R;
import com.calrovel.live.model.ViphonorModel;
import com.calrovel.live.utils.UserMemberLevel;
import com.calrovel.live.view.DialogchangHeadImage;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class TitleAdapter2 extends CommonAdapter<ViphonorModel.ViphonorBean.HonorBean> {
    private UserMemberLevel memberLevel;
    public TitleAdapter2(Activity context, int layoutId, List<ViphonorModel.ViphonorBean.HonorBean> list) {
        super(context, layoutId, list);
        this.memberLevel= new UserMemberLevel(context);
    }

    @Override
    protected void convert(final ViewHolder holder, final ViphonorModel.ViphonorBean.HonorBean honor, final int position) {
        holder.setText(R.id.vipTitle, memberLevel.getVipLevelName(honor.getLevel()));
        holder.setImageBitmap(R.id.vip_title, memberLevel.getVipLevelBitmap(honor.getLevel()));
        // base_recharge and more_recharge are inserted into their string resources with
        // String.format, so each resource must have a placeholder that fits the getter's value
        // type.
        holder.setText(R.id.strTips, String.format(mContext.getString(R.string.title_recharge_rmb),honor.getBase_recharge()));
        holder.setText(R.id.strTips2, String.format(mContext.getString(R.string.title_maintain),honor.getMore_recharge()));
        holder.setOnClickListener(R.id.btnRule, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //爵位规则
                if (position==7){
                    DialogchangHeadImage w = new DialogchangHeadImage();
                    w.showNobleDialog(mContext, true, true);
                }else {
                    DialogchangHeadImage w = new DialogchangHeadImage();
                    w.showNobleDialog(mContext, true, false);
                }
            }
        });
    }
}
