/*
 * Plain stand-in (not a rebuild) for the LiteAV live-video SDK, a device/renderer SDK that can't
 * run here. The play settings: it only keeps what it is given.
 */
package com.tencent.rtmp;

public class TXLivePlayConfig {

    boolean autoAdjustCacheTime;
    float maxAutoAdjustCacheTime;
    float minAutoAdjustCacheTime;
    boolean aec;

    public void setAutoAdjustCacheTime(boolean enable) {
        autoAdjustCacheTime = enable;
    }

    public void setMaxAutoAdjustCacheTime(float seconds) {
        maxAutoAdjustCacheTime = seconds;
    }

    public void setMinAutoAdjustCacheTime(float seconds) {
        minAutoAdjustCacheTime = seconds;
    }

    public void enableAEC(boolean enable) {
        aec = enable;
    }
}
