/*
 * Binds MessageChatFragment's rvMessageChat to the required view lv_message_chat found in source,
 * failing if that id is missing; reset sets the field back to null.
 */
package com.calrovel.live.fragment;

import butterknife.ButterKnife;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calrovel.live.R;

public class MessageChatFragment$$ViewInjector
{
	public static void inject(ButterKnife.Finder finder, final MessageChatFragment target, Object source)
	{
		target.rvMessageChat = (XRecyclerView) finder.findRequiredView(source, R.id.lv_message_chat, "field 'rvMessageChat'");
	}

	public static void reset(MessageChatFragment target)
	{
		target.rvMessageChat = null;
	}
}
