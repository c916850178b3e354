/*
 * Holds one shared instance of each heartbeat strategy, made once when the class loads; each
 * getter returns that same object rather than a new one.
 */
package com.tencent.wns.heartbeat;

public class StrategyFactory {
	private static final HeartbeatStrategy imStrategy = new IMHeartbeatStrategy();

	public static HeartbeatStrategy getImHeartbeatStrategy() {
		return imStrategy;
	}

	private static final HeartbeatStrategy simpleStrategy = new SimpleHeartbeatStrategy();

	public static HeartbeatStrategy getSimpleHeartbeatStrategy() {
		return simpleStrategy;
	}

	private static final HeartbeatStrategy defaultStrategy = new DefaultHeartbeatStrategy();

	public static HeartbeatStrategy getDefaultHeartbeatStrategy() {
		return defaultStrategy;
	}

}
