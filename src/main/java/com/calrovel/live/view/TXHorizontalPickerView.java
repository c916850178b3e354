/*
 * Horizontal scrolling picker that fills its single child ViewGroup with one view per adapter
 * item. `setAdapter` moves the data-set observer to the new adapter and rebuilds the row. Later
 * change notifications rebuild it again, invalidation empties it, and `setClicked` simulates a tap
 * on the item at an index.
 */
package com.calrovel.live.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

public class TXHorizontalPickerView extends HorizontalScrollView {
    private Adapter adapter;
    private DataSetObserver dataSetObserver;

    public TXHorizontalPickerView(Context context) {
        super(context);
        initObserver();
    }

    public TXHorizontalPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initObserver();
    }

    public TXHorizontalPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initObserver();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        // Registered before the first refresh so later notifications reach this view. The previous
        // adapter was unregistered above, so it no longer triggers refreshes.
        adapter.registerDataSetObserver(dataSetObserver);

        refreshViews();
    }

    private void refreshViews() {
        // Requires a ViewGroup as child 0 of the scroll view. Items are rebuilt from scratch with
        // a null convertView, so no view is reused.
        ViewGroup viewGroup = (ViewGroup) getChildAt(0);
        viewGroup.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, viewGroup);
            viewGroup.addView(view);
        }
    }

    void initObserver() {
        dataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                refreshViews();
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
                ViewGroup viewGroup = (ViewGroup) getChildAt(0);
                viewGroup.removeAllViews();
            }
        };
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setClicked(int index) {
        ViewGroup viewGroup = (ViewGroup) getChildAt(0);
        // The index must fall within the views added by `refreshViews`, that is 0 to count - 1.
        viewGroup.getChildAt(index).performClick();
    }
}
