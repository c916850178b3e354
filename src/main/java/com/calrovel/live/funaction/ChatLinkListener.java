package com.calrovel.live.funaction;

import android.widget.Chronometer;

import com.calrovel.live.model.DanmakuEntity;
import com.calrovel.live.model.EndLiveModel;
import com.calrovel.live.model.LiveModel;

import java.util.List;

/**
 * Callbacks for the chat room's danmaku, live end, link, mic, camera and beauty events, and room refresh.
 */
public interface ChatLinkListener {
    void onDanmaku(DanmakuEntity danMuEntity);
    void onLiveEnd(EndLiveModel endLiveModel, Chronometer chronometer);
    void onLinkRequest(String linkId, LiveModel liveModel, List<LiveModel> list);
    void onCameraSwitch();
    void onLinkClosed();
    void onMicToggled(boolean enableMic);
    void onBeautySetting();
    void onBeautySwitch();
    void onSpeakerChanged();
    void onTimeout();
    void onRoomRefresh();
}
