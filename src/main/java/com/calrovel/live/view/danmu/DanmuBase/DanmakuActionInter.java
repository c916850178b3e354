/*
 * Callback a channel uses to make its manager dispatch queued items.
 */
package com.calrovel.live.view.danmu.DanmuBase;

public interface DanmakuActionInter<T> {

    void dispatchPending();
}
