/*
 * Plain stand-in (not a rebuild) for the LiteAV live-video SDK, a device/renderer SDK that can't
 * run here. The listener a TXLivePusher tells of its push events.
 */
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePushListener {

    void onPushEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
