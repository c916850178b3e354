/*
 * A text view that can draw an outline behind its text. It paints the same string eight times with
 * strokePaint, shifted by strokeWidth pixels up, down, sideways and diagonally, then lets the base
 * class draw the normal text on top. The outline is drawn and the width enlarged only while
 * strokeWidth is 1 to 3. setText keeps a plain String copy of the text for those extra draws.
 */
package com.calrovel.live.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 添加了白色或者其他颜色的外边框
 */

public class StrokeTextView extends AppCompatTextView {

    private String text;//要描边的文本内容

    private Paint strokePaint;

    private int strokeWidth;    //描边的宽度

    private float textHeight;   //文本高度

    private float ascentOffset; //文本顶部和文本基准线的距离

    @Override
    protected void onDraw(Canvas canvas) {
        if (strokeWidth>0&&strokeWidth<4){
            // Baseline for the outline copies; their x starts at 0, so left padding and gravity
            // are not applied to them.
            float y = getPaddingTop()+textHeight-ascentOffset;
            //上
            canvas.drawText(text,0,y-strokeWidth,strokePaint);
            //下
            canvas.drawText(text,0,y+strokeWidth,strokePaint);
            //右
            canvas.drawText(text,0+strokeWidth,y,strokePaint);
            //右下
            canvas.drawText(text,0+strokeWidth,y+strokeWidth,strokePaint);
            //右上
            canvas.drawText(text,0+strokeWidth,y-strokeWidth,strokePaint);
            //左
            canvas.drawText(text,0-strokeWidth,y,strokePaint);
            //左下
            canvas.drawText(text,0-strokeWidth,y+strokeWidth,strokePaint);
            //左上
            canvas.drawText(text,0-strokeWidth,y-strokeWidth,strokePaint);

        }
        // Drawn last so the normal text covers the middle of the eight copies and only their
        // offset edges show.
        super.onDraw(canvas);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        // A null CharSequence is stored as empty text, as the base text view treats it.
        this.text = text == null ? "" : text.toString();
        // Redraws so the outline copies follow the new text.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (strokeWidth>0&&strokeWidth<4) {
            // Widens only, e.g. strokeWidth 2 turns a measured width of 100 into 102, leaving room
            // for the right-shifted copies; the height is unchanged.
            setMeasuredDimension(getMeasuredWidth() + strokeWidth, getMeasuredHeight());

        }
    }

    protected StrokeTextView() {
        super(null);
    }

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
