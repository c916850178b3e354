/*
 * ret is 0 on success and otherwise the failing request's error code, either a WNS code or one of
 * SessionManager's ERR_* values. onPushRegisterResult also gets the request that was sent.
 */
package com.tencent.wns.session;

import com.tencent.wns.data.protocol.Request;

/**
 * Receives what the session learns for the accounts of the WNS process (the service registers
 * one through SessionManager.setSessionListener and passes it on to the account's servant). Called
 * on the session's callback thread.
 */
public interface SessionListener {

	/** States are SessionManager.STATE_*: 0 closed, 1 connecting, 2 handshaking, 3 opened. */
	void onSessionStateChanged(int oldState, int newState);

	void onB2LoginResult(long uin, int ret);

	void onPushRegisterResult(long uin, int ret, Request req);

	void onHeartBeatResult(long uin, int ret, byte scene);
}
