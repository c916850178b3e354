/*
 * A single lane for ordinary chat danmaku. show picks one of two row layouts by the entity's type
 * and fills in avatar, level badge, nickname and message. It then slides the row right-to-left
 * across the screen. At the end of the slide, animating goes false and a posted task removes the
 * row and calls danAction.dispatchPending. That is how DanmakuActionManager learns the lane is
 * free for the next queued entity.
 */
package com.calrovel.live.view.danmu.DanmuBase;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calrovel.live.R;
import com.calrovel.live.model.DanmakuEntity;
import com.calrovel.live.utils.ScreenUtils;
import com.calrovel.live.utils.UserMemberLevel;
import com.calrovel.live.view.danmu.AnimationHelper;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class DanmakuChannel extends RelativeLayout {

    /**
     * Slide started by the latest show. reset cancels it and sets it to null.
     */
    private Animation animation;
    /**
     * Row inflated by the latest show.
     */
    private View itemView;
    private int screenWidth;
    private UserMemberLevel memberLevel;
    /**
     * 清空弹幕的回调接口
     */
    private DanmakuActionInter danAction;
    /**
     * 是否正在动画中
     */
    public boolean animating = false;
    public DanmakuEntity entity;

    public DanmakuChannel(Context context) {
        super(context);
        init(context);
    }

    public DanmakuChannel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DanmakuChannel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(21)
    public DanmakuChannel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }


    public DanmakuActionInter getDanAction() {
        return danAction;
    }

    /**
     * Should be the owning manager; if it is null, queued entities are not pulled when this lane
     * finishes.
     */
    public void setDanAction(DanmakuActionInter danAction) {
        this.danAction = danAction;
    }

    /**
     * Caches the screen width for every later show.
     */
    private void init(Context context) {
        LayoutInflater.from(getContext()).inflate(R.layout.danmaku_channel_layout, null);
        memberLevel = new UserMemberLevel(context);
        screenWidth = ScreenUtils.getScreenWidth(getContext());
        if (Build.VERSION.SDK_INT >= 21) {
            setClipToOutline(false);
        }
    }

    public void setDanmakuEntity(DanmakuEntity DanmakuEntity) {
        this.entity = DanmakuEntity;
    }

    /**
     * Sets the busy flag first, so no dispatch pass assigns a second entity to this lane.
     */
    public void show(DanmakuEntity daDanmakuEntityEntity) {
        animating = true;

        setDanmakuEntity(daDanmakuEntityEntity);
        if (entity != null) {
            // Type 0 uses item_live_danmu_new; any other value uses item_qz_danmu_new. Both must
            // contain the content, nickname, iconLevel and head views found below.
            if (daDanmakuEntityEntity.getType() == 0) {
                itemView = View.inflate(getContext(), R.layout.item_live_danmu_new, null);

            } else {
                itemView = View.inflate(getContext(), R.layout.item_qz_danmu_new, null);

            }

            TextView contents = (TextView) itemView.findViewById(R.id.content);
            TextView nickname = (TextView) itemView.findViewById(R.id.nickname);
            ImageView iconLevel = (ImageView) itemView.findViewById(R.id.iconLevel);
            ImageView head = (ImageView) itemView.findViewById(R.id.head);
            // Clears the old badge so it does not linger while the new level bitmap is set.
            iconLevel.setImageBitmap(null);
            // Cancels any pending Glide load into this view before requesting the circular-cropped
            // avatar, with placeholder and error fallbacks.
            Glide.clear(head);
            Glide.with(head.getContext()).load(entity.headPic)
                    .placeholder(R.drawable.defult_crop).error(R.drawable.defult_crop)
                    .bitmapTransform((Transformation<Bitmap>) new CropCircleTransformation(head.getContext()))
                    .thumbnail(0.1f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(head);

            contents.setText(entity.msg);
            nickname.setText(entity.nickName);
            iconLevel.setImageBitmap(memberLevel.getLevelBitmap(entity.level));


            //先获取view的宽度，然后才能计算出移动到屏幕左边的距离
            itemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // UNSPECIFIED specs give the natural width of the unattached row, including long
            // messages.
            int viewWidth = itemView.getMeasuredWidth();
            // Starts just past the right edge and ends fully off the left edge. For example, a
            // 1080 width and a 400 px row give 1480 px over about 8222 ms.
            animation = AnimationHelper.createTranslateAnimation(getContext(), screenWidth, 0 - viewWidth);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The removal and dispatch are posted, so they run after the flag below is
                    // cleared and this lane is already idle.
                    onAnimationFinished();
                    DanmakuChannel.this.animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

            });
            // The animation is set before the row is added, so the row first appears at its start
            // offset.
            itemView.startAnimation(animation);
            //添加到界面
            addView(itemView);
        }
    }

    /**
     * Skipped below API 17, where isDestroyed is unavailable, and after the Activity is destroyed.
     * getContext() must be an Activity for the cast.
     */
    public void onAnimationFinished() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && !((Activity) getContext()).isDestroyed()) {
            //动画执行完成之后移除出界面
            final View finishedView = itemView;
            // Posting runs the removal and the next dispatch after the end callback returns, on
            // the looper of the calling thread.
            new Handler().post(new Runnable() {
                public void run() {
                    // Uses the captured row, so a row created by a later show is not the one
                    // removed.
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

    /**
     * Cancels the slide and removes all children. It leaves animating unchanged; clearIdleChannels
     * only calls it for lanes that are already idle.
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
