/*
 * Draws its text over a second, hidden TextView built from the same attributes. The copy is kept
 * in step on text, layout params, measure and layout, so both render at the same size.
 */
package com.calrovel.live.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

public class NewStrokeTextView extends AppCompatTextView {
    private TextView strokeView;

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        strokeView.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        CharSequence text = strokeView.getText();
        // The text is compared on every measure and copied only when it differs. A redraw is then
        // queued so the copy appears.
        if (null == text || !text.equals(getText())) {
            strokeView.setText(getText());
            postInvalidate();
        }
        strokeView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        strokeView.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The copy is drawn first so this view's own text lands on top.
        strokeView.draw(canvas);
        super.onDraw(canvas);
    }

    protected NewStrokeTextView() {
        super(null);
    }

    public NewStrokeTextView(Context context) {
        this(context, null);
    }

    public NewStrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Built from the same attrs so the copy picks up the same XML text settings.
        strokeView = new TextView(context, attrs);
    }
}
