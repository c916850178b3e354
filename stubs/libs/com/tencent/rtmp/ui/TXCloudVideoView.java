/*
 * Plain stand-in (not a rebuild) for the LiteAV live-video SDK, a device/renderer SDK that can't
 * run here. The view the SDK renders video into; here an empty FrameLayout that keeps its render
 * mode and shows no debug log.
 */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

    private int renderMode;

    /**
     * This stub has only the layout-inflation constructor; the SDK also has
     * TXCloudVideoView(Context) for views built in code.
     */
    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    public void disableLog(boolean disable) {
    }

    public void clearLog() {
    }

    public void setLogText(Bundle status, Bundle event, int eventType) {
    }
}
