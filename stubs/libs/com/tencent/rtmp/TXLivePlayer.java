/*
 * Plain stand-in (not a rebuild) for the LiteAV live-video SDK, a device/renderer SDK that can't
 * run here. It fetches, decodes and renders nothing: it keeps what it is given (URL, config, view,
 * render settings) and tells whether it is playing. startPlay with a URL tells the listener
 * PLAY_EVT_PLAY_BEGIN on the main thread and returns 0; with an empty URL it returns -1, as the SDK
 * does. stopPlay tells nothing.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {

    public static final int PLAY_TYPE_LIVE_FLV = 1;
    public static final int PLAY_TYPE_LIVE_RTMP_ACC = 5;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TXLivePlayConfig config = new TXLivePlayConfig();
    private ITXLivePlayListener listener;
    private TXCloudVideoView playerView;
    private String url;
    private int playType;
    private boolean playing;
    private boolean paused;
    private int renderMode;
    private int renderRotation;
    private boolean hardwareDecode;

    private final Runnable playBegin = new Runnable() {
        @Override
        public void run() {
            if (playing && listener != null) {
                listener.onPlayEvent(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, new Bundle());
            }
        }
    };

    public TXLivePlayer(Context context) {
        this.context = context;
    }

    public void setConfig(TXLivePlayConfig config) {
        this.config = config;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    public void setPlayerView(TXCloudVideoView view) {
        playerView = view;
    }

    /**
     * Only an empty URL gets -1 in this stub; the SDK also returns -2 for an invalid URL and -3
     * for an invalid play type.
     */
    public int startPlay(String url, int playType) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        this.url = url;
        this.playType = playType;
        playing = true;
        paused = false;
        mainHandler.post(playBegin);
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        mainHandler.removeCallbacks(playBegin);
        url = null;
        playing = false;
        paused = false;
        return 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    public void setRenderRotation(int rotation) {
        renderRotation = rotation;
    }

    /**
     * This stub always returns true; the SDK returns false when the device cannot decode in
     * hardware.
     */
    public boolean enableHardwareDecode(boolean enable) {
        hardwareDecode = enable;
        return true;
    }
}
