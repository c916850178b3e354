/*
 * Allows heartbeats in every scene and never resets the alarm period.
 */
package com.tencent.wns.heartbeat;

public class DefaultHeartbeatStrategy extends HeartbeatStrategy {

	@Override
	public boolean enableResetHBPeriod(byte scene) {
		return false;
	}
	@Override
	public boolean canSendHB(byte scene) {
		return true;
	}
}
