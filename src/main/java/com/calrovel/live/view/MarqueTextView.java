/*
 * A TextView whose one change is how it reports focus. Its three constructors pass straight to
 * AppCompatTextView, and scrolling still needs marquee ellipsizing set on the view.
 */
package com.calrovel.live.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class MarqueTextView extends AppCompatTextView {

    public MarqueTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MarqueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueTextView(Context context) {
        super(context);
    }

    /**
     * 始终视为获得焦点，使跑马灯一直滚动
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
