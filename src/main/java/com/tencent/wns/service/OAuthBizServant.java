/*
 * Adapts the account servant to OAuth accounts. Whether a key is usable depends on the access
 * token AuthManager holds for the account's open id. A ticket update renews that token, fetches
 * the B2 ticket again and reports the outcome to WnsBizServant. The uin follows the ticket store's
 * mapping of the name account, and the saved form ends with the OAuth login type.
 */
package com.tencent.wns.service;

import com.tencent.wns.account.TicketDB;
import com.tencent.wns.auth.AuthManager;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.oauth.OAuthToken;

/**
 * Servant of an account signed in through OAuth (login types 1, 3, 7 and 8: WeChat and QQ open
 * accounts). Its name account is the uid the server gave it; its B2 ticket came with the OAuth
 * sign-in, and its access token is renewed through the session before it expires.
 */
public class OAuthBizServant extends AbstractBizServant {

	public OAuthBizServant(WnsBinder parent, String[] params) {
		super(parent, params);
	}

	public OAuthBizServant(WnsBinder parent, String nameAccount, boolean guest) {
		super(parent, nameAccount, guest);
	}

	public OAuthBizServant(WnsBinder parent, String nameAccount, boolean guest, boolean pushEnabled, int pushFlag) {
		super(parent, nameAccount, guest, pushEnabled, pushFlag);
	}

	@Override
	public void setNameAccount(String nameAccount) {
		super.setNameAccount(nameAccount);
		// Keeps the uin in step with the name account, since the token, the tickets and the login
		// type are all looked up by uin.
		setAccountUin(TicketDB.uinOf(nameAccount));
	}

	/**
	 * The access token of the account's open id is usable until it expires; the type is not
	 * looked at, an OAuth account has only that one key.
	 */
	@Override
	protected boolean isVKeyAvaliable(String type) {
		String openId = AuthManager.getInstance().getNameAccount(getAccountUin());
		if (openId == null) {
			return false;
		}
		OAuthToken token = AuthManager.getInstance().getAccessToken(openId);
		// The key is usable only while expireTime is after now; e.g. expireTime 5,000 at now 5,000
		// counts as expired.
		return token != null && token.expireTime > System.currentTimeMillis();
	}

	/**
	 * Runs on the invoker thread for MSG_UPDATE_TICKETS: the access token is renewed, the B2
	 * ticket dropped and fetched again.
	 */
	@Override
	protected void updateTicket(int errCode) {
		WnsLog.w(TAG, "BEGIN UpdateTicket of " + getAccountUin() + " for err = " + errCode);
		synchronized (afterUpdateCallbacks) {
			updateTicketFinished = true;
		}
		checkTokenExpiredAndUpdate(getAccountUin(), true);
		// The old B2 ticket is dropped before ensureB2Login, so the checkB2Ticket below passes
		// only if a new one was stored.
		TicketDB.removeB2Ticket(getAccountUin());
		ensureB2Login();
		// On failure the account has to sign in through OAuth again.
		WnsBizServant.finishTicketUpdate(this, TicketDB.checkB2Ticket(getNameAccount(), getAccountUin()), errCode);
	}

	/**
	 * The OAuth login type the account signed in with (1, 3, 7 or 8); 1 when it is not known.
	 */
	protected int getLoginTypeCode() {
		int type = TicketDB.getLoginType(getAccountUin());
		switch (type) {
		case 1:
		case 3:
		case 7:
		case 8:
			return type;
		}
		// Any other stored type falls back to 1; e.g. 2 gives 1, and 7 gives 7.
		return 1;
	}

	@Override
	public String toString() {
		return nameAccount + ";" + guest + ";" + pushEnabled + ";" + pushFlag + ";" + xiaomiId + ";" + huaweiId + ";" + getLoginTypeCode();
	}
}
