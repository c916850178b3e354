/*
 * Shows one sliding danmaku item in a RelativeLayout lane, built from a DanmakuEntity with avatar,
 * nickname, level badge, message and an icon chosen by a type code. showDanmaku inflates and fills
 * the item, measures it unbounded, then animates it from the cached screen width to minus its own
 * width. The end of the animation posts removal of that item and then calls
 * danAction.dispatchPending so the owner can supply the next item. The showing flag marks the lane
 * as busy while an item is moving. dismiss does the same posted removal on demand, and reset stops
 * and clears everything at once.
 */
package com.calrovel.live.view.danmu.DanmuBase;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calrovel.live.R;
import com.calrovel.live.model.DanmakuEntity;
import com.calrovel.live.utils.ScreenUtils;
import com.calrovel.live.utils.UserMemberLevel;
import com.calrovel.live.view.danmu.AnimationHelper;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class DanmakufishGroup extends RelativeLayout {
    /**
     * True from the start of showDanmaku until its animation ends; the owner reads it to pick a
     * free lane.
     */
    public boolean showing = false;
    /**
     * Called through dispatchPending once a finished item has left the lane.
     */
    private DanmakuActionInter2 danAction;
    public DanmakuEntity danmakuEntity;
    private UserMemberLevel memberLevel;// 用户等级
    /**
     * Read once in initView and reused as every item's starting offset and in the onMeasure check.
     */
    private int screenWidth; //屏幕的宽度
    /**
     * Last measured item width; onMeasure widens the lane to it when it exceeds screenWidth.
     */
    private int itemWidth;//item长度
    private View itemView;
    private Animation animation;

    public DanmakuActionInter2 getDanAction() {
        return danAction;
    }

    public void setDanAction(DanmakuActionInter2 danAction) {
        this.danAction = danAction;
    }

    public DanmakufishGroup(Context context) {
        super(context);
        initView(context);
    }

    public DanmakufishGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DanmakufishGroup(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(21)
    public DanmakufishGroup(Context context, AttributeSet attrs,
                            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(getContext()).inflate(
                R.layout.danmaku_channel_layout, null);
        // Provides level badge bitmaps for showDanmaku.
        memberLevel = new UserMemberLevel(context);
        screenWidth = ScreenUtils.getScreenWidth(getContext());
        // 5.0版本去掉半透明阴影
        if (Build.VERSION.SDK_INT >= 21) {
            this.setClipToOutline(false);
        }
    }

    /**
     * 设置弹幕实体
     */
    public void setDanmakuEntity(DanmakuEntity danmaku) {
        this.danmakuEntity = danmaku;
    }

    /**
     * type picks the side icon: 1 gives the fish-group drawable and any other value gives the
     * chest drawable. Each call adds a new child and repoints itemView, without removing an item
     * still moving. A null entity adds nothing.
     */
    public void showDanmaku(DanmakuEntity entity, int type) {
        showing = true;
        setDanmakuEntity(entity);
        if (danmakuEntity != null) {
            itemView = View.inflate(getContext(), R.layout.item_fish_group_danmu, null);
            TextView content = (TextView) itemView
                    .findViewById(R.id.content);// 弹幕内容
            TextView nickname = (TextView) itemView
                    .findViewById(R.id.nickname);// 昵称
            ImageView iconLevel = (ImageView) itemView
                    .findViewById(R.id.iconLevel);// 弹幕等级
            ImageView danmu_icon = (ImageView) itemView
                    .findViewById(R.id.danmu_icon);
            ImageView head = (ImageView) itemView.findViewById(R.id.head);

            if (type == 1) {
                //内容展示
                danmu_icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_fishgroup));
            } else {
                //内容展示
                danmu_icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.chest_icon));
            }

            // Drops any request Glide still has bound to this ImageView before starting the avatar
            // load.
            Glide.clear(head);

            // Default image while loading and on error, circle crop, a preview at one tenth of
            // full size shown first, and disk caching of both the source and the transformed
            // result.
            Glide.with(head.getContext()).load(danmakuEntity.getHeadPic())
                    .placeholder(R.drawable.defult_crop).error(R.drawable.defult_crop)
                    .bitmapTransform(new CropCircleTransformation(head.getContext())).thumbnail(0.1f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(head);

            content.setText(danmakuEntity.getMsg());
            nickname.setText(danmakuEntity.getNickName());
            iconLevel.setImageBitmap(memberLevel.getLevelBitmap(danmakuEntity.getLevel()));
            // The item is measured unbounded. The measured width sets both the travel distance
            // and how wide the lane may grow.
            itemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            itemWidth = itemView.getMeasuredWidth();//item长度
            // Gets the cached screen width and the negative item width, e.g. 1080 and -500 for a
            // 500 px item, so the item starts at the right edge and ends fully past the left edge.
            animation = AnimationHelper.createTranslateAnimation(getContext(), screenWidth, -itemWidth);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Does the same work as dismiss, inline. Below API 17, or once the Activity is
                    // destroyed, the item stays attached and dispatchPending is not called.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        // The cast requires the view's context to be an Activity.
                        if (!((Activity) getContext()).isDestroyed()) {
                            // Posting delays removal until after this animation callback has
                            // returned.
                            android.os.Handler handler = new Handler();
                            final View finishedView = itemView;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The finished item is removed, even when a later showDanmaku
                                    // has replaced the field by the time this runs.
                                    finishedView.clearAnimation();
                                    removeView(finishedView);
                                    // Runs after removeView, so the owner's next item arrives in
                                    // an emptied lane.
                                    if (danAction != null) {
                                        danAction.dispatchPending();
                                    }
                                }
                            });
                        }
                    }
                    // Runs straight away, before the posted Runnable, so showing is false a little
                    // before the item is actually removed.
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
     * Posts removal of the current item and a dispatchPending call. It does nothing below API 17
     * or once the Activity is destroyed.
     */
    public void dismiss() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (!((Activity) getContext()).isDestroyed()) {
                android.os.Handler handler = new Handler();
                // Captured now, so the Runnable removes the item current at this call even if
                // itemView is replaced before it runs.
                final View finishedView = itemView;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // itemView is still null if no item has been shown yet.
                        if (finishedView != null) {
                            finishedView.clearAnimation();
                            removeView(finishedView);
                        }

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
        // Widens only when the item is strictly wider than the screen, e.g. a 1200 px item on a
        // 1080 px screen gives a 1200 px lane, while a 1080 px item leaves the measured width
        // alone.
        if (itemWidth > screenWidth) {
            setMeasuredDimension(itemWidth, heightMeasureSpec);
        }
    }

    /**
     * Cancels and detaches the animation and removes every child. No dispatchPending call is made.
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
