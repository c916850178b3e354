/*
 * Small working replacement for the XRecyclerView library (com.jcodecraeer.xrecyclerview): a
 * RecyclerView with header views, a footer view, pull-to-refresh and load-more.
 *
 * The app's adapter is wrapped: position 0 is the refresh header (no height unless pulled or
 * refreshing), then the header views, then the app's items, then the footer view, then the
 * load-more row (when load-more is enabled). Items are bound with their own index in the app's
 * list, while a holder's adapter position (what item clicks report) counts the rows above the
 * items, as the app's click handlers expect ("position - 1" with no header view, "position - 2"
 * with one).
 *
 * Pulling the list down from its top past the header's height and letting go starts a refresh
 * (LoadingListener.onRefresh) until refreshComplete(); when a list longer than the screen is
 * scrolled to its end, a load starts (LoadingListener.onLoadMore) until loadMoreComplete(). The
 * short name b(View), which sets the footer view, is the one the app calls.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

public class XRecyclerView extends RecyclerView {

    private static final int TYPE_REFRESH_HEADER = 10000;
    private static final int TYPE_FOOT_VIEW = 10001;
    private static final int TYPE_LOADING_MORE = 10002;
    private static final int TYPE_HEADER_FIRST = 10003;
    /** A pull moves the refresh header by this fraction of the finger's travel. */
    private static final float DRAG_RATE = 2f;

    private final ArrayList<View> mHeaderViews = new ArrayList<View>();
    private View mFootView;
    private final FrameLayout mRefreshHeader;
    private final int mRefreshHeaderHeight;
    private final FrameLayout mLoadingMoreRow;
    private final ProgressBar mLoadingMoreProgress;

    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean isRefreshing;
    private boolean isLoadingData;
    private float mLastY = -1;

    private LoadingListener mLoadingListener;
    private Adapter mAdapter;
    private WrapAdapter mWrapAdapter;
    private final AdapterDataObserver mDataObserver = new DataObserver();

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        mRefreshHeaderHeight = (int) (50 * density);

        // The refresh header is only a centred spinner whose height the pull sets, while the
        // library's header also shows an arrow and status text.
        mRefreshHeader = new FrameLayout(context);
        mRefreshHeader.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        ProgressBar refreshProgress = new ProgressBar(context);
        mRefreshHeader.addView(refreshProgress, new FrameLayout.LayoutParams((int) (30 * density), (int) (30 * density), Gravity.CENTER));

        // The load-more row shows only a spinner, and only while a load runs, while the library's
        // footer also shows status text.
        mLoadingMoreRow = new FrameLayout(context);
        mLoadingMoreRow.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mLoadingMoreProgress = new ProgressBar(context);
        mLoadingMoreProgress.setVisibility(View.GONE);
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams((int) (30 * density), (int) (30 * density), Gravity.CENTER);
        progressParams.topMargin = progressParams.bottomMargin = (int) (10 * density);
        mLoadingMoreRow.addView(mLoadingMoreProgress, progressParams);
    }

    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    /** Puts a view below the items (above the load-more row), shown whether or not load-more is enabled. */
    public void b(View view) {
        mFootView = view;
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        if (loadingMoreEnabled == enabled) {
            return;
        }
        loadingMoreEnabled = enabled;
        if (!enabled) {
            loadMoreComplete();
        }
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    /** Ends a refresh: the refresh header folds away and pulling may start another. */
    public void refreshComplete() {
        isRefreshing = false;
        // The header drops to no height at once, while the library's header first shows a done
        // state and then slides back.
        setRefreshHeaderHeight(0);
    }

    /** Ends a load: the load-more row hides and reaching the end may start another. */
    public void loadMoreComplete() {
        isLoadingData = false;
        mLoadingMoreProgress.setVisibility(View.GONE);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (adapter == null) {
            mWrapAdapter = null;
            super.setAdapter(null);
            return;
        }
        mWrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
        adapter.registerAdapterDataObserver(mDataObserver);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (canPull()) {
                    int height = Math.max(0, getRefreshHeaderHeight() + (int) (deltaY / DRAG_RATE));
                    if (height > 0 || getRefreshHeaderHeight() > 0) {
                        setRefreshHeaderHeight(height);
                        return false;
                    }
                }
                break;
            default:
                mLastY = -1;
                if (canPull()) {
                    if (getRefreshHeaderHeight() >= mRefreshHeaderHeight) {
                        isRefreshing = true;
                        setRefreshHeaderHeight(mRefreshHeaderHeight);
                        if (mLoadingListener != null) {
                            mLoadingListener.onRefresh();
                        }
                    } else {
                        setRefreshHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** A pull can move the refresh header when refreshing is allowed, idle, and the list shows its top. */
    private boolean canPull() {
        return pullRefreshEnabled && !isRefreshing && mWrapAdapter != null && mRefreshHeader.getParent() != null;
    }

    private int getRefreshHeaderHeight() {
        ViewGroup.LayoutParams params = mRefreshHeader.getLayoutParams();
        return params == null ? 0 : params.height;
    }

    private void setRefreshHeaderHeight(int height) {
        ViewGroup.LayoutParams params = mRefreshHeader.getLayoutParams();
        params.height = height;
        mRefreshHeader.setLayoutParams(params);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            checkLoadMore();
        }
    }

    /** A layout also reports (0, 0) here; it is no scroll and starts no load. */
    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dx != 0 || dy != 0) {
            checkLoadMore();
        }
    }

    /**
     * Starts a load when load-more is enabled, nothing is loading or refreshing, the list is longer
     * than what it shows, and its last item is shown.
     */
    private void checkLoadMore() {
        if (mLoadingListener == null || mWrapAdapter == null || !loadingMoreEnabled || isLoadingData || isRefreshing) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null || layoutManager.getChildCount() == 0) {
            return;
        }
        // Only LinearLayoutManager and its subclasses, such as GridLayoutManager, can start a load
        // in this stub, while the library also reads the last visible position of a
        // StaggeredGridLayoutManager.
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        int lastItem = mWrapAdapter.itemOffset() + mAdapter.getItemCount() - 1;
        if (lastVisible >= lastItem && mWrapAdapter.getItemCount() > layoutManager.getChildCount()) {
            isLoadingData = true;
            mLoadingMoreProgress.setVisibility(View.VISIBLE);
            mLoadingListener.onLoadMore();
        }
    }

    /** Told when the list is pulled to refresh and when it reaches its end. */
    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /** Passes the app's adapter's changes on to the wrapping adapter, shifted past the rows above the items. */
    private class DataObserver extends AdapterDataObserver {
        @Override
        public void onChanged() {
            if (mWrapAdapter != null) {
                mWrapAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            if (mWrapAdapter != null) {
                mWrapAdapter.notifyItemRangeChanged(positionStart + mWrapAdapter.itemOffset(), itemCount);
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            if (mWrapAdapter != null) {
                mWrapAdapter.notifyItemRangeChanged(positionStart + mWrapAdapter.itemOffset(), itemCount, payload);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (mWrapAdapter != null) {
                mWrapAdapter.notifyItemRangeInserted(positionStart + mWrapAdapter.itemOffset(), itemCount);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (mWrapAdapter != null) {
                mWrapAdapter.notifyItemRangeRemoved(positionStart + mWrapAdapter.itemOffset(), itemCount);
            }
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            if (mWrapAdapter != null) {
                int offset = mWrapAdapter.itemOffset();
                mWrapAdapter.notifyItemMoved(fromPosition + offset, toPosition + offset);
            }
        }
    }

    private static class SimpleViewHolder extends ViewHolder {
        SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** The app's adapter with the refresh header and header views above it and the footer rows below. */
    private class WrapAdapter extends Adapter<ViewHolder> {

        private final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
        }

        /** Rows above the first item: the refresh header and the header views. */
        int itemOffset() {
            return mHeaderViews.size() + 1;
        }

        private int footViewPosition() {
            return mFootView == null ? -1 : itemOffset() + adapter.getItemCount();
        }

        private int loadingMorePosition() {
            return loadingMoreEnabled ? getItemCount() - 1 : -1;
        }

        /** Whether the row at this position is one of the wrapper's own rather than an item. */
        boolean isOwnRow(int position) {
            return position < itemOffset() || position >= itemOffset() + adapter.getItemCount();
        }

        @Override
        public int getItemCount() {
            return itemOffset() + adapter.getItemCount() + (mFootView != null ? 1 : 0) + (loadingMoreEnabled ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position < itemOffset()) {
                return TYPE_HEADER_FIRST + position - 1;
            }
            if (position == footViewPosition()) {
                return TYPE_FOOT_VIEW;
            }
            if (position == loadingMorePosition()) {
                return TYPE_LOADING_MORE;
            }
            return adapter.getItemViewType(position - itemOffset());
        }

        @Override
        public long getItemId(int position) {
            if (isOwnRow(position)) {
                return NO_ID;
            }
            return adapter.getItemId(position - itemOffset());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return new SimpleViewHolder(mRefreshHeader);
            }
            if (viewType == TYPE_FOOT_VIEW) {
                return new SimpleViewHolder(mFootView);
            }
            if (viewType == TYPE_LOADING_MORE) {
                return new SimpleViewHolder(mLoadingMoreRow);
            }
            if (viewType >= TYPE_HEADER_FIRST && viewType < TYPE_HEADER_FIRST + mHeaderViews.size()) {
                return new SimpleViewHolder(mHeaderViews.get(viewType - TYPE_HEADER_FIRST));
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (!isOwnRow(position)) {
                adapter.onBindViewHolder(holder, position - itemOffset());
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (!isOwnRow(position)) {
                adapter.onBindViewHolder(holder, position - itemOffset(), payloads);
            }
        }

        /** In a grid the wrapper's own rows take the whole width. */
        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridManager = (GridLayoutManager) manager;
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return isOwnRow(position) ? gridManager.getSpanCount() : 1;
                    }
                });
            }
        }
    }
}
