/*
 * Extends the cloud video view with two constructors and overrides its three log hooks with empty
 * bodies, so disabling, clearing or setting log text does nothing here.
 */
package com.calrovel.live.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TCVideoView extends TXCloudVideoView {
  public TCVideoView(Context context) {
    this(context, null);
  }

  public TCVideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void disableLog(boolean disable) {

  }

  @Override
  public void clearLog() {

  }

  @Override
  public void setLogText(Bundle status, Bundle event, int eventType) {

  }
}
