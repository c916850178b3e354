/*
 * Keeps the servant for a WT-login account: it takes the uin from the account name, reports
 * whether a named key is in the local A2 ticket, and renews tickets after the server rejects them.
 * updateTicket marks an update as running, drops the B2 ticket, logs in for B2 again and passes
 * the result to the static finishTicketUpdate, which other servants also call. Here the shared
 * afterUpdateCallbacks list and updateTicketFinished flag are touched only while holding that
 * list's lock.
 */
package com.tencent.wns.service;

import com.tencent.wns.account.TicketDB;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.debug.WnsLog;

/**
 * Servant of an account signed in through WT login (login types 0 and 4). Its B2 ticket comes
 * from a B2 login with the account's A2 ticket; when the server rejects the tickets the B2 is
 * dropped and fetched again, and when that fails too the client is told to authenticate anew.
 */
public class WnsBizServant extends AbstractBizServant {

	public WnsBizServant(WnsBinder parent, String[] params) {
		super(parent, params);
	}

	public WnsBizServant(WnsBinder parent, String nameAccount, boolean guest) {
		super(parent, nameAccount, guest);
	}

	public WnsBizServant(WnsBinder parent, String nameAccount, boolean guest, boolean pushEnabled, int pushFlag) {
		super(parent, nameAccount, guest, pushEnabled, pushFlag);
	}

	/**
	 * The uin follows the account, so it is known before login() runs in the constructor.
	 */
	@Override
	public void setNameAccount(String nameAccount) {
		super.setNameAccount(nameAccount);
		// Runs after super.setNameAccount, so the uin always matches the account just set.
		setAccountUin(TicketDB.uinOf(nameAccount));
	}

	/**
	 * A WT key type is usable when the account's A2 ticket holds that key: "a2", "st"/"stkey",
	 * "stsig", "skey", "webkey", "openkey", or a pskey domain.
	 */
	@Override
	protected boolean isVKeyAvaliable(String type) {
		A2Ticket a2 = TicketDB.getLocalA2Ticket(getAccountUin());
		if (a2 == null || type == null) {
			return false;
		}
		byte[] key;
		if ("a2".equalsIgnoreCase(type)) {
			key = a2.getA2();
		} else if ("st".equalsIgnoreCase(type) || "stkey".equalsIgnoreCase(type)) {
			key = a2.getStKey();
		} else if ("stsig".equalsIgnoreCase(type)) {
			key = a2.getStSig();
		} else if ("skey".equalsIgnoreCase(type)) {
			key = a2.getSkey();
		} else if ("webkey".equalsIgnoreCase(type)) {
			key = a2.getWebKey();
		} else if ("openkey".equalsIgnoreCase(type)) {
			key = a2.getOpenkey();
		} else {
			// Any unmatched type is treated as a pskey domain, and a missing pskey map means the
			// key is unavailable.
			key = a2.getpSkey() == null ? null : a2.getpSkey().get(type);
		}
		// An empty key array counts as unavailable, the same as null.
		return key != null && key.length > 0;
	}

	/**
	 * Runs on the invoker thread for MSG_UPDATE_TICKETS.
	 */
	@Override
	protected void updateTicket(int errCode) {
		WnsLog.w(TAG, "BEGIN UpdateTicket of " + getAccountUin() + " for err = " + errCode);
		// Set while the update runs, so B2 login failures during it queue no second update.
		synchronized (afterUpdateCallbacks) {
			// This uses the same lock as finishTicketUpdate, so the flag and the callback list
			// change together.
			updateTicketFinished = true;
		}
		// The B2 is removed first so ensureB2Login cannot reuse the rejected one; checkB2Ticket
		// then decides success.
		TicketDB.removeB2Ticket(getAccountUin());
		ensureB2Login();
		finishTicketUpdate(TicketDB.checkB2Ticket(getNameAccount(), getAccountUin()), errCode);
	}

	/**
	 * On success the queued callbacks run and later expiries may update again. On failure they
	 * are dropped, the flag stays set and the client gets an auth-failed event for the account.
	 */
	protected void finishTicketUpdate(boolean success, int errCode) {
		finishTicketUpdate(this, success, errCode);
	}

	/**
	 * finishTicketUpdate for any servant whose tickets were renewed (OAuth accounts too).
	 */
	static void finishTicketUpdate(AbstractBizServant servant, boolean success, int errCode) {
		Runnable[] callbacks;
		synchronized (servant.afterUpdateCallbacks) {
			// The callbacks are copied and cleared under the lock but run after it is released, so
			// a callback may queue again without holding the lock.
			callbacks = servant.afterUpdateCallbacks.toArray(new Runnable[servant.afterUpdateCallbacks.size()]);
			servant.afterUpdateCallbacks.clear();
			if (success) {
				// Only success clears the flag, so after a failure no further update is queued.
				servant.updateTicketFinished = false;
			}
		}
		if (success) {
			WnsLog.i(servant.TAG, "END UpdateTicket of " + servant.getAccountUin() + " Success, run " + callbacks.length + " callbacks");
			for (Runnable callback : callbacks) {
				if (callback != null) {
					callback.run();
				}
			}
		} else {
			WnsLog.e(servant.TAG, "END UpdateTicket of " + servant.getAccountUin() + " Failed, need auth again");
			WnsNotify.sendEvent(5, errCode, servant.getNameAccount());
		}
	}

	/**
	 * 4 when the account signed in with login type 4, else 0.
	 */
	protected int getLoginTypeCode() {
		// Any login type other than 4, including an unknown one, is written as 0.
		return TicketDB.getLoginType(getAccountUin()) == 4 ? 4 : 0;
	}

	/**
	 * The saved form read back by instanceFactory: account; guest; push; push flag; xiaomi id;
	 * huawei id; login type.
	 */
	@Override
	public String toString() {
		return nameAccount + ";" + guest + ";" + pushEnabled + ";" + pushFlag + ";" + xiaomiId + ";" + huaweiId + ";" + getLoginTypeCode();
	}
}
