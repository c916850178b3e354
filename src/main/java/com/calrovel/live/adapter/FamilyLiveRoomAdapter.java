/*
 * Shows live room covers in a RecyclerView and marks one of them as selected by toggling an
 * overlay image on each row. Selection works in one of two modes. In the first, each row's room id
 * is matched against the id given at construction. In the second, the row position is matched
 * against a position set later through setSelection. The adapter only stores that state, so the
 * caller has to refresh the list after setSelection for the mark to move.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calrovel.live.R;
import com.calrovel.live.model.LiveModel;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class FamilyLiveRoomAdapter extends CommonAdapter<LiveModel> {

    /**
     * Compared with every row's rid in id mode, so it must be non-null while that mode is active.
     */
    private String roomId;

    private int selectedPosition;//选中的位置
    /**
     * false selects by roomId, true by selectedPosition. selectedPosition starts at 0, so
     * switching to position mode through the constructor marks the first row until setSelection is
     * called.
     */
    private boolean selectByPosition;

    public FamilyLiveRoomAdapter(Context context, int layoutId, List<LiveModel> datas, String reId, boolean selecty) {
        super(context, layoutId, datas);
        roomId = reId;
        selectByPosition = selecty;
    }

    @Override
    protected void convert(final ViewHolder holder, LiveModel model, final int position) {

        // The cover gets rounded corners with radius 30 and margin 0. The defult drawable shows
        // while loading and when the load fails.
        Glide.with(holder.getView(R.id.iv_family_liver_img).getContext())
                .load(model.getCover())
                .error(R.drawable.defult)
                .placeholder(R.drawable.defult)
                .bitmapTransform(new RoundedCornersTransformation(holder.getView(R.id.iv_family_liver_img).getContext(), 30, 0, RoundedCornersTransformation.CornerType.ALL))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into((ImageView) holder.getView(R.id.iv_family_liver_img));

        // Both branches set visibility explicitly, because recycled rows keep whatever the
        // previous bind left.
        if (!selectByPosition) {
            if (roomId.equals(model.getRid())) {
                holder.setVisible(R.id.iv_family_shape, true);
            } else {
                holder.setVisible(R.id.iv_family_shape, false);
            }
        } else {
            if (selectedPosition == position) {
                holder.setVisible(R.id.iv_family_shape, true);
            } else {
                holder.setVisible(R.id.iv_family_shape, false);
            }
        }
    }

    /**
     * Replaces both the position and the mode in one call, and nothing is redrawn here.
     */
    public void setSelection(int position, boolean no) {
        selectedPosition = position;
        selectByPosition = no;
    }
}
