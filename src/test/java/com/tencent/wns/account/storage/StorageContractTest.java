/*
 * Drives one AbsStorage through write, replace, read and delete for accounts, A2 tickets,
 * per-login-type B2 tickets and pushes, with counts taken relative to rows already there. A second
 * test writes a raw version-17 database file, lets DBHelper upgrade it, and checks that the old
 * push row survives and the newer columns and tables work. The helpers at the bottom build the
 * records with fixed values that the assertions rely on.
 */
package com.tencent.wns.account.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.base.Global;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.PushData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;

/**
 * The local database behind AbsStorage keeps accounts, A2 tickets, B2 tickets per login
 * type and pushes of several accounts, replaces and removes them; DBHelper brings the database an
 * older version left up to date without losing its rows. (TicketDBTest covers TicketDB's B2 cache.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StorageContractTest {

	@Test
	public void accountsTicketsAndPushesAreKeptReplacedAndRemovedPerAccount() throws InterruptedException {
		Global.init(RuntimeEnvironment.getApplication(), null);
		AbsStorage storage = TicketDB.getStorage();
		// Rows other tests of this process left stay: counts are taken relative to them.
		int users = storage.getUserInfoList().size();
		int a2Count = storage.getA2TicketList().size();

		// Accounts: newest login first; a second write of an account replaces it.
		assertTrue(storage.updateUserInfo(account("24001", 24001L, 1000L, "first")));
		assertTrue(storage.updateUserInfo(account("wx_open_24002", 200024002L, 2000L, "second")));
		// Same name account with a later login time, 3000, so this row replaces the first instead
		// of adding one and now sorts ahead of the 2000 row.
		assertTrue(storage.updateUserInfo(account("24001", 24001L, 3000L, "first again")));
		List<AccountInfo> accounts = storage.getUserInfoList();
		assertEquals(users + 2, accounts.size());
		int first = indexOf(accounts, "24001");
		int second = indexOf(accounts, "wx_open_24002");
		assertEquals("first again", accounts.get(first).getNickName());
		assertTrue(first < second);
		assertEquals(200024002L, accounts.get(second).getUin());
		// 7 comes from the account helper, which sets it on every account.
		assertEquals(7, storage.getUserInfo("wx_open_24002").getLocalLoginType());
		assertTrue(storage.deleteUserInfo("24001"));
		assertFalse(storage.deleteUserInfo("24001")); // already gone
		assertNull(storage.getUserInfo("24001"));
		assertEquals(users + 1, storage.getUserInfoList().size());

		// A2 tickets of two accounts; one replaced, one removed.
		assertTrue(storage.updateA2Ticket("24001", a2("a2-one", "st-one")));
		assertTrue(storage.updateA2Ticket("24002", a2("a2-two", "st-two")));
		// Replacing an account's A2 ticket keeps the count at two new rows.
		assertTrue(storage.updateA2Ticket("24001", a2("a2-one-new", "st-one-new")));
		HashMap<String, A2Ticket> a2s = storage.getA2TicketList();
		assertEquals(a2Count + 2, a2s.size());
		assertArrayEquals("a2-one-new".getBytes(), a2s.get("24001").getA2());
		assertArrayEquals("st-two".getBytes(), storage.getA2Ticket("24002").getStKey());
		assertTrue(storage.deleteA2Ticket("24002"));
		assertNull(storage.getA2Ticket("24002"));
		assertEquals(a2Count + 1, storage.getA2TicketList().size());

		// B2 tickets: one per account and login type.
		assertTrue(storage.updateB2Ticket("24001", new B2Ticket("b2-qq".getBytes(), "gt-qq".getBytes()), 0));
		assertTrue(storage.updateB2Ticket("24001", new B2Ticket("b2-wx".getBytes(), "gt-wx".getBytes()), 3));
		assertTrue(storage.updateB2Ticket("24001", new B2Ticket("b2-wx2".getBytes(), "gt-wx2".getBytes()), 3));
		assertArrayEquals("b2-qq".getBytes(), storage.getB2Ticket("24001", 0).getB2());
		assertArrayEquals("gt-wx2".getBytes(), storage.getB2Ticket("24001", 3).getB2Gt());
		assertTrue(storage.deleteB2Ticket("24001", 3));
		assertNull(storage.getB2Ticket("24001", 3));
		assertArrayEquals("b2-qq".getBytes(), storage.getB2Ticket("24001", 0).getB2());

		// Pushes of two accounts, read back per account and dropped when expired or old.
		long before = System.currentTimeMillis() - 1;
		assertTrue(storage.addPushData(24001L, push("gift", 11L), (byte) 1) > 0);
		// The 2 ms pauses keep stored times apart, so the read order gift then chat is fixed.
		Thread.sleep(2);
		assertTrue(storage.addPushData(24001L, push("chat", 12L), (byte) 2) > 0);
		Thread.sleep(2);
		assertTrue(storage.addPushData(24002L, push("notice", 21L), (byte) 1) > 0);
		PushData[] pushes = storage.getAllPushData(24001L);
		assertEquals(2, pushes.length);
		assertArrayEquals("gift".getBytes(), pushes[0].getData());
		// getAddTime returns the 12 that was set, yet getPushDataByTime(before) below still finds
		// both rows, so that filter works on when the row was stored, not on the add time.
		assertEquals(12L, pushes[1].getAddTime());
		assertEquals(2, pushes[1].getSrc());
		assertEquals(2, storage.getPushDataByTime(24001L, before).length);
		assertEquals(0, storage.getPushDataByTime(24001L, System.currentTimeMillis() + 60000L).length);
		// Removes the 2 rows of 24001 only; 24002's row remains.
		assertEquals(2, storage.delExpiredPush(24001L, System.currentTimeMillis() + 1));
		assertEquals(0, storage.getAllPushData(24001L).length);
		assertEquals(1, storage.getAllPushData(24002L).length);
		// With 1 as the second argument the newest row is kept. With 0 below, every row older than
		// the bound goes, including rows other tests left, hence >= 1.
		storage.delOldPushDataByTime(System.currentTimeMillis() + 1, 1); // the newest one stays
		assertEquals(1, storage.getAllPushData(24002L).length);
		assertTrue(storage.delOldPushDataByTime(System.currentTimeMillis() + 1, 0) >= 1);
		assertEquals(0, storage.getAllPushData(24002L).length);
	}

	@Test
	public void databaseOfAnOlderVersionIsUpgradedKeepingItsRows() {
		Context ctx = RuntimeEnvironment.getApplication();
		Global.init(ctx, null);
		// Version 17 kept pushes without their server time and source.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath(DBHelper.DATABASE_NAME), null);
		old.execSQL("CREATE TABLE push_data(_id INTEGER PRIMARY KEY autoincrement, time INTEGER, data BLOB, uin INTEGER)");
		ContentValues row = new ContentValues();
		row.put("time", 5L);
		row.put("data", "kept".getBytes());
		row.put("uin", 10003L);
		old.insert("push_data", null, row);
		// Version 17 is what makes DBHelper treat the file as old and upgrade it when it opens it.
		old.setVersion(17);
		old.close();

		DBHelper helper = new DBHelper(ctx);
		// Opening through DBHelper has already run the upgrade.
		assertEquals(DBHelper.DATABASE_VERSION, helper.getDB().getVersion());
		helper.close();

		AbsStorage storage = new DBStorage(ctx);
		assertTrue(storage.addPushData(10003L, push("new", 31L), (byte) 3) > 0);
		PushData[] pushes = storage.getAllPushData(10003L);
		assertEquals(2, pushes.length);
		// The row inserted at version 17 comes back first with its data intact; the new row
		// follows with add time and source stored.
		assertArrayEquals("kept".getBytes(), pushes[0].getData());
		assertEquals(31L, pushes[1].getAddTime());
		assertEquals(3, pushes[1].getSrc());
		// The tables that version lacked are there too.
		assertTrue(storage.updateA2Ticket("10003", a2("a2-three", "st-three")));
		storage.destroy();
	}

	/**
	 * Returns -1 when the name is missing; the ordering assertion then fails instead of throwing.
	 */
	private static int indexOf(List<AccountInfo> accounts, String nameAccount) {
		for (int i = 0; i < accounts.size(); i++) {
			if (nameAccount.equals(accounts.get(i).getNameAccount())) {
				return i;
			}
		}
		return -1;
	}

	private static AccountInfo account(String nameAccount, long uin, long loginTime, String nickName) {
		AccountInfo info = new AccountInfo();
		info.setNameAccount(nameAccount);
		info.setUin(uin);
		info.setLoginTime(loginTime);
		info.setNickName(nickName);
		info.setLoginType(1);
		info.setLocalLoginType(7);
		return info;
	}

	private static A2Ticket a2(String a2, String stKey) {
		A2Ticket ticket = new A2Ticket();
		ticket.setA2(a2.getBytes());
		ticket.setStKey(stKey.getBytes());
		ticket.setSkey("skey".getBytes());
		return ticket;
	}

	/**
	 * Only data and add time are set; the source goes to addPushData as a separate argument.
	 */
	private static PushData push(String data, long addTime) {
		PushData push = PushData.create();
		push.setData(data.getBytes());
		push.setAddTime(addTime);
		return push;
	}
}
