/*
 * Maps a name account to the number TicketDB.uinOf gives and reads or writes tickets straight
 * through the shared TicketDB storage, past TicketDB's in-memory caches. Every ticket row is keyed
 * by String.valueOf of that number, so it finds what TicketDB wrote for the same account.
 */
package com.tencent.wns.account;

import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.data.B2Ticket;

import java.util.HashMap;
import java.util.List;

/**
 * The app process's view of the account database the WNS process writes: logged-in accounts and
 * their tickets, used when the service cannot be asked. Tickets are keyed by the account's uin,
 * as TicketDB stores them.
 */
public class AccountDB {

	public static long toUin(String account) {
		return TicketDB.uinOf(account);
	}

	/**
	 * A null ticket removes the cached one, so the cache never serves a ticket the service no
	 * longer has.
	 */
	public static void cacheA2Ticket(String nameAccount, A2Ticket ticket) {
		if (nameAccount == null) {
			return;
		}
		// An account with no stored uin falls back to TicketDB.toUin, so the key stays stable
		// either way.
		String key = String.valueOf(TicketDB.uinOf(nameAccount));
		if (ticket == null) {
			TicketDB.getStorage().deleteA2Ticket(key);
		} else {
			TicketDB.getStorage().updateA2Ticket(key, ticket);
		}
	}

	public static A2Ticket getCachedA2Ticket(String nameAccount) {
		if (nameAccount == null) {
			return null;
		}
		return TicketDB.getStorage().getA2Ticket(String.valueOf(TicketDB.uinOf(nameAccount)));
	}

	/**
	 * Every stored account that has an A2 ticket, with that ticket.
	 */
	public static HashMap<AccountInfo, A2Ticket> getCachedA2TicketList() {
		HashMap<AccountInfo, A2Ticket> result = new HashMap<AccountInfo, A2Ticket>();
		HashMap<String, A2Ticket> tickets = TicketDB.getStorage().getA2TicketList();
		for (AccountInfo info : getAccountList()) {
			// Accounts without an A2 row are left out of the result.
			A2Ticket ticket = tickets.get(String.valueOf(info.getUin()));
			if (ticket != null) {
				result.put(info, ticket);
			}
		}
		return result;
	}

	public static List<AccountInfo> getAccountList() {
		return TicketDB.getStorage().getUserInfoList();
	}

	public static B2Ticket getCachedB2Ticket(long uin, int loginType) {
		return TicketDB.getStorage().getB2Ticket(String.valueOf(uin), loginType);
	}
}
