/*
 * Adapts the account servant to the anonymous account: it is always anonymous, holds no keys, and
 * a ticket error only drops the callbacks waiting on a renewal. Its uin follows what the ticket
 * store maps its name account to.
 */
package com.tencent.wns.service;

import com.tencent.wns.account.TicketDB;
import com.tencent.wns.debug.WnsLog;

/**
 * Servant of the anonymous account (login type 2, account "999"). Until the anonymous registration
 * has given it a uin of its own its uin is 999: no B2 login (below 10000) and no push registration.
 */
public class AnonymousBizServant extends AbstractBizServant {

	public static final String ANONYMOUS_ACCOUNT = "999";

	public AnonymousBizServant(WnsBinder parent, String[] params) {
		super(parent, params);
	}

	public AnonymousBizServant(WnsBinder parent, boolean pushEnabled) {
		super(parent, ANONYMOUS_ACCOUNT, false, pushEnabled, 0);
	}

	@Override
	public void setNameAccount(String nameAccount) {
		super.setNameAccount(nameAccount);
		// The uin the server gave the anonymous account at registration, else 999.
		setAccountUin(TicketDB.uinOf(nameAccount));
	}

	@Override
	public boolean isAnonymous() {
		return true;
	}

	@Override
	protected boolean allowRegPush() {
		// Example: 999 gives false; a uin of 10000 or more from anonymous registration gives true.
		return getAccountUin() >= 10000L;
	}

	/**
	 * The anonymous account holds no keys.
	 */
	@Override
	protected boolean isVKeyAvaliable(String type) {
		return false;
	}

	/**
	 * There is no ticket to renew, and running the queued callbacks again would only meet the same
	 * error, so they are dropped.
	 */
	@Override
	protected void updateTicket(int errCode) {
		// The list is logged and cleared under the lock that guards it, so no callback can be
		// queued between the count and the clear.
		synchronized (afterUpdateCallbacks) {
			WnsLog.w(TAG, "UpdateTicket of anonymous " + getAccountUin() + " for err = " + errCode + ", nothing to renew, "
					+ afterUpdateCallbacks.size() + " callbacks dropped");
			afterUpdateCallbacks.clear();
		}
	}

	@Override
	public String toString() {
		// The saved form that recoverServants reads back: fields split by ';', with login type 2
		// last.
		return nameAccount + ";" + guest + ";" + pushEnabled + ";" + pushFlag + ";" + xiaomiId + ";" + huaweiId + ";" + 2;
	}
}
