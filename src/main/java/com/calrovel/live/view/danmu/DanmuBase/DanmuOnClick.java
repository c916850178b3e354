/*
 * Receives the LiveModel parsed from a danmaku when its jump button is tapped.
 */
package com.calrovel.live.view.danmu.DanmuBase;

import com.calrovel.live.model.LiveModel;

public interface DanmuOnClick {
    public void onLiveClick(LiveModel liveModel);
}
