/*
 * Binds member rows in a RecyclerView. Each row gets a circular avatar, a crown frame over it
 * chosen by getOnTop, and one badge slot. Every ImageView is cleared in Glide before loading so a
 * recycled row does not receive an earlier row's pending image. The badge slot is first set from
 * vip_level through UserMemberLevel, then overwritten in turn by the new agent, family and manager
 * marks. When several flags hold, the last matching one is the image left.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calrovel.live.R;
import com.calrovel.live.model.MamberModel;
import com.calrovel.live.utils.UserMemberLevel;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class GridViewAdapter1 extends CommonAdapter<MamberModel> {

    /**
     * Created once with the adapter's context and reused for every row.
     */
    private UserMemberLevel memberLevel;

    public GridViewAdapter1(Context context, int layoutId, List<MamberModel> datas) {
        super(context, layoutId, datas);
        memberLevel = new UserMemberLevel(context);
    }

    @Override
    protected void convert(final ViewHolder holder, final MamberModel model, final int position) {

        // Cancels any load still pending for this recycled view before the new avatar load starts.
        Glide.clear(holder.getView(R.id.headImg));

        Glide.with(holder.getView(R.id.headImg).getContext()).load(model.getAvatar())
                .placeholder(R.drawable.defult_crop)
                .error(R.drawable.defult_crop)
                .bitmapTransform(new CropCircleTransformation(mContext)).thumbnail(0.1f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into((ImageView) holder.getView(R.id.headImg));

        // Values 1, 2 and 3 select the gold, silver and copper frames. Any other value hides the
        // frame view, so a recycled row does not keep an earlier frame.
        if (model.getOnTop() == 1) { //  1：金冠  // 2：银冠  //3：铜冠

            holder.setVisible(R.id.headImage1, true);

            Glide.clear(holder.getView(R.id.headImage1));

            Glide.with(holder.getView(R.id.headImage1).getContext()).load(Integer.valueOf(R.drawable.icon_gold_frame))
                    .into((ImageView) holder.getView(R.id.headImage1));

        } else if (model.getOnTop() == 2) {

            holder.setVisible(R.id.headImage1, true);

            Glide.clear(holder.getView(R.id.headImage1));

            Glide.with(holder.getView(R.id.headImage1).getContext()).load(Integer.valueOf(R.drawable.icon_silver_frame))
                    .into((ImageView) holder.getView(R.id.headImage1));

        } else if (model.getOnTop() == 3) {

            holder.setVisible(R.id.headImage1, true);

            Glide.clear(holder.getView(R.id.headImage1));

            Glide.with(holder.getView(R.id.headImage1).getContext()).load(Integer.valueOf(R.drawable.icon_copper_frame))
                    .into((ImageView) holder.getView(R.id.headImage1));

        } else {

            holder.setVisible(R.id.headImage1, false);
        }

        // The branches below never hide iconVip; they only make it visible and swap its image.
        memberLevel.setVipLevelIcon((ImageView) holder.getView(R.id.iconVip), model.getVip_level());

        if (model.isNewAgent()) {

            holder.setVisible(R.id.iconVip, true);

            Glide.clear(holder.getView(R.id.iconVip));

            Glide.with(holder.getView(R.id.iconVip).getContext())
                    .load(Integer.valueOf(R.drawable.icon_new_agent))
                    .into((ImageView) holder.getView(R.id.iconVip));
        }

        if (model.getMy_agent()) {

            holder.setVisible(R.id.iconVip, true);

            Glide.clear(holder.getView(R.id.iconVip));

            Glide.with(holder.getView(R.id.iconVip).getContext())
                    .load(Integer.valueOf(R.drawable.icon_family_mark))
                    .into((ImageView) holder.getView(R.id.iconVip));
        }

        // Checked after the family mark, so a member who is both sees the manager mark.
        if (model.isIsmanager()) {

            holder.setVisible(R.id.iconVip, true);

            Glide.clear(holder.getView(R.id.iconVip));

            Glide.with(holder.getView(R.id.iconVip).getContext())
                    .load(Integer.valueOf(R.drawable.icon_official_mark))
                    .into((ImageView) holder.getView(R.id.iconVip));
        }
    }
}
