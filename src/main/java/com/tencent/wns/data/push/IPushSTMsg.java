/*
 * Handlers for single tagged push messages, which BusinessPush looks up by tag and calls with the
 * message and uin.
 */
package com.tencent.wns.data.push;

import com.tencent.wns.jce.PUSHAPI.STMsg;

//业务推送的STMsg接口
public interface IPushSTMsg {
    public boolean handleSTMsg(STMsg stream, Long uin);
    
    public void handleSTMsgAsync(final STMsg stream, final Long uin, final HandlePushSTMsgCallback callback);
   
    public interface HandlePushSTMsgCallback {
        void handledSucc();
    }
}
