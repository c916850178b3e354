/*
 * Binds each blocked user in a RecyclerView: nickname, level badge bitmap, sex icon and
 * circle-cropped avatar, plus a button whose click passes that user's uid to the supplied
 * callback.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.calrovel.live.R;
import com.calrovel.live.funaction.AdapterCallBack;
import com.calrovel.live.model.BlackListModel;
import com.calrovel.live.utils.UserMemberLevel;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class BlackAdapter extends CommonAdapter<BlackListModel.ListBean> {

    private UserMemberLevel memberLevel;
    private AdapterCallBack callBack;

    public BlackAdapter(Context c, int layoutID, List<BlackListModel.ListBean> dates,AdapterCallBack callBack) {
        super(c, layoutID, dates);
        this.mContext = c;
        this.callBack = callBack;
        // One UserMemberLevel is built per adapter and reused for every row's level bitmap.
        memberLevel = new UserMemberLevel(c);
    }

    @Override
    protected void convert(ViewHolder holder, BlackListModel.ListBean model, int position) {

        holder.setText(R.id.nickname,model.getNickname());
        holder.setImageBitmap(R.id.iconLv, memberLevel.getLevelBitmap(model.getLevel()));

        // Only the value "2" selects the female icon; any other value shows the male icon, and
        // both branches set it so a recycled row never keeps the old one.
        if (model.getSex().equals("2")){

            holder.setImageDrawable(R.id.iconSex,ContextCompat.getDrawable(mContext,R.drawable.female));

        }else {
            holder.setImageDrawable(R.id.iconSex,ContextCompat.getDrawable(mContext,R.drawable.male));
        }
        String url = model.getAvatar();
        // Shows the default image while loading and on failure, crops to a circle, and first
        // displays a tenth-size thumbnail before the full image.
        Glide.with(holder.getView(R.id.headImg).getContext()).load(url)
                .placeholder(R.drawable.defult_crop)
                .error(R.drawable.defult_crop)
                .bitmapTransform(new Transformation[]{new CropCircleTransformation(holder.getView(R.id.headImg).getContext())})
                .thumbnail(0.1f)
                .into((ImageView)holder.getView(R.id.headImg));



        // A new listener is attached on each bind so the uid matches the row's current model; the
        // callback is checked for null only at click time.
        holder.setOnClickListener(R.id.btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BlackAdapter.this.callBack!=null) {
                   BlackAdapter.this.callBack.onResult(model.getUid());
                }
            }
        });
    }
}
