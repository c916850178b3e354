/*
 * Same single dispatch callback, implemented by the fish-group manager.
 */
package com.calrovel.live.view.danmu.DanmuBase;

//鱼的弹幕
public interface DanmakuActionInter2<T> {

    void dispatchPending();
}
