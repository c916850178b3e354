/*
 * Callback through which a page handles a Message it has been sent.
 */
package com.calrovel.live.utils.Handler;

import android.os.Message;

/**
 * 页面在界面线程处理发给它的消息
 */
public interface CommonDoHandler {

    void doHandler(Message msg);
}
