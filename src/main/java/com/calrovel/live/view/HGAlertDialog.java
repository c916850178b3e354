/*
 * A modal dialog that inflates a given layout, plays an entrance animation each time it starts,
 * and routes its two buttons, btnExit and btnRelogin, to a Callback before closing. The layout
 * must contain both ImageViews or onCreate fails. Closing on an outside tap is handled here rather
 * than by Dialog's own logic, using the two flags saved by the constructor.
 */
package com.calrovel.live.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.calrovel.live.R;

public class HGAlertDialog extends Dialog {

    public interface Callback {
        void onExit();
        void onRelogin();
    }

    public interface HandleViewEvent {
        void onContentViewReady(View contentView);
    }

    private int layoutResId;
    private Callback callback;
    private View contentView;

    private AnimationSet inAnimation;
    private AnimationSet outAnimation;
    /**
     * Kept as fields because onTouchEvent reads them. The same values also go to Dialog's setters.
     */
    private boolean cancelable;
    private boolean canceledOnTouchOutside;

    private HandleViewEvent viewEventHandler;

    public HGAlertDialog(Context ctx, int layoutResId, boolean cancelable, boolean canceledOnTouchOutside, Callback cb) {
        super(ctx, R.style.alert_dialog);
        this.callback = cb;
        this.layoutResId = layoutResId;
        this.cancelable = cancelable;
        setCancelable(cancelable);
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        setCanceledOnTouchOutside(canceledOnTouchOutside);

        // Both anim resources must have a set as root, because the results are cast to
        // AnimationSet.
        inAnimation = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.modal_in);
        outAnimation = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.modal_out);
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 退出动画结束后，延后到视图的下一次消息中再真正关闭
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Relies on contentView, which is only set once onCreate has run.
                        HGAlertDialog.super.dismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Overriding this without calling super bypasses Dialog's default outside-touch cancel.
     * Closing by tap happens only here: on ACTION_UP outside the content, when both flags are
     * true. It closes without the exit animation and returns true, consuming every touch that
     * reaches the dialog.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (canceledOnTouchOutside && cancelable && event.getAction() == MotionEvent.ACTION_UP && !isTouchInside(contentView, event)) {
            super.dismiss();
        }
        return true;
    }

    /**
     * 是否点击在某个视图内
     */
    private boolean isTouchInside(View v, MotionEvent event) {
        // getHitRect gives the view's bounds in its parent's coordinates. Edges count as inside
        // because every comparison is inclusive.
        Rect r = new Rect();
        v.getHitRect(r);
        return event.getX() >= r.left && event.getX() <= r.right &&
                event.getY() >= r.top && event.getY() <= r.bottom;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);
        // android.R.id.content is the frame holding the inflated layout, so its hit rect is the
        // area that counts as inside.
        this.contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        // A handler, if set, sees the content view before the button listeners are wired.
        if (viewEventHandler != null) {
            viewEventHandler.onContentViewReady(contentView);
        }
        ImageView btnExit = this.contentView.findViewById(R.id.btnExit);
        ImageView btnRelogin = this.contentView.findViewById(R.id.btnRelogin);

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != callback) {
                    callback.onExit();
                }

                // The callback runs first and then the dialog closes, for either button and even
                // with no callback.
                dismiss();
            }
        });

        btnRelogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != callback) {
                    callback.onRelogin();
                }

                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        // Runs on each start, so showing the dialog again replays the entrance animation.
        contentView.startAnimation(inAnimation);
    }

}
