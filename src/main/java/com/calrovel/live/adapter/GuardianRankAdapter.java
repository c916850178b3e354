/*
 * Binds each GuardianModel row of a rank list: level icon, nickname, formatted amount, a
 * circle-cropped avatar loaded with Glide, and rank decorations chosen by row position. Rows with
 * position above 3 get a smaller avatar and a hidden background frame; rows 0 to 3 get the larger
 * size and a visible frame.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calrovel.live.R;
import com.calrovel.live.model.GuardianModel;
import com.calrovel.live.utils.ScreenUtils;
import com.calrovel.live.utils.UserMemberLevel;
import com.calrovel.live.utils.Utility;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class GuardianRankAdapter extends CommonAdapter<GuardianModel> {
    /**
     * Built once in the constructor and reused for every row's level and rank images.
     */
    private UserMemberLevel memberLevel;

    public GuardianRankAdapter(Context context, int layoutId, List<GuardianModel> datas) {
        super(context, layoutId, datas);
        this.mContext = context;
        memberLevel = new UserMemberLevel(mContext);
    }

    @Override
    protected void convert(ViewHolder holder, GuardianModel model, int postion) {
        holder.setImageBitmap(R.id.icon_lv, memberLevel.getLevelBitmap(model.getLevel()));
        holder.setText(R.id.nickname, model.getNickname());
        holder.setText(R.id.content, "贡献:" + Utility.formatNumber(model.getAmount()));
        String faceUrl = model.getAvatar();

        // Cancels any load still pending on this recycled avatar view, so an earlier row's image
        // cannot land here.
        Glide.clear(holder.getView(R.id.headImg));

        Glide.with(holder.getView(R.id.headImg).getContext())
                .load(faceUrl)
                .bitmapTransform(new CropCircleTransformation(holder.getView(R.id.headImg).getContext()))
                .error(R.drawable.defult_crop)
                .placeholder(R.drawable.defult_crop)
                .thumbnail(0.1f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into((ImageView) holder.getView(R.id.headImg));

        holder.a(R.id.rankTop, memberLevel.getRankIcon(postion));


        ViewGroup.LayoutParams layoutParams = holder.getView(R.id.headImg).getLayoutParams();
        // Both branches set size and visibility because the holder is recycled; for example,
        // position 4 takes the 40 branch and hides headImgbg, while position 3 takes the 64 branch
        // and shows it.
        if (postion > 3) {
            layoutParams.width = ScreenUtils.dip2px(mContext, 40);
            layoutParams.height = ScreenUtils.dip2px(mContext, 40);
            holder.setVisible(R.id.headImgbg, false);
        } else {
            layoutParams.width = ScreenUtils.dip2px(mContext, 64);
            layoutParams.height = ScreenUtils.dip2px(mContext, 64);
            holder.setVisible(R.id.headImgbg, true);
        }
        holder.a(R.id.headImgbg, memberLevel.getRankBackground(postion));
        holder.getView(R.id.headImg).setLayoutParams(layoutParams);
        // Shows the raw adapter position as the rank text.
        holder.setText(R.id.strRankTop, String.valueOf(postion));
    }
}
