/*
 * Contract a push client fulfils: it supplies the WNS client and a handler thread, and receives
 * pushes, timer changes, error reports and reborn events.
 */
package com.tencent.wns.ipc;

import android.os.HandlerThread;

import com.tencent.base.Global;
import com.tencent.wns.client.WnsClient;
import com.tencent.wns.data.PushData;

public interface IPushClient {

    /**
     * Action name built from this app's package name.
     */
    String PUSH_ACTION = String.format("wns.push.to.%s", Global.getPackageName());

    WnsClient getWnsClient();

    HandlerThread getPushHandleThread();

    boolean report(String homeUin, String peerUin, String errorReport);

    boolean onPushReceived(PushData[] pushDatas);

    void onWnsTimer(String timerType, boolean on);

    void onRebornTime();
}
