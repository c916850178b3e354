/*
 * Shows one sliding danmaku item in a RelativeLayout lane, built from an AlltransferModel with
 * avatar, nickname, level badge, text and a jump button. showDanmaku inflates and fills the item,
 * measures it unbounded, then animates it from the screen width to minus its own width. When the
 * animation ends, dismiss posts removal of the finished item and then calls
 * danAction.dispatchPending so the owner can hand over the next item. The showing flag marks the
 * lane as busy from showDanmaku until the animation ends. Tapping the button parses a JSON string
 * from the model into a LiveModel and passes it to the DanmuOnClick listener.
 */
package com.calrovel.live.view.danmu.DanmuBase;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calrovel.live.R;
import com.calrovel.live.model.AlltransferModel;
import com.calrovel.live.model.LiveModel;
import com.calrovel.live.utils.JsonUtil;
import com.calrovel.live.utils.ScreenUtils;
import com.calrovel.live.utils.UserMemberLevel;
import com.calrovel.live.view.danmu.AnimationHelper;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class Danmakuchuansong extends RelativeLayout {
    /**
     * Set true as soon as showDanmaku is called and back to false in onAnimationEnd; public so the
     * owner can tell whether this lane is free.
     */
    public boolean showing = false;
    /**
     * Told through dispatchPending only after a finished item has been removed from this lane.
     */
    private DanmakuActionInter danAction;
    public AlltransferModel danmakuModel;
    private UserMemberLevel memberLevel;// 用户等级
    /**
     * Kept from the last showDanmaku so onMeasure can widen the lane for items wider than the
     * screen; zero until the first item is shown.
     */
    private int itemWidth;//item长度
    private View itemView;
    private Animation animation;

    public DanmakuActionInter getDanAction() {
        return danAction;
    }

    public void setDanAction(DanmakuActionInter danAction) {
        this.danAction = danAction;
    }

    public Danmakuchuansong(Context context) {
        super(context);
        initView(context);
    }

    public Danmakuchuansong(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public Danmakuchuansong(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(21)
    public Danmakuchuansong(Context context, AttributeSet attrs,
                            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(getContext()).inflate(
                R.layout.danmaku_channel_layout, null);
        // Supplies the level badge bitmaps used in showDanmaku.
        memberLevel = new UserMemberLevel(context);
        // 5.0版本去掉半透明阴影
        if (Build.VERSION.SDK_INT >= 21) {
            this.setClipToOutline(false);
        }
    }

    /**
     * 设置弹幕实体
     */
    public void setDanmakuEntity(AlltransferModel danmaku) {
        this.danmakuModel = danmaku;
    }

    /**
     * Each call inflates a new item and adds it as a child, and itemView then points to the newest
     * one. An item already in the lane is not removed here, so a call made while showing is true
     * leaves two children. A null entity adds nothing.
     */
    public void showDanmaku(final AlltransferModel entity, final DanmuOnClick listener) {
        showing = true;
        setDanmakuEntity(entity);
        if (danmakuModel != null) {
            itemView = View.inflate(getContext(), R.layout.item_chuansogn_danmu_new, null);
            final TextView content = (TextView) itemView
                    .findViewById(R.id.content);// 弹幕内容
            TextView nickname = (TextView) itemView
                    .findViewById(R.id.nickname);// 昵称
            ImageView iconLevel = (ImageView) itemView
                    .findViewById(R.id.iconLevel);// 弹幕等级
            final Button chuansong = (Button) itemView.findViewById(R.id.chuansong);
            chuansong.setSelected(true);
            ImageView head = (ImageView) itemView.findViewById(R.id.head);//头像

            // The badge is cleared first and filled again once the level bitmap has been looked up
            // below.
            iconLevel.setImageBitmap(null);

            // Cancels any Glide request still bound to this ImageView before the new load starts.
            Glide.clear(head);

            // Shows the default image while loading and on failure, crops to a circle, first shows
            // a preview at a tenth of full size, and caches both the source and the result on
            // disk.
            Glide.with(head.getContext()).load(danmakuModel.getAvatar())
                    .placeholder(R.drawable.defult_crop).error(R.drawable.defult_crop)
                    .bitmapTransform(new CropCircleTransformation(head.getContext())).thumbnail(0.1f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(head);

            content.setText(danmakuModel.getContents().getShow_msg());
            nickname.setText(danmakuModel.getNickname());
            iconLevel.setImageBitmap(memberLevel.getLevelBitmap(danmakuModel.getLevel()));
            // The item is measured unbounded. The measured width found here sets how far the item
            // travels and how wide the lane may grow.
            itemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            itemWidth = itemView.getMeasuredWidth();//item长度
            int itemHeight = itemView.getMeasuredHeight();//item高度
            // Read on every call, so each item starts from the screen width in effect at that
            // moment.
            int screenWidth = ScreenUtils.getScreenWidth(getContext());

            chuansong.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unselects the button, so a view state for the selected button shows only
                    // until the first tap.
                    chuansong.setSelected(false);
                    // The living field holds a JSON string, which is parsed into the LiveModel
                    // handed to the listener.
                    String pullUrl = danmakuModel.getContents().getLiving();
                    final LiveModel liveModel = JsonUtil.getInstance().fromJson(pullUrl, LiveModel.class);
                    // The show flag is cleared on the parsed model before it reaches the listener.
                    liveModel.setShow(false);
                    if (listener != null)
                        listener.onLiveClick(liveModel);

                }
            });

            // Start and end are the screen width and the negative item width, e.g. 1080 and -400
            // for a 400 px item, so the item enters at the right edge and ends fully past the left
            // edge.
            animation = AnimationHelper.createTranslateAnimation(getContext(), screenWidth, -itemWidth);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // dismiss only posts the removal, so showing turns false before the item is
                    // actually removed and before dispatchPending runs.
                    dismiss();
                    showing = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

            });
            itemView.startAnimation(animation);
            addView(itemView);
        }
    }

    /**
     * Removal and the call to dispatchPending run in a posted Runnable, after the current callback
     * has returned. Below API 17, or once the Activity is destroyed, nothing is posted, so the
     * item is not removed and dispatchPending is not called.
     */
    public void dismiss() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Requires the view's context to be an Activity; any other context fails the cast.
            if (!((Activity) getContext()).isDestroyed()) {
                android.os.Handler handler = new Handler();
                // Captures the current item, so the Runnable removes the one that finished even if
                // a later showDanmaku has replaced the field by then.
                final View finishedView = itemView;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // itemView is null if dismiss is called before any item has been shown.
                        if (finishedView != null) {
                            finishedView.clearAnimation();
                            removeView(finishedView);
                        }

                        // Called after the removal, so the next item is requested only once the
                        // lane has been emptied.
                        if (danAction != null) {
                            danAction.dispatchPending();
                        }
                    }
                });


            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // When the item is at least as wide as the screen, the width is raised to the item width.
        // For example, with a 1080 px screen and a 1300 px item the lane measures 1300 wide and
        // the item is not clipped.
        int colorWidth = ScreenUtils.getScreenWidth(getContext());
        if (colorWidth <= itemWidth) {
            setMeasuredDimension(itemWidth, heightMeasureSpec);
        }
    }

    /**
     * Stops the running animation, detaches it from the item and removes every child. Unlike
     * dismiss, it does not call dispatchPending.
     */
    public void reset() {
        if (animation != null) {
            animation.cancel();
            animation = null;
        }

        if (itemView != null) {
            itemView.clearAnimation();
        }
        removeAllViews();
    }
}
