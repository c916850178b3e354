/*
 * Binds each ranked family member: circle-cropped avatar, nickname, a formatted wealth value and a
 * role icon.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calrovel.live.R;
import com.calrovel.live.model.RankingListModel;
import com.calrovel.live.utils.Utility;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class FamilyAnchorListAdapter extends CommonAdapter<RankingListModel> {

    public FamilyAnchorListAdapter(Context context, int layoutRes, List<RankingListModel> datas) {
        super(context, layoutRes, datas);
    }


    @Override
    protected void convert(ViewHolder holder, RankingListModel model, int position) {

        String url = model.getAvatar();
        // The avatar uses the default image while loading and on error, shows a tenth-size
        // thumbnail first, and caches fully on disk.
        Glide.with(holder.getView(R.id.iv_family_anchor_img).getContext()).load(url)
                .bitmapTransform(new Transformation[]{new CropCircleTransformation(holder.getView(R.id.iv_family_anchor_img).getContext())})
                .error(R.drawable.defult_crop)
                .placeholder(R.drawable.defult_crop)
                .thumbnail(0.1f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into((ImageView) holder.getView(R.id.iv_family_anchor_img));
        holder.setText(R.id.tv_family_anchor_name,model.getNickname());
        // The prefix reads "wealth value:"; Utility.formatNumber shapes the raw number before
        // display.
        holder.setText(R.id.tv_family_anchor_coin,"财富值:"+ Utility.formatNumber(model.getNumval()));

        // Only adapter position 1 gets the family host icon; every other position, including 0,
        // gets the member icon, and both branches set it so a recycled row never keeps the wrong
        // one.
        if (position ==1){
            holder.a(R.id.iv_family_list_icon,R.drawable.family_host);
        }else {
            holder.a(R.id.iv_family_list_icon,R.drawable.family_member);

        }
    }
}
