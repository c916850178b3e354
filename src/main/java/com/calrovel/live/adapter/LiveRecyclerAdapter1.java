/*
 * Binds LiveModel rows in a single fixed layout. Each row gets a square rounded cover a third of
 * the window wide, a lock icon for password rooms, an optional family label, the host avatar with
 * a default fallback, nickname, title, formatted points and level. An avatar tap hands the host
 * uid to the callback. Unlike LiveRecyclerAdapter it has no list-type switch, so every row gets
 * all of these.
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

public class LiveRecyclerAdapter1 extends CommonAdapter<LiveModel> {
    private Context context;
    /**
     * May be null, in which case avatar taps do nothing.
     */
    private AdapterCallBack callBack;

    public LiveRecyclerAdapter1(Context context, int layoutId, List<LiveModel> liveList, AdapterCallBack callBack) {
        super(context, layoutId, liveList);
        this.context = context;
        this.callBack = callBack;
    }

    @Override
    protected void convert(ViewHolder holder, final LiveModel model, int position) {
        // Cancels the recycled cover view's pending load before the resize and the new load.
        Glide.clear(holder.getView(R.id.live_cover));
        ViewGroup.LayoutParams layoutParams = holder.getView(R.id.live_cover).getLayoutParams();
        // For example, a 720-pixel-wide window yields a 240 by 240 cover.
        layoutParams.height = ScreenUtils.getWindowWidth(this.context) / 3;
        layoutParams.width = ScreenUtils.getWindowWidth(this.context) / 3;
        holder.getView(R.id.live_cover).setLayoutParams(layoutParams);
        Glide.with(holder.getView(R.id.live_cover).getContext())
                .load(model.getCover())
                .bitmapTransform(new RoundedCornersTransformation(holder.getView(R.id.live_cover).getContext(),8,0, RoundedCornersTransformation.CornerType.ALL))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into((ImageView) holder.getView(R.id.live_cover));

        /**
         * 显示密码锁定图片
         */
        if (model.getRoom_password() != null && model.getRoom_password().equals("1")) {  //有密码
            // Shown only when the password field equals "1"; null or any other value hides it,
            // resetting a recycled row.
            holder.getView(R.id.iv_scret_img).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.iv_scret_img).setVisibility(View.GONE);
        }


        String fm = model.getFamily();
        // Null, empty or the literal 暂无家族 hide the label.
        if (fm != null && !fm.equals("") && !fm.equals("暂无家族")) {
            holder.setVisible(R.id.textView3, true);
            holder.setText(R.id.textView3, fm);
        } else {
            holder.setVisible(R.id.textView3, false);
        }


        /**
         * 如果头像为默认头像,则显示默认头像
         */
        String faceUrl = model.getHost().getAvatar();
        // An empty or default avatar shows the local default image.
        Glide.clear(holder.getView(R.id.headImg));
        // Both branches rely on the clear above, so a late network result from the previous row
        // cannot replace the default image.
        if (!faceUrl.isEmpty() && !faceUrl.contains(AppConfig.defaultAvatarPath)) {

            Glide.with(holder.getView(R.id.headImg).getContext())
                    .load(faceUrl)
                    .bitmapTransform(new CropCircleTransformation(holder.getView(R.id.headImg).getContext()))
                    .placeholder(R.drawable.defult_crop)
                    .error(R.drawable.defult_crop)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into((ImageView) holder.getView(R.id.headImg));
        } else {
            ((ImageView) holder.getView(R.id.headImg)).setImageResource(R.drawable.defult_crop);
        }

        // Host must be non-null; it also supplies the uid used by the click below.
        holder.setText(R.id.nickname, model.getHost().getUsername());
        holder.setText(R.id.content, model.getTitle());
        holder.setText(R.id.lookNum, Utility.formatNumber(model.getAccumulatePoints()));
        // A new UserMemberLevel is created on each bind to turn the level into a bitmap.
        holder.setImageBitmap(R.id.level, new UserMemberLevel(context).getLevelBitmap(model.getLevel()));

        // The listener is set on every bind, replacing the one left from the holder's previous
        // row.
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
