/*
 * Heartbeat strategy for IM: it allows scenes 1 through 8 and resets the alarm period after scenes
 * 1, 2 and 5 through 8, so scenes 3 and 4 send without a reset.
 */
package com.tencent.wns.heartbeat;

/**
 * 为im的心跳传输策略
 *
 */
public class IMHeartbeatStrategy extends HeartbeatStrategy {

	private static final String TAG = "IMHeartbeatStrategy";

	@Override
	public boolean enableResetHBPeriod(byte scene) {
		boolean b = false;
		switch (scene) {
		case 1:
		case 2:
		case 5:
		case 6:
		case 7:
		case 8:
			b = true;
			break;
		}

		return b;
	}

	@Override
	public boolean canSendHB(byte scene) {
		boolean b = false;
		switch (scene) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			b = true;
			break;
		}
		return b;
	}

	@Override
	public String toString() {
		return TAG;
	}

}
