/*
 * Small working replacement for the zhy base-adapter library's CommonAdapter: a RecyclerView
 * adapter over a List and one item layout. Each item is inflated from the layout and bound
 * through convert(holder, item, position); the app's adapters override either convert or its
 * short name a, so convert by default calls a. The context is kept as mContext, and also as a,
 * the name some adapters read it by.
 */
package com.zhy.adapter.recyclerview;

import android.content.Context;

import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {

    protected int mLayoutId;
    protected Context a;

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        super(context, datas);
        mLayoutId = layoutId;
        a = context;
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return mLayoutId;
    }

    @Override
    protected void convert(ViewHolder holder, T t, int position) {
        a(holder, t, position);
    }

    /** Same as convert(ViewHolder, T, int). */
    protected void a(ViewHolder holder, T t, int position) {
    }
}
