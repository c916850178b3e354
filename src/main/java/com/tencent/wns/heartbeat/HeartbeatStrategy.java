package com.tencent.wns.heartbeat;

/**
 * 外部可以自定义发送心跳的策略，满足自己的特殊需求
 * </br>
 */
public abstract class HeartbeatStrategy {
	/**
	 * 是否允许在该场景下发送心跳
	 * @param scene 触发心跳的场景
	 * @return  true发送心跳，false不发
	 */
	public abstract boolean canSendHB(byte scene);
	/**
	 * 发送完心跳后，是否需要重置ALarm计时
	 * @param scene 发送心跳的原因
	 * @return true：重置；false：不重置
	 */
	public abstract boolean enableResetHBPeriod(byte scene);
}
