/*
 * Binds ranking rows in one of two modes, chosen by the type string given to the constructor.
 * family rows show a family name and wealth value. Any other type shows a user with level icon,
 * nickname, charm value and avatar. In both modes the row's position sets its style: positions up
 * to 3 get a 64dp avatar, and for users a special header view, while later positions get 40dp and
 * the plain layout. Every branch sets its own visibility and size, so recycled holders can switch
 * between styles.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calrovel.live.R;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.model.RankingListModel;
import com.calrovel.live.utils.ScreenUtils;
import com.calrovel.live.utils.UserMemberLevel;
import com.calrovel.live.utils.Utility;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class RankingListAdapter extends CommonAdapter<RankingListModel> {

    /**
     * Built once from the context and used for level bitmaps and rank icons in every row.
     */
    private UserMemberLevel memberLevel;

    /**
     * Must be non-null, since convert calls equals on it for every row.
     */
    private String type;

    public RankingListAdapter(Context context, int layoutId, List<RankingListModel> datas,String type) {
        super(context, layoutId, datas);
        this.mContext = context;
        memberLevel = new UserMemberLevel(mContext);
        this.type = type;
    }

    @Override
    protected void convert(ViewHolder holder, RankingListModel rankingListModel, int position) {
        /**
         * 显示类型为用户
         */
        if (!type.equals("family")){
            /**
             * 公会排行不显示的信息隐藏
             */
            holder.setVisible(R.id.family_rank,false);
            /**
             * 显示排行榜要显示的信息
             */
            holder.setImageBitmap(R.id.icon_lv, memberLevel.getLevelBitmap(rankingListModel.getLevel()));
            holder.setText(R.id.nickname,rankingListModel.getNickname());
            // The same level, nickname and charm text also go into the special views, so whichever
            // set is visible is already filled.
            holder.setText(R.id.content,"魅力值:"+Utility.formatNumber(rankingListModel.getNumval()));

            holder.setImageBitmap(R.id.special_icon_lv, memberLevel.getLevelBitmap(rankingListModel.getLevel()));
            holder.setText(R.id.special_nickname,rankingListModel.getNickname());
            holder.setText(R.id.special_content,"魅力值:"+Utility.formatNumber(rankingListModel.getNumval()));

            String avatar = rankingListModel.getAvatar();
            // Avatar must be non-null; empty or default-path avatars skip loading and show the
            // default image.
            if (!avatar.isEmpty() && !avatar.contains(AppConfig.defaultAvatarPath)){
                //加载图片
                Glide.clear(holder.getView(R.id.headImg));
                // The old request on headImg is cleared just above, so a recycled row does not
                // receive the previous avatar. DiskCacheStrategy.ALL keeps both the original and
                // the cropped image on disk.
                Glide.with(holder.getView(R.id.headImg).getContext()).load(avatar)
                        .bitmapTransform(new CropCircleTransformation(holder.getView(R.id.headImg).getContext()))
                        .error(R.drawable.defult_crop)
                        .placeholder(R.drawable.defult_crop)
                        .thumbnail(0.1F)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into((ImageView) holder.getView(R.id.headImg));
                // The same avatar also fills headImgTop, which belongs to the special header view.
                Glide.with(holder.getView(R.id.headImgTop).getContext()).load(avatar)
                        .bitmapTransform(new CropCircleTransformation(holder.getView(R.id.headImgTop).getContext()))
                        .error(R.drawable.defult_crop)
                        .placeholder(R.drawable.defult_crop)
                        .thumbnail(0.1F)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into((ImageView) holder.getView(R.id.headImgTop));
            } else {
                // Both views drop pending loads before the default drawable is set, so a late
                // request cannot overwrite it.
                Glide.clear(holder.getView(R.id.headImg));
                Glide.clear(holder.getView(R.id.headImgTop));
                ((ImageView) holder.getView(R.id.headImg)).setImageResource(R.drawable.defult_crop);
                ((ImageView) holder.getView(R.id.headImgTop)).setImageResource(R.drawable.defult_crop);
            }
            holder.a(R.id.rankTop,memberLevel.getRankIcon(position));
            // The layout params are changed in place and set back on the view below, so the new
            // size is laid out.
            ViewGroup.LayoutParams params = holder.getView(R.id.headImg).getLayoutParams();
            /**
             * 显示特殊的视图
             */
            if (position > 3){
                holder.setVisible(R.id.special,false);
                holder.setVisible(R.id.splash,true);
                //将头像改为40dp
                params.height = params.width = ScreenUtils.dip2px(mContext,40);
            }else {
                holder.setVisible(R.id.special,true);
                holder.setVisible(R.id.splash,false);
                //将头像改为64dp
                params.height = params.width = ScreenUtils.dip2px(mContext,64);
                // Only positions 1 to 3 set a rank background.
                if (position == 1){
                    holder.setImageDrawable(R.id.special_rank_bg, ContextCompat.getDrawable(mContext,R.drawable.rank_gold));
                }
                if (position == 2){
                    holder.setImageDrawable(R.id.special_rank_bg, ContextCompat.getDrawable(mContext,R.drawable.rank_silver));
                }
                if (position == 3){
                    holder.setImageDrawable(R.id.special_rank_bg, ContextCompat.getDrawable(mContext,R.drawable.rank_copper));
                }
            }
            holder.getView(R.id.headImg).setLayoutParams(params);
            // The position is shown as given, without adding one.
            holder.setText(R.id.strRankTop,String.valueOf(position));
        }else {
            /**
             * 父类型为公会
             */
            holder.a(R.id.rankTop,memberLevel.getRankIcon(position));
            // Family rows always hide the user header view and show the family block instead.
            holder.setVisible(R.id.special,false);
            holder.setVisible(R.id.family_rank,true);
            holder.setText(R.id.family_rank_name,rankingListModel.getFamilyname());
            holder.setText(R.id.family_rank_coin,"财富值:"+Utility.formatNumber(rankingListModel.getNumval()));
            ViewGroup.LayoutParams params = holder.getView(R.id.headImg).getLayoutParams();
            /**
             * 显示特殊的视图
             */
            if (position > 3){
                holder.setTextColor(R.id.family_rank_name, Color.parseColor("#000000"));
                //将头像改为40dp
                params.height = params.width = ScreenUtils.dip2px(mContext,40);
            }else {
                holder.setTextColor(R.id.family_rank_name,Color.parseColor("#ff2818"));
                //将头像改为64dp
                params.height = params.width = ScreenUtils.dip2px(mContext,64);
            }
            holder.getView(R.id.headImg).setLayoutParams(params);
            holder.setText(R.id.strRankTop,String.valueOf(position));
        }
    }
}
