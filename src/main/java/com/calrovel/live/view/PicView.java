/*
 * Shows one bitmap that first fits itself to the view, then lets the user pan it with one finger
 * and pinch-zoom it with two. onTouchEvent never draws: it only updates shared fields (touchMode,
 * the clamped pan step, scale, scaleRatio, the pinch midpoint) and calls invalidate. onDraw then
 * picks a routine by touchMode, and that routine rebuilds the matrix from those fields. Each
 * routine writes back transX/transY and the drawn size, which the next touch event uses for
 * clamping, so touch handling and drawing take turns on the same state.
 */
package com.calrovel.live.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可缩放的放置图片的控件
 */
public class PicView extends ImageView {

    private Bitmap bitmap;
    /**
     * Rebuilt from scratch by every draw routine as reset, then scale, then translate, so the
     * translation is in view pixels, not bitmap pixels.
     */
    private Matrix matrix = new Matrix();

    /**
     * Starts at 0, so onDraw falls to the default branch; setImageBitmap sets it to 1, so the
     * next draw fits the new bitmap to the view.
     */
    private int touchMode;

    /**
     * Previous single-finger position; -1,-1 tells the next move to take its own point as the
     * baseline, which makes its first delta zero.
     */
    private float lastX, lastY;
    /**
     * Finger spacing at the last applied zoom step; each new step's ratio is measured against it.
     */
    private double lastDistance;
    /**
     * Midpoint between the two fingers, the screen point that should stay still while zooming.
     */
    private float midX, midY;

    /**
     * Size of the bitmap as drawn (bitmap size times scale), used to clamp panning.
     */
    private float imageWidth, imageHeight;
    /**
     * View coordinates of the drawn image's top-left corner.
     */
    private float transX, transY;
    /**
     * minScale is the fit scale, scale is kept between minScale and four times minScale, and
     * scaleRatio is the factor of the last zoom step.
     */
    private float minScale, scale, scaleRatio;
    /**
     * Pan step from the last move, already clamped here and consumed by drawPanned.
     */
    private float deltaX, deltaY;
    private int viewWidth, viewHeight;

    public PicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmap(Bitmap bitmap){
        this.bitmap = bitmap;
        touchMode = 1;
        this.invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Sizes are cached only when the bounds change; the fit and every clamp read these cached
        // values.
        if (changed){
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()){
            case MotionEvent.ACTION_POINTER_DOWN:
                // The count includes the finger that is just landing, so this is the second
                // finger, and its spacing becomes the zoom baseline.
                if (event.getPointerCount() == 2)
                    lastDistance = getFingerDistance(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1){ // 单指平移
                    float curX = event.getX();
                    float curY = event.getY();
                    // First move after a reset adopts the current point, so the image does not
                    // jump.
                    if (lastX == -1 && lastY == -1){
                        lastX = curX;
                        lastY = curY;
                    }
                    touchMode = 4;
                    deltaX = curX - lastX;
                    deltaY = curY - lastY;

                    // A step is dropped on an axis if it would pull the left edge right of 0 or
                    // the right edge inside the view, e.g. view 1080, image 1500, transX -300:
                    // +400 gives 100 > 0, so 0; -200 gives 1080 + 500 = 1580 > 1500, so 0.
                    if (transX + deltaX > 0)
                        deltaX = 0;
                    else if (viewWidth - (transX + deltaX) > imageWidth)
                        deltaX = 0;
                    if (transY + deltaY > 0)
                        deltaY = 0;
                    else if (viewHeight - (transY + deltaY) > imageHeight)
                        deltaY = 0;

                    invalidate();
                    lastX = curX;
                    lastY = curY;
                }
                else if (event.getPointerCount() == 2){ //双指缩放
                    updateMidpoint(event);
                    double curDistance = getFingerDistance(event);
                    // 确定缩放模式
                    if (curDistance > lastDistance)
                        touchMode = 2;
                    else
                        touchMode = 3;

                    // Zoom in only below 4 × minScale and zoom out only above minScale; otherwise
                    // the step is skipped and lastDistance keeps its old value.
                    if (touchMode == 2 && scale < minScale * 4 || touchMode == 3 && scale > minScale){
                        // Ratio of spacings, e.g. 110 px over 100 px gives 1.1; with minScale 0.5
                        // and scale 1.9 the product 2.09 is clamped to 2.0.
                        scaleRatio = (float) (curDistance / lastDistance);
                        scale *= scaleRatio;
                        if (scale > minScale * 4)
                            scale = minScale * 4;
                        else if (scale < minScale)
                            scale = minScale;
                        invalidate();
                        // Advanced only after an applied step, so the next ratio is measured from
                        // the spacing that was actually used.
                        lastDistance = curDistance;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The count still includes the lifting finger, so 2 means one finger remains;
                // clearing the baseline stops that finger's next move from jumping by the gap
                // between the two fingers.
                if (event.getPointerCount() == 2){ //双指缩放后抬起一个手指
                    lastX = -1;
                    lastY = -1;
                }
                break;
            case MotionEvent.ACTION_UP:
                lastX = -1;
                lastY = -1;
                break;
        }
        // Always consumes the event so the view keeps getting the rest of the gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // touchMode 1 stays set until a touch changes it, so every redraw before the first touch
        // refits the image.
        switch (touchMode){
            case 1: // 初始适应view大小
                drawFitToView(canvas);
            // Case 1 falls through to here, drawing the fitted bitmap a second time with the same
            // matrix; mode 0 only redraws with the last matrix.
            default:
                if (bitmap != null)
                    canvas.drawBitmap(bitmap, matrix, null);
                break;
            case 2:
            case 3: // 缩放
                drawScaled(canvas);
                break;
            case 4: // 平移
                drawPanned(canvas);
                break;
        }
    }

    private void drawScaled(Canvas canvas) {
        if (bitmap != null){
            matrix.reset();
            matrix.postScale(scale, scale);
            float scaledW = bitmap.getWidth() * scale;
            float scaledH = bitmap.getHeight() * scale;
            float tx, ty;
            // Checks the drawn width from the previous draw; an image narrower than the view is
            // centered horizontally rather than zoomed about the fingers.
            if (imageWidth < viewWidth){
                tx = (viewWidth - scaledW) / 2;
            }
            else{
                // Keeps the midpoint still: midX 500, transX -100, ratio 1.1 gives 500 × (-0.1) +
                // (-110) = -160.
                tx = midX * (1 - scaleRatio)+ transX * scaleRatio;
                // Clamp so the left edge stays at or left of 0 and the right edge at or right of
                // the view's right side.
                if (tx > 0)
                    tx = 0;
                else if (viewWidth - tx > scaledW)
                    tx = viewWidth - scaledW;
            }
            if (imageHeight < viewHeight)
                ty = (viewHeight - scaledH) / 2;
            else{
                ty = midY * (1 - scaleRatio) + transY * scaleRatio;
                if (ty > 0)
                    ty = 0;
                else if (viewHeight - ty > scaledH)
                    ty = viewHeight - scaledH;
            }
            matrix.postTranslate(tx, ty);
            // Written back so that panning and the next zoom step start from this placement.
            transX = tx;
            transY = ty;
            imageWidth = scaledW;
            imageHeight = scaledH;
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    private void drawPanned(Canvas canvas) {
        if (bitmap != null){
            matrix.reset();
            // deltaX/deltaY were clamped in onTouchEvent, so adding them keeps the image within
            // the pan bounds.
            float tx = transX + deltaX;
            float ty = transY + deltaY;
            matrix.postScale(scale, scale);
            matrix.postTranslate(tx, ty);
            transX = tx;
            transY = ty;
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    private void drawFitToView(Canvas canvas) {
        if (bitmap != null) {
            matrix.reset();
            int bmpWidth = bitmap.getWidth();
            int bmpHeight = bitmap.getHeight();
            // An image that fits both ways is centered at scale 1, e.g. 400×300 in 1080×1920 gives
            // tx 340, ty 810, and zooming can reach scale 4.
            if (bmpWidth <= viewWidth && bmpHeight <= viewHeight) {
                float tx = (viewWidth - bitmap.getWidth()) / 2.0f;
                float ty = (viewHeight - bitmap.getHeight()) / 2.0f;
                matrix.postTranslate(tx, ty);
                transX = tx;
                transY = ty;
                minScale = 1;
                scale = 1;
                imageWidth = bmpWidth;
                imageHeight = bmpHeight;
            }
            else{
                // Fits the axis that overflows more: view 1080×1920, bitmap 2160×2400 overflows
                // 1080 vs 480, so proportion 0.5, drawn 1080×1200, ty = (1920 - 1200) / 2 = 360.
                if (bmpWidth - viewWidth > bmpHeight - viewHeight) {
                    float proportion = viewWidth / (1.0f * bmpWidth);
                    matrix.postScale(proportion, proportion);
                    float ty = (viewHeight - bmpHeight * proportion) / 2;
                    matrix.postTranslate(0, ty);
                    minScale = scale = proportion;
                    transY = ty;
                }
                else{
                    float proportion = viewHeight / (1.0f * bmpHeight);
                    matrix.postScale(proportion, proportion);
                    float tx = (viewWidth - bmpWidth * proportion) / 2;
                    matrix.postTranslate(tx, 0);
                    minScale = scale = proportion;
                    transX = tx;
                }
                // The drawn size at the fit scale is the starting point for later pan clamps.
                imageWidth = bmpWidth * minScale;
                imageHeight = bmpHeight * minScale;
            }
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    private double getFingerDistance(MotionEvent e){
        float dx = Math.abs(e.getX(0) - e.getX(1));
        float dy = Math.abs(e.getY(0) - e.getY(1));
        // Straight-line spacing of the first two pointers, e.g. dx 30, dy 40 gives 50.
        return Math.sqrt(1.0f * dx * dx + 1.0f * dy * dy);
    }

    /**
     * Averages the first two pointers' coordinates, which drawScaled uses as the fixed point of
     * the zoom.
     */
    private void updateMidpoint(MotionEvent e){
        float x1 = e.getX(0);
        float y1 = e.getY(0);
        float x2 = e.getX(1);
        float y2 = e.getY(1);
        midX = (x1 + x2) / 2;
        midY = (y1 + y2) / 2;
    }
}
