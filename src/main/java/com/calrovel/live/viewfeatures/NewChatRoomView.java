/*
 * Display contract for a chat-room screen covering init, user info with follow state, messages and
 * notices by type, loading, alerts and hints. It also covers list refresh, clear and empty state,
 * input hiding, join tips, scrolling, the gift panel, room reset, back press and link end.
 */
package com.calrovel.live.viewfeatures;

import com.calrovel.live.model.UinfoModel;
import com.calrovel.live.model.base.CommonParseModel;

public interface NewChatRoomView {

    void onInit();

    void showUserInfo(CommonParseModel<UinfoModel> userinfoInfo, String head, int isFollow);

    void showMessage(String message, int type);

    void setLoading(boolean b);

    void hideLoading();

    void showNotice(String message, int type);

    void showCode(int code);

    void clearList();

    void showAlert(String msg, int type);

    void showHint(String msg);

    void refreshList();

    void showEmpty();

    void hideInput();

    void showJoinTip(String tip);

    void onBackPressed();

    void scrollToBottom();

    void showGiftPanel();

    void resetRoom();

    void onLinkEnd();
}
