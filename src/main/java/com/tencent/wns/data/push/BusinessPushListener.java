package com.tencent.wns.data.push;

import com.tencent.wns.jce.PUSHAPI.STMsg;

import java.util.List;

/**
 * Push消息的监听接口
 */
public interface BusinessPushListener {
	/**
	 * boolean notify for clients
	 * @param uin uin
	 * @param notifyList push msgs
	 * @param from 来源
	 * @return
	 */
	public boolean notifyListener(long uin, List<STMsg> notifyList, byte from);
}
