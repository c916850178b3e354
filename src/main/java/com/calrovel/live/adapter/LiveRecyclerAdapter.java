/*
 * Binds LiveModel rows for several list kinds, chosen by the listType string given at
 * construction. The switch sizes the cover to a third of the window width with a 10-radius corner
 * for "xx", and to half the width with radius 8, placeholders and an address label for "gz" and
 * "rm"; it does nothing for "tj" or any other value. After the switch, every type gets the host
 * avatar, nickname, title, formatted points and level bitmap. All types except "gz" also get the
 * family label and an avatar click that passes the host uid to the callback.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calrovel.live.R;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.AdapterCallBack;
import com.calrovel.live.model.LiveModel;
import com.calrovel.live.utils.ScreenUtils;
import com.calrovel.live.utils.UserMemberLevel;
import com.calrovel.live.utils.Utility;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class LiveRecyclerAdapter extends CommonAdapter<LiveModel> {
    private Context context;
    private AdapterCallBack callBack;
    /**
     * Fixed for the adapter's life and used as a switch key, so it must not be null; because it
     * never changes, a recycled holder only ever sees one list type's branches.
     */
    private String listType;
    private List<LiveModel> liveList;

    public LiveRecyclerAdapter(Context context, int layoutId, List<LiveModel> liveList, String listType, AdapterCallBack callBack) {
        super(context, layoutId, liveList);
        this.context = context;
        this.listType = listType;
        this.callBack = callBack;
        this.liveList = liveList;
    }

    @Override
    protected void convert(ViewHolder holder, final LiveModel model, int position) {
        // Cancels a pending cover load from the holder's previous row before a new one may start;
        // for "tj" and other types no new load follows.
        Glide.clear(holder.getView(R.id.live_cover));

        switch (listType) {
            case "xx":  //选秀
                ViewGroup.LayoutParams layoutParams5 = holder.getView(R.id.live_cover).getLayoutParams();
                // Square cover; for example, a 1080-pixel-wide window gives 360 by 360.
                layoutParams5.height = ScreenUtils.getWindowWidth(this.context) / 3;
                layoutParams5.width = ScreenUtils.getWindowWidth(this.context) / 3;
                holder.getView(R.id.live_cover).setLayoutParams(layoutParams5);
                Glide.with(holder.getView(R.id.live_cover).getContext())
                        .load(model.getCover())
                        .bitmapTransform(new RoundedCornersTransformation(holder.getView(R.id.live_cover).getContext(), 10, 0, RoundedCornersTransformation.CornerType.ALL))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into((ImageView) holder.getView(R.id.live_cover));

                /**
                 * 显示密码锁定图片
                 */
                if (model.getRoom_password() != null && model.getRoom_password().equals("1")) {  //有密码
                    // Only the exact string "1" reaches here; null or any other value hides the
                    // lock icon below, which also resets a recycled row.
                    holder.getView(R.id.iv_scret_img).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.iv_scret_img).setVisibility(View.GONE);
                }
                break;

            case "gz":  //关注
            case "rm":  //热门
                ViewGroup.LayoutParams layoutParams = holder.getView(R.id.live_cover).getLayoutParams();
                // Half-width square; for example, 540 by 540 on a 1080-pixel window.
                layoutParams.height = ScreenUtils.getWindowWidth(this.context) / 2;
                layoutParams.width = ScreenUtils.getWindowWidth(this.context) / 2;
                holder.getView(R.id.live_cover).setLayoutParams(layoutParams);
                Glide.with(holder.getView(R.id.live_cover).getContext())
                        .load(model.getCover()).dontAnimate()
                        .bitmapTransform(new RoundedCornersTransformation(holder.getView(R.id.live_cover).getContext(), 8, 0, RoundedCornersTransformation.CornerType.ALL))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.defult)
                        .error(R.drawable.defult)
                        .into((ImageView) holder.getView(R.id.live_cover));

                // Requires getLbs() and its address to be non-null; an empty address shows a fixed
                // fallback label instead.
                if (model.getLbs().getAddress().isEmpty()) {
                    holder.setText(R.id.strAddress, "未知");
                } else {
                    holder.setText(R.id.strAddress, model.getLbs().getAddress());
                }

                /**
                 * 显示密码锁定图片
                 */
                if (model.getRoom_password() != null && model.getRoom_password().equals("1")) {  //有密码
                    holder.getView(R.id.iv_scret_img).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.iv_scret_img).setVisibility(View.GONE);
                }
                break;

            case "tj": //推荐
            // "tj" falls through to default, so these rows skip cover sizing, cover loading and
            // the lock icon.
            default:
                break;
        }


        // For "gz" rows the family label is never touched by this method.
        if (!listType.equals("gz")) {
            String familyName = model.getFamily();
            // Null, empty and the literal 暂无家族 all hide the label; any other name is shown.
            if (familyName != null && !familyName.equals("") && !familyName.equals("暂无家族")) {
                holder.setVisible(R.id.textView3, true);
                holder.setText(R.id.textView3, familyName);
            } else {
                holder.setVisible(R.id.textView3, false);
            }
        }


        /**
         * 如果头像为默认头像,则显示默认头像
         */
        String faceUrl = model.getHost().getAvatar();
        // An empty avatar URL, or one containing the default avatar path, skips the load and shows
        // the default avatar image; the URL itself must not be null.
        if (!faceUrl.isEmpty() && !faceUrl.contains(AppConfig.defaultAvatarPath)) {
            Glide.clear(holder.getView(R.id.headImg));

            Glide.with(holder.getView(R.id.headImg).getContext())
                    .load(faceUrl)
                    .bitmapTransform(new CropCircleTransformation(holder.getView(R.id.headImg).getContext()))
                    .placeholder(R.drawable.defult_crop)
                    .error(R.drawable.defult_crop)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into((ImageView) holder.getView(R.id.headImg));
        } else {
            // The clear still runs here so that a pending network avatar from the previous row
            // cannot overwrite the default image.
            Glide.clear(holder.getView(R.id.headImg));
            ((ImageView) holder.getView(R.id.headImg)).setImageResource(R.drawable.defult_crop);
        }

        holder.setText(R.id.nickname, model.getHost().getUsername());
        holder.setText(R.id.content, model.getTitle());
        holder.setText(R.id.lookNum, Utility.formatNumber(model.getAccumulatePoints()));
        // A new UserMemberLevel is built on every bind to produce the level bitmap.
        holder.setImageBitmap(R.id.level, new UserMemberLevel(context).getLevelBitmap(model.getLevel()));

        // Only non-"gz" lists make the avatar clickable; the listener reads the host uid from this
        // row's model at tap time.
        if (!listType.equals("gz")) {
            holder.setOnClickListener(R.id.headImg, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callBack != null) {
                        callBack.onResult(model.getHost().getUid());
                    }
                }
            });
        }


    }
}
