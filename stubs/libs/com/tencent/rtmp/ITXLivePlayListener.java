/*
 * Plain stand-in (not a rebuild) for the LiteAV live-video SDK, a device/renderer SDK that can't
 * run here. The listener a TXLivePlayer tells of its play events.
 */
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {

    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
