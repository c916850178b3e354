/*
 * Declares what a live chat-room screen must provide to code that drives it: showing live,
 * end-of-live, notice and message content, toggling mute, follow and the gift panel, updating the
 * viewer count, clearing chat, and reporting room state and its TCChatRoomMgr.
 */
package com.calrovel.live.activity.roomInterface;

import android.widget.Chronometer;

import com.calrovel.live.activity.mgr.TCChatRoomMgr;
import com.calrovel.live.model.EndLiveModel;
import com.calrovel.live.model.LiveModel;

import java.util.List;

public interface NewChatRoomInterface {
	
	void showLiveInfo(String thumb, LiveModel liveModel, List<LiveModel> liveLists);

	void showEndLive(long live_time, EndLiveModel infoEndLiveBean, Chronometer live_duration);

	void showNotice(String titleInfo);

	void setMute(boolean mute);

	void showMessage(String sendMessage);

	void setFollowEnabled(boolean enabled);

	void updateViewerCount(int tempmembers);

	void hideKeyboard();

	void clearChat();

	TCChatRoomMgr getChatRoomMgr();

	boolean isAnchor();

	void onExitRoom();

	void onEnterRoom();

	boolean isPlaying();

	void showGiftPanel2();

	void hideGiftPanel();

	void refreshRoomInfo();
}
