/*
 * Sends WnsCmdLoginOff under whichever of the two commands the caller passes. The body is the same
 * for both; the command string alone selects the server's behaviour.
 */
package com.tencent.wns.data.protocol;

import com.tencent.wns.jce.QMF_SERVICE.WnsCmdLoginOff;

/**
 * Tells the server an account leaves (WnsCmdLoginOff). With "wns.logoff" the server forgets the
 * account's B2 tickets and push registration; with "wns.offline" it only stops pushing to this
 * connection until the account registers push again.
 */
public class LoginOffRequest extends JceRequest<WnsCmdLoginOff> {

	public static final String CMD_LOGOFF = "wns.logoff";
	public static final String CMD_OFFLINE = "wns.offline";

	public LoginOffRequest(long uin, String cmd, OnDataSendListener callback) {
		// No reply class, so on success the listener gets the QmfDownstream.
		super(uin, cmd, new WnsCmdLoginOff(uidBytes(uin), String.valueOf(uin)), null, callback);
		// 5 s instead of the 30 s default.
		timeOut = 5 * 1000;
	}
}
