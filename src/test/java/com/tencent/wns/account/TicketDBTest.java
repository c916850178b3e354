/*
 * Saves two B2 tickets for one uin in turn. TicketDB must return the second as current and the
 * first as last, and AccountDB's cache must return the second under login type 3.
 */
package com.tencent.wns.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tencent.base.Global;
import com.tencent.wns.data.B2Ticket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A renewed B2 ticket replaces the old one in the WNS process (which keeps the old one for late
 * replies) and in the database the app process reads.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketDBTest {

	@Test
	public void renewedB2IsStoredAndOldOneKeptForLateReplies() {
		Global.init(RuntimeEnvironment.getApplication(), null);
		long uin = 40001L;
		B2Ticket first = new B2Ticket("b2-one".getBytes(), "gt-one".getBytes());
		B2Ticket second = new B2Ticket("b2-two".getBytes(), "gt-two".getBytes());
		// The first save names login type 3; the second passes a boolean instead, yet the cached
		// read under 3 below still finds the second ticket.
		TicketDB.saveB2Ticket(uin, first, 3);
		TicketDB.saveB2Ticket(uin, second, true);

		// Here the uid passed is the decimal text of the uin.
		assertTrue(TicketDB.checkB2Ticket("40001", uin));
		assertArrayEquals("b2-two".getBytes(), TicketDB.getLocalB2Ticket(uin).getB2());
		assertArrayEquals("b2-one".getBytes(), TicketDB.get_Last_LocalB2Ticket(uin).getB2());

		// The app process sees the renewed ticket under the account's login type.
		B2Ticket cached = AccountDB.getCachedB2Ticket(uin, 3);
		assertNotNull(cached);
		assertArrayEquals("b2-two".getBytes(), cached.getB2());
		assertArrayEquals("gt-two".getBytes(), cached.getB2Gt());
	}
}
