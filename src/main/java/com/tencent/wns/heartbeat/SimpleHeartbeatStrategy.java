/*
 * Heartbeat strategy for short connections: it sends only in scenes 1 to 5 and 7. Reset covers 1,
 * 2 and 5 to 8, but 6 and 8 never send, so only 1, 2, 5 and 7 lead to a reset.
 */
package com.tencent.wns.heartbeat;

/**
 * 为短连接的心跳传输策略
 * 
 */
public class SimpleHeartbeatStrategy extends HeartbeatStrategy {
	private static final String TAG = "SimpleHeartbeatStrategy";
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
			case 7:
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
