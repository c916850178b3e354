/*
 * Small working replacement for the zhy base-adapter library's CommonAdapter: a RecyclerView
 * adapter over a List and one item layout. Each item is inflated from the layout and bound
 * through convert(holder, item, position).
 */
package com.zhy.adapter.recyclerview;

import android.content.Context;

import java.util.List;

public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {

    protected int mLayoutId;

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        super(context, datas);
        mLayoutId = layoutId;
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return mLayoutId;
    }
}
