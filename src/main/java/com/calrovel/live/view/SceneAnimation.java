/*
 * Plays gift animations one at a time from the app-wide queue App.giftAnimations. show records the
 * views to draw into and appends the gift, and starts playback only if the queue was empty before.
 * showNext fills in the avatar, ID, VIP and level badges and the message for the head of the
 * queue. It then plays either an SVGA file or, when the gift has none, a web page in the fragment.
 * Every path ends by hiding the views, removing the head and calling showNext: the SVGA finish
 * callback, the fragment callback, or a hide scheduled 3 seconds after a load fails.
 */
package com.calrovel.live.view;

import android.annotation.SuppressLint;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.calrovel.live.R;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.fragment.ShowbiggrabWebFragment;
import com.calrovel.live.model.GiftAnimationModel;
import com.calrovel.live.utils.UserMemberLevel;

import java.net.MalformedURLException;
import java.net.URL;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class SceneAnimation {
    private TextView idText;
    private TextView messageText;
    private ImageView userIconView;
    private ImageView vipLevelView;
    private ImageView levelBadgeView;
    private ImageView bgView;
    private SVGAImageView svgaView;
    private SVGAParser svgaParser;
    private UserMemberLevel memberLevel;
    private RelativeLayout container;
    private int retryCount = 0;//svga动画下载失败后重试的次数
    private ShowbiggrabWebFragment webFragment;

    /**
     * Each call replaces the stored views, so a waiting gift is drawn into the views from the
     * latest call.
     */
    public void show(ImageView bg, ImageView userIcon, TextView id, ImageView vipLevel,
                     ImageView levelBadge, TextView message, GiftAnimationModel model,
                     RelativeLayout container, UserMemberLevel memberLevel, ShowbiggrabWebFragment fragment,
                     SVGAImageView svgaView, SVGAParser svgaParser) {
        bgView = bg;
        this.container = container;
        idText = id;
        userIconView = userIcon;
        vipLevelView = vipLevel;
        levelBadgeView = levelBadge;
        this.memberLevel = memberLevel;
        messageText = message;
        this.svgaView = svgaView;
        this.svgaParser = svgaParser;
        this.svgaView.setVisibility(View.VISIBLE);
        bgView.setVisibility(View.VISIBLE);
        this.container.setVisibility(View.VISIBLE);
        webFragment = fragment;
        // The head stays in the list while it plays and is removed when it finishes, so a size of
        // 1 right after adding means nothing was playing.
        App.giftAnimations.add(model);
        if (App.giftAnimations.size() == 1) {
            showNext();
        }
    }

    @SuppressLint("SetTextI18n")
    private void showNext() {
        if (App.giftAnimations.size() > 0) {
            if (App.giftAnimations.get(0) == null)
                return;
            GiftAnimationModel model = App.giftAnimations.get(0);
            String url = model.getUserIconUrl();
            if (userIconView != null) {
                //使用glide加载图片
                if(!url.isEmpty() && !url.contains(AppConfig.defaultAvatarPath)){
                    // Circle-cropped, with the default image while loading and on error, and a 10%
                    // thumbnail shown first.
                    Glide.with(userIconView.getContext())
                            .load(model.getUserIconUrl())
                            .placeholder(R.drawable.defult_crop)
                            .error(R.drawable.defult_crop)
                            .bitmapTransform(new Transformation[]{new CropCircleTransformation(userIconView.getContext())})
                            .thumbnail(0.1f)
                            .into(userIconView);
                }
            }
            idText.setText("ID" + model.getUid());
            //vip等级图标
            vipLevelView.setImageBitmap(memberLevel.getVipLevelBitmap(model.getVipLevel()));
            memberLevel.setTitleIcon(levelBadgeView, model.getUid());
            // The sender name and a fixed phrase are set in white and the gift name in red,
            // through font tags that Html.fromHtml turns into color spans.
            String message = model.getUserName() + "送出了 </font>" + "<font color='#fd3a1c'>" + model.getName() + " </font>";
            messageText.setText(Html.fromHtml("<font color='#ffffff'>" + message));
            container.setVisibility(View.VISIBLE);
            bgView.setVisibility(View.VISIBLE);
            svgaView.setVisibility(View.VISIBLE);
            // Gifts without an SVGA path are shown as a web page chosen by gift id.
            if (model == null || model.getSvga() == null || model.getSvga().equals("")) { // 显示h5
                webFragment.showBiggrab(model.getId());
                // When the page ends, the callback hides the container and background, dequeues
                // the gift and moves on.
                webFragment.setCallBack(new ShowbiggrabWebFragment.CallBack() {
                    @Override
                    public void onFinished() {
                        if (container != null)
                            container.setVisibility(View.GONE);
                        if (bgView != null)
                            bgView.setVisibility(View.GONE);
                        App.giftAnimations.remove(0);
                        showNext();
                    }
                });
            } else // 显示svga
                loadSvga(svgaView, svgaCallback, model.getSvga());
        }
    }

    private void loadSvga(final SVGAImageView view, final SVGACallback callback, final String url) {
        URL u = null;
        // A malformed URL is logged and the delayed hide is scheduled, so the queue still
        // advances.
        try {
            u = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            if (view != null)
                hideAfterDelay(view);
        }
        // The parser reports back through onComplete or onError.
        svgaParser.parse(u, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                svgaView.setImageDrawable(drawable);
                svgaView.startAnimation();
                // The finish callback is attached right after the animation starts, so
                // svgaCallback dequeues when it ends.
                svgaView.setCallback(callback);
            }

            @Override
            public void onError() {
                // With retryCount at 0, the first failure makes it 1 and retries; a second failure
                // makes it 2 and falls through to the delayed hide.
                retryCount++;
                if (retryCount < 2) {
                    loadSvga(svgaView, callback, url);
                } else {
                    if (view != null)
                        hideAfterDelay(view);
                }
            }
        });
    }

    /**
     * Finish handler shared by every SVGA gift.
     */
    private SVGACallback svgaCallback = new SVGACallback() {
        @Override
        public void onPause() {

        }

        @Override
        public void onFinished() {
            svgaView.stopAnimation();
            if (container != null)
                container.setVisibility(View.GONE);
            if (bgView != null)
                bgView.setVisibility(View.GONE);
            if (svgaView != null)
                svgaView.setVisibility(View.GONE);
            // The size check keeps remove(0) from throwing on an empty queue.
            if (App.giftAnimations.size() > 0) {
                App.giftAnimations.remove(0);
                showNext();
            }
        }

        @Override
        public void onStep(int i, double v) {

        }
    };

    private void hideAfterDelay(SVGAImageView view) {
        // After 3000 ms this does the same hiding and dequeuing as svgaCallback, without stopping
        // any animation.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (container != null)
                    container.setVisibility(View.GONE);
                if (bgView != null)
                    bgView.setVisibility(View.GONE);
                if (svgaView != null)
                    svgaView.setVisibility(View.GONE);
                if (App.giftAnimations.size() > 0) {
                    App.giftAnimations.remove(0);
                    showNext();
                }
            }
        }, 3000);
    }
}
