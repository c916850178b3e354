/*
 * Declares the callbacks a chat room uses to pass out received messages, member join or leave
 * updates, close requests and notice signals.
 */
package com.calrovel.live.fragment.newChatRoom;

import com.tencent.TIMMessage;
import com.tencent.TIMUserProfile;

public interface ChatRoomListener {

    //消息处理
    void onMessageReceived(TIMMessage msg);

    //承载成员加入，退出的刷新消息状态
    void onMemberEvent(int unreadCount, String watchNum, TIMUserProfile user, String groupId);

    //退出界面
    void onClose();

    //后台通知信令
    void onNotice(String sender);

}
