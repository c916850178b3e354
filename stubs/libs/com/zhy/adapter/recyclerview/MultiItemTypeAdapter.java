/*
 * Small working replacement for the zhy base-adapter library's MultiItemTypeAdapter: the
 * RecyclerView.Adapter over a List that CommonAdapter builds on. It inflates each item's layout
 * into a ViewHolder, binds items through convert(), and reports clicks and long clicks on an item
 * to an OnItemClickListener with the holder's adapter position (inside an XRecyclerView that
 * position counts the list's header rows).
 */
package com.zhy.adapter.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public abstract class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected Context mContext;
    protected List<T> mDatas;
    protected OnItemClickListener mOnItemClickListener;

    public MultiItemTypeAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas = datas;
    }

    /** The layout inflated for an item of the given view type. */
    protected abstract int getItemLayoutId(int viewType);

    /**
     * Fills the holder's views for one item; position is the holder's adapter position, as in the
     * library (inside an XRecyclerView it counts the list's header rows, so the first item is 1).
     */
    protected abstract void convert(ViewHolder holder, T t, int position);

    /**
     * Here viewType stays 0 unless a subclass overrides getItemViewType; the library picks the
     * type and layout from item delegates registered with addItemViewDelegate, and this stub has
     * none.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = ViewHolder.createViewHolder(mContext, parent, getItemLayoutId(viewType));
        setListener(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        convert(holder, mDatas.get(position), holder.getAdapterPosition());
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    private void setListener(final ViewHolder holder) {
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, holder, holder.getAdapterPosition());
                }
            }
        });
        holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemClickListener != null) {
                    return mOnItemClickListener.onItemLongClick(v, holder, holder.getAdapterPosition());
                }
                return false;
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /** Told of clicks on an item. */
    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        /** Returns whether the long click was consumed. */
        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }
}
