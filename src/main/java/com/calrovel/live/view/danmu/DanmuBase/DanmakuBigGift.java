/*
 * A single lane for big-gift danmaku. show inflates a row with the sender's avatar, level badge,
 * nickname and a highlighted gift line, then slides it from the right edge until it is fully past
 * the left edge. When the slide ends, the lane clears its animating flag and posts a task that
 * removes the row and calls danAction.dispatchPending. That lets the owning
 * DanmakuActionManagerBigGift give this now-idle lane its next model. reset cancels any running
 * slide and empties the lane.
 */
package com.calrovel.live.view.danmu.DanmuBase;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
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
import com.calrovel.live.model.AllWorldModel;
import com.calrovel.live.utils.ScreenUtils;
import com.calrovel.live.utils.UserMemberLevel;
import com.calrovel.live.view.danmu.AnimationHelper;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class DanmakuBigGift extends RelativeLayout {

    /**
     * Slide started by the latest show. reset cancels it and sets it to null.
     */
    private Animation animation;
    /**
     * Row inflated by the latest show. Each call creates a new one, so this always refers to the
     * newest row.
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
    public AllWorldModel entity;

    public DanmakuBigGift(Context context) {
        super(context);
        init(context);
    }

    public DanmakuBigGift(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DanmakuBigGift(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(21)
    public DanmakuBigGift(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }


    public DanmakuActionInter getDanAction() {
        return danAction;
    }

    /**
     * Should be the owning manager; if it is null, a finished slide never pulls the next queued
     * model.
     */
    public void setDanAction(DanmakuActionInter danAction) {
        this.danAction = danAction;
    }

    /**
     * Screen width is read once here and reused by every show.
     */
    private void init(Context context) {
        LayoutInflater.from(getContext()).inflate(R.layout.danmaku_channel_layout, null);
        this.memberLevel = new UserMemberLevel(context);
        this.screenWidth = ScreenUtils.getScreenWidth(getContext());
        // setClipToOutline exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            setClipToOutline(false);
        }
    }

    public void setDanmakuEntity(AllWorldModel DanmakuBigGift) {
        this.entity = DanmakuBigGift;
    }

    /**
     * Marks the lane busy before any work, so a dispatch pass running while the row is built will
     * not pick this lane again.
     */
    public void show(AllWorldModel daBigGiftPlusEntity) {
        this.animating = true;
        this.setDanmakuEntity(daBigGiftPlusEntity);
        if (entity != null) {

            itemView = View.inflate(getContext(), R.layout.item_big_gift_danmu_new, null);
            TextView content = (TextView) itemView.findViewById(R.id.content);
            TextView nickname = (TextView) itemView.findViewById(R.id.nickname);
            //等级勋章
            ImageView iconLevel = (ImageView) itemView.findViewById(R.id.iconLevel);
            //VIP勋章
            ImageView iconVipView = (ImageView) itemView.findViewById(R.id.iconVip);

            ImageView head = (ImageView) itemView.findViewById(R.id.head);
            ImageView giftType = (ImageView) itemView.findViewById(R.id.frescoDrawee);
            // Clears the badge first so a bitmap from an earlier row is not shown while the new
            // one is set.
            iconLevel.setImageBitmap(null);
            // Cancels any earlier Glide request on this view before loading the circular-cropped
            // avatar, with placeholder and error fallbacks.
            Glide.clear(head);
            Glide.with(head.getContext()).load(entity.getAvatar())
                    .placeholder(R.drawable.defult_crop).error(R.drawable.defult_crop)
                    .bitmapTransform((Transformation<Bitmap>) new CropCircleTransformation(head.getContext()))
                    .thumbnail(0.1f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(head);

            Glide.clear(giftType);
            Glide.with(giftType.getContext()).load(entity.getContents().getGrab_img())
                    .thumbnail(0.1f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into((giftType));


            // Wraps the gift's grab text and the anchor in font tags coloured #fff800.
            // Html.fromHtml turns them into coloured spans.
            Spanned colorContentStr = Html.fromHtml("送出 " + "<font color='#fff800'>" + entity.getContents().getGrab() + "</font>" + "给 "
                    + "<font color='#fff800'>" + entity.getContents().getAnchor() + "</font>");
            content.setText(colorContentStr);
            nickname.setText(entity.getNickname());
            iconLevel.setImageBitmap(memberLevel.getLevelBitmap(entity.getLevel()));
            //先获取view的宽度，然后才能计算出移动到屏幕左边的距离
            itemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Measuring with UNSPECIFIED specs gives the row's full natural width before it is
            // attached.
            int viewWidth = itemView.getMeasuredWidth();
            // Moves from x = screenWidth to x = -viewWidth. For example, with a width of 1080 and
            // a row of 600 px, it travels 1680 px over about 9333 ms.
            animation = AnimationHelper.createTranslateAnimation(getContext(), screenWidth, 0 - viewWidth);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // onAnimationFinished only posts its work, so the flag below is already false
                    // when the posted dispatch runs, and this lane counts as idle.
                    onAnimationFinished();
                    DanmakuBigGift.this.animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

            });
            // The animation is set before addView, so it starts from the first frame the row is
            // drawn.
            itemView.startAnimation(animation);
            //添加到界面
            addView(itemView);
        }
    }

    /**
     * Does nothing below API 17 or once the Activity is destroyed. The context is cast to
     * Activity, so the lane must be created with one.
     */
    public void onAnimationFinished() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && !((Activity) getContext()).isDestroyed()) {
            //动画执行完成之后移除出界面
            final View finishedView = itemView;
            // The Handler binds to the calling thread's looper. Posting defers the removal and the
            // next dispatch until the end callback has returned.
            new Handler().post(new Runnable() {
                public void run() {
                    // finishedView holds the row that just ended, even if itemView has since been
                    // replaced.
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
     * Drops the running slide and every child view. It does not touch animating; the managers call
     * it for lanes whose flag is already false.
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
