/*
 * Keeps B2 and A2 tickets and login types per uin in concurrent maps in front of a lazily created
 * database storage. Reads check the map first; on a miss they load the row and cache it with
 * putIfAbsent. Writes update the map and then the row keyed by String.valueOf(uin). Replacing a
 * cached B2 moves the old one into a second map, so callers can still reach the previous ticket.
 */
package com.tencent.wns.account;

import com.tencent.base.Global;
import com.tencent.wns.account.storage.AbsStorage;
import com.tencent.wns.account.storage.DBStorage;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.debug.WnsLog;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Tickets of the WNS process, cached in memory over the account database. A B2 ticket that is
 * replaced is kept as the "last" one, so replies still encrypted under it can be decrypted.
 */
public class TicketDB {
	private static final String TAG = "TicketDB";

	/**
	 * volatile so the double-checked creation in getStorage publishes a fully built instance.
	 */
	private static volatile AbsStorage storage;

	private static final ConcurrentHashMap<Long, B2Ticket> B2_CACHE = new ConcurrentHashMap<Long, B2Ticket>();
	private static final ConcurrentHashMap<Long, B2Ticket> LAST_B2_CACHE = new ConcurrentHashMap<Long, B2Ticket>();
	private static final ConcurrentHashMap<Long, A2Ticket> A2_CACHE = new ConcurrentHashMap<Long, A2Ticket>();
	private static final ConcurrentHashMap<Long, Integer> LOGIN_TYPES = new ConcurrentHashMap<Long, Integer>();

	public static AbsStorage getStorage() {
		// Checked once without the lock, then again under the class lock, so only one DBStorage is
		// ever built.
		if (storage == null) {
			synchronized (TicketDB.class) {
				if (storage == null) {
					storage = new DBStorage(Global.getContext());
				}
			}
		}
		return storage;
	}

	/**
	 * A numeric account is its own uin. Any other text (an open id, say) maps to a stable positive
	 * number of at least 10000; null or empty gives 0.
	 */
	public static long toUin(String account) {
		if (account == null || account.length() == 0) {
			return 0L;
		}
		try {
			// Spaces around a numeric account are ignored, so " 123 " gives 123; the hash below
			// uses the untrimmed text.
			return Long.parseLong(account.trim());
		} catch (NumberFormatException e) {
			// 64-bit FNV-1a of the UTF-16 units, folded into [10000, Long.MAX_VALUE].
			long hash = 0xcbf29ce484222325L;
			for (int i = 0; i < account.length(); i++) {
				hash ^= account.charAt(i);
				hash *= 0x100000001b3L;
			}
			// Clearing the sign bit makes the value non-negative; adding 10000 to small results
			// keeps hashes out of the range below 10000.
			hash &= Long.MAX_VALUE;
			return hash < 10000L ? hash + 10000L : hash;
		}
	}

	/**
	 * The uin of a name account: the one stored with the account when it logged in, else
	 * toUin(nameAccount). Tickets are stored under String.valueOf(uin).
	 */
	public static long uinOf(String nameAccount) {
		if (nameAccount == null) {
			return 0L;
		}
		AccountInfo info = getStorage().getUserInfo(nameAccount);
		// A stored uin of 0 counts as none.
		if (info != null && info.getUin() != 0L) {
			return info.getUin();
		}
		return toUin(nameAccount);
	}

	public static void setLoginType(long uin, int loginType) {
		LOGIN_TYPES.put(uin, loginType);
	}

	/**
	 * The login type recorded for uin in this process, else the one of its stored account, else 0.
	 */
	public static int getLoginType(long uin) {
		Integer type = LOGIN_TYPES.get(uin);
		if (type != null) {
			return type;
		}
		AccountInfo info = getStorage().getUserInfo(String.valueOf(uin));
		int loginType = info == null ? 0 : info.getLocalLoginType();
		// The result, even 0, is cached, so later calls skip the database until setLoginType
		// overwrites it.
		LOGIN_TYPES.put(uin, loginType);
		return loginType;
	}

	public static void saveB2Ticket(long uin, B2Ticket ticket, int loginType) {
		setLoginType(uin, loginType);
		cacheB2(uin, ticket);
		// A null ticket still records the login type but writes nothing.
		if (ticket != null) {
			getStorage().updateB2Ticket(String.valueOf(uin), ticket, loginType);
		}
	}

	/**
	 * @param persist true: also written to the database, under the login type known for uin;
	 *                false: kept in memory only
	 */
	public static void saveB2Ticket(long uin, B2Ticket ticket, boolean persist) {
		cacheB2(uin, ticket);
		if (persist && ticket != null) {
			getStorage().updateB2Ticket(String.valueOf(uin), ticket, getLoginType(uin));
		}
	}

	private static void cacheB2(long uin, B2Ticket ticket) {
		if (ticket == null) {
			WnsLog.w(TAG, "save null B2 of " + uin + " ignored");
			return;
		}
		B2Ticket old = B2_CACHE.put(uin, ticket);
		// Saving the same instance again keeps the previous last ticket rather than replacing it
		// with the current one.
		if (old != null && old != ticket) {
			LAST_B2_CACHE.put(uin, old);
		}
		WnsLog.i(TAG, "B2 of " + uin + " saved");
	}

	public static B2Ticket getLocalB2Ticket(long uin) {
		B2Ticket ticket = B2_CACHE.get(uin);
		if (ticket == null) {
			ticket = getStorage().getB2Ticket(String.valueOf(uin), getLoginType(uin));
			if (ticket != null) {
				// putIfAbsent keeps a ticket another thread saved meanwhile; this call still
				// returns the one it loaded.
				B2_CACHE.putIfAbsent(uin, ticket);
			}
		}
		return ticket;
	}

	public static B2Ticket get_Last_LocalB2Ticket(long uin) {
		return LAST_B2_CACHE.get(uin);
	}

	public static void removeB2Ticket(long uin) {
		B2_CACHE.remove(uin);
		LAST_B2_CACHE.remove(uin);
		// The row is deleted under the login type known now, so that type must still be available
		// at this point.
		getStorage().deleteB2Ticket(String.valueOf(uin), getLoginType(uin));
	}

	/**
	 * A B2 ticket is usable when both the ticket and its key are present.
	 */
	public static boolean checkB2Ticket(String nameAccount, long uin) {
		B2Ticket ticket = getLocalB2Ticket(uin);
		// Both byte arrays must be non-empty; a ticket loaded with NULL columns counts as
		// unusable.
		boolean ok = ticket != null && ticket.getB2() != null && ticket.getB2().length > 0 && ticket.getB2Gt() != null
				&& ticket.getB2Gt().length > 0;
		if (!ok) {
			WnsLog.w(TAG, "no usable B2 for " + nameAccount + "(" + uin + ")");
		}
		return ok;
	}

	public static void saveA2Ticket(long uin, A2Ticket ticket) {
		if (ticket == null) {
			return;
		}
		A2_CACHE.put(uin, ticket);
		getStorage().updateA2Ticket(String.valueOf(uin), ticket);
	}

	public static A2Ticket getLocalA2Ticket(long uin) {
		A2Ticket ticket = A2_CACHE.get(uin);
		if (ticket == null) {
			ticket = getStorage().getA2Ticket(String.valueOf(uin));
			if (ticket != null) {
				A2_CACHE.putIfAbsent(uin, ticket);
			}
		}
		return ticket;
	}

	public static void removeA2Ticket(long uin) {
		A2_CACHE.remove(uin);
		getStorage().deleteA2Ticket(String.valueOf(uin));
	}
}
