/*
 * Plain stand-in (not a rebuild) for the LiteAV live-video SDK, a device/renderer SDK that can't
 * run here. It opens no camera or mic, encodes and sends nothing: it keeps what it is given (URL,
 * config, preview view, camera side, mirror and beauty settings) and tells whether it is pushing.
 * startPusher with a URL tells the listener PUSH_EVT_PUSH_BEGIN on the main thread and returns 0;
 * with an empty URL it returns -1, as the SDK does. stopPusher tells nothing.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePusher {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TXLivePushConfig config = new TXLivePushConfig();
    private ITXLivePushListener listener;
    private TXCloudVideoView previewView;
    private String url;
    private boolean pushing;
    private boolean paused;
    private boolean frontCamera = true;
    private boolean mirror;
    private int beautyStyle;
    private int beautyLevel;
    private int whiteningLevel;
    private int ruddyLevel;

    private final Runnable pushBegin = new Runnable() {
        @Override
        public void run() {
            if (pushing && listener != null) {
                listener.onPushEvent(TXLiveConstants.PUSH_EVT_PUSH_BEGIN, new Bundle());
            }
        }
    };

    public TXLivePusher(Context context) {
        this.context = context;
    }

    public void setConfig(TXLivePushConfig config) {
        this.config = config;
    }

    public void setPushListener(ITXLivePushListener listener) {
        this.listener = listener;
    }

    public void startCameraPreview(TXCloudVideoView view) {
        previewView = view;
    }

    public void stopCameraPreview(boolean clearLastFrame) {
        previewView = null;
    }

    public int startPusher(String url) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        this.url = url;
        pushing = true;
        paused = false;
        mainHandler.post(pushBegin);
        return 0;
    }

    public void stopPusher() {
        mainHandler.removeCallbacks(pushBegin);
        url = null;
        pushing = false;
        paused = false;
    }

    /**
     * The body is empty here; in the SDK this stops the screen capture that startScreenCapture
     * begins, and this stub has no startScreenCapture.
     */
    public void stopScreenCapture() {
    }

    public void pausePusher() {
        paused = true;
    }

    public void resumePusher() {
        paused = false;
    }

    public boolean isPushing() {
        return pushing;
    }

    /**
     * This stub ignores all three arguments and changes no setting; the SDK applies a preset
     * resolution and bitrate for the quality.
     */
    public void setVideoQuality(int quality, boolean adjustBitrate, boolean adjustResolution) {
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public boolean setMirror(boolean enable) {
        mirror = enable;
        return true;
    }

    public boolean setBeautyFilter(int style, int beautyLevel, int whiteningLevel, int ruddyLevel) {
        this.beautyStyle = style;
        this.beautyLevel = beautyLevel;
        this.whiteningLevel = whiteningLevel;
        this.ruddyLevel = ruddyLevel;
        return true;
    }

    // The image effects below change only how frames look; with no frames they have nothing to do.

    public void setExposureCompensation(float value) {
    }

    public void setFilter(Bitmap bitmap) {
    }

    public void setSpecialRatio(float ratio) {
    }

    public void setEyeScaleLevel(int level) {
    }

    public void setFaceSlimLevel(int level) {
    }

    public void setFaceVLevel(int level) {
    }

    public void setChinLevel(int level) {
    }

    public void setFaceShortLevel(int level) {
    }

    public void setNoseSlimLevel(int level) {
    }

    public boolean setGreenScreenFile(String file) {
        return true;
    }

    public void setMotionTmpl(String path) {
    }

    public boolean setMicVolume(float volume) {
        return true;
    }
}
