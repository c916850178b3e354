/*
 * A single lane for lucky-gift danmaku. show builds a row with the sender's avatar, level badge,
 * nickname and gift image, plus a line naming the gift and the multiplier won. It slides the row
 * from the right edge until it is fully off the left edge. When the slide ends, the lane clears
 * its animating flag and posts the row's removal and a dispatchPending call on its danAction. That
 * is how DanmakuActionManagerLuckGift hands it the next queued model. reset cancels the slide and
 * empties the lane.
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

public class DanmakuLuckGift extends RelativeLayout {

    /**
     * Slide started by the latest show. reset cancels it and sets it to null.
     */
    private Animation animation;
    /**
     * Row inflated by the latest show.
     */
    private View itemView;
    private UserMemberLevel memberLevel;
    /**
     * 清空弹幕的回调接口
     */
    private DanmakuActionInter danAction;
    /**
     * 是否正在动画中
     */
    public boolean animating = false;
    public AllWorldModel gift;

    public DanmakuLuckGift(Context context) {
        super(context);
        init(context);
    }

    public DanmakuLuckGift(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DanmakuLuckGift(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(21)
    public DanmakuLuckGift(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }


    public DanmakuActionInter getDanAction() {
        return danAction;
    }

    /**
     * Should be the owning manager; if it is null, finished slides never trigger the next
     * dispatch.
     */
    public void setDanAction(DanmakuActionInter danAction) {
        this.danAction = danAction;
    }

    /**
     * Unlike the other lanes, this one does not cache the screen width here; show reads it on each
     * call.
     */
    private void init(Context context) {
        LayoutInflater.from(getContext()).inflate(R.layout.danmaku_channel_layout, null);
        this.memberLevel = new UserMemberLevel(context);
        if (Build.VERSION.SDK_INT >= 21) {
            setClipToOutline(false);
        }
    }

    public void setDanmakuEntity(AllWorldModel DanmakuLuckGift) {
        this.gift = DanmakuLuckGift;
    }

    /**
     * Sets the busy flag before building the row, so a concurrent dispatch pass skips this lane.
     */
    public void show(AllWorldModel daLuckGiftPlusEntity) {
        this.animating = true;

        this.setDanmakuEntity(daLuckGiftPlusEntity);
        if (gift != null) {
            itemView = View.inflate(getContext(), R.layout.item_luck_gift_danmu_new, null);

            TextView content = (TextView) itemView.findViewById(R.id.content);
            TextView nickname = (TextView) itemView.findViewById(R.id.nickname);
            ImageView iconLevel = (ImageView) itemView.findViewById(R.id.iconLevel);
            ImageView head = (ImageView) itemView.findViewById(R.id.head);
            ImageView frescoDrawee = (ImageView) itemView.findViewById(R.id.frescoDrawee);
            // Cancels any pending Glide load into the avatar view before loading the
            // circular-cropped avatar, with placeholder and error fallbacks.
            Glide.clear(head);
            Glide.with(head.getContext()).load(gift.getAvatar())
                    .placeholder(R.drawable.defult_crop).error(R.drawable.defult_crop)
                    .bitmapTransform((Transformation<Bitmap>) new CropCircleTransformation(head.getContext()))
                    .thumbnail(0.1f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(head);

            // Cancels any earlier request on the gift image view, then loads the gift's grab_img.
            Glide.clear(frescoDrawee);
            Glide.with(frescoDrawee.getContext()).load(gift.getContents().getGrab_img())
                    .thumbnail(0.1f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into((frescoDrawee));

            // Highlights the grab text and the multiplier from getMutil in #fff800 via font tags,
            // which Html.fromHtml turns into coloured spans.
            Spanned colorContentStr = Html.fromHtml("送出" + " <font color='#fff800'>" + gift.getContents().getGrab() + "</font>" + " 中得 "
                    + "<font color='#fff800'>" + gift.getContents().getMutil() + "</font>" + " 倍大奖");

            content.setText(colorContentStr);
            nickname.setText(gift.getNickname());
            iconLevel.setImageBitmap(memberLevel.getLevelBitmap(gift.getLevel()));


            //先获取view的宽度，然后才能计算出移动到屏幕左边的距离
            itemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Measured with UNSPECIFIED specs so the width reflects the full text before the row
            // is attached.
            int viewWidth = itemView.getMeasuredWidth();
            int viewHeight = itemView.getMeasuredHeight();
            // Read on every show, so a width that changes between calls is used by the next slide.
            int screenWidth = ScreenUtils.getScreenWidth(getContext());

            // From x = screenWidth to x = -viewWidth. For example, 1080 and 720 give 1800 px over
            // 10000 ms.
            animation = AnimationHelper.createTranslateAnimation(getContext(), screenWidth, 0 - viewWidth);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The posted dispatch runs after the flag below is cleared, so this lane is
                    // already idle when the manager looks for one.
                    onAnimationFinished();
                    DanmakuLuckGift.this.animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

            });
            // The animation is set before addView, so the row starts at its offscreen start
            // position.
            itemView.startAnimation(animation);
            //添加到界面
            addView(itemView);
        }
    }

    /**
     * Acts only on API 17 and above, and while the Activity is alive. The context must be an
     * Activity or the cast fails.
     */
    public void onAnimationFinished() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && !((Activity) getContext()).isDestroyed()) {
            //动画执行完成之后移除出界面
            final View finishedView = itemView;
            // Posting delays the removal and dispatch until the current animation callback
            // returns, on the calling thread's looper.
            new Handler().post(new Runnable() {
                public void run() {
                    // Removes the captured row that just finished, not whatever itemView points to
                    // now.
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
     * Cancels the slide and removes all children. animating is left as is; the manager's
     * clearIdleChannels only reaches lanes that are already idle.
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
