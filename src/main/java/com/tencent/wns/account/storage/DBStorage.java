/*
 * Implements the ticket and account storage on SQLite through DBHelper. Each method gets the
 * database, returns its failure value when that is null or a required argument is null, and routes
 * any exception to WnsTracer. Writes to accounts and tickets try an update first and insert only
 * when no row matched. Push rows carry uin, two times and a source byte; reads sort by store time
 * and deletes trim by uin, add time or age.
 */
package com.tencent.wns.account.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.PushData;
import com.tencent.wns.debug.WnsTracer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * AbsStorage on the tables DBHelper creates: UserInfo (accounts), LoginInfo (B2 tickets per
 * account and login type), A2Tickets and push_data. Every value goes in as a bound argument. A
 * failed statement is traced and reported as false / null / 0.
 */
public class DBStorage extends AbsStorage {
    private static final String TAG = "Ticket/Account";

    /**
     * Owns the connection; destroy closes it while holding the helper's monitor.
     */
    private final DBHelper dbHelper;

    public DBStorage(Context context) {
        dbHelper = new DBHelper(context);
    }

    /**
     * Fetched on every call; callers treat null as having no database and return their failure
     * value.
     */
    private SQLiteDatabase db() {
        return dbHelper.getDB();
    }

    @Override
    public void destroy() {
        synchronized (dbHelper) {
            dbHelper.close();
        }
    }

    @Override
    public boolean dropTable(String table) {
        SQLiteDatabase db = db();
        if (db == null) {
            return false;
        }
        try {
            // Only the tables of this schema can be dropped; the name is not a value, so it is
            // checked against the known names instead of being bound.
            if (!DBColumns.TABLE_A2TICKETS.equals(table) && !DBColumns.TABLE_IPINFO.equals(table)
                    && !DBColumns.TABLE_LOGININFO.equals(table) && !DBColumns.TABLE_PUSH_DATA.equals(table)
                    && !DBColumns.TABLE_USERINFO.equals(table)) {
                return false;
            }
            // IF EXISTS makes dropping an absent table succeed, so true means the name was allowed
            // and the statement ran, not that a table existed.
            db.execSQL("DROP TABLE IF EXISTS " + table);
            return true;
        } catch (Exception e) {
            WnsTracer.autoTrace(16, TAG, "dropTable exception", e);
            return false;
        }
    }

    // ---------------------------------------------------------------- UserInfo

    @Override
    public boolean updateUserInfo(AccountInfo accountInfo) {
        SQLiteDatabase db = db();
        // The account name is the row key, so a record without one cannot be stored.
        if (db == null || accountInfo == null || accountInfo.getNameAccount() == null) {
            return false;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(DBColumns.UserInfo.ACCOUNT, accountInfo.getNameAccount());
            // The uin is stored as text; readUserInfo parses it back and turns text that is not a
            // number into 0.
            values.put(DBColumns.UserInfo.UIN, String.valueOf(accountInfo.getUin()));
            values.put(DBColumns.UserInfo.LOGINTYPE, accountInfo.getLoginType());
            values.put(DBColumns.UserInfo.LOCAL_LOGINTYPE, accountInfo.getLocalLoginType());
            values.put(DBColumns.UserInfo.AGE, accountInfo.getAge());
            values.put(DBColumns.UserInfo.FACEID, accountInfo.getFaceId());
            values.put(DBColumns.UserInfo.GENDER, accountInfo.getGender());
            values.put(DBColumns.UserInfo.LOGINTIME, accountInfo.getLoginTime());
            values.put(DBColumns.UserInfo.NICKNAME, accountInfo.getNickName());
            values.put(DBColumns.UserInfo.UID, accountInfo.getUid());
            String[] args = { accountInfo.getNameAccount() };
            // A matching row is overwritten in place and keeps its row id; only when no row
            // matched is a new one inserted.
            if (db.update(DBColumns.TABLE_USERINFO, values, DBColumns.UserInfo.ACCOUNT + "=?", args) > 0) {
                return true;
            }
            // insert returns -1 on failure, which becomes false here.
            return db.insert(DBColumns.TABLE_USERINFO, null, values) != -1;
        } catch (Exception e) {
            WnsTracer.autoTrace(16, TAG, "updateUserInfo exception", e);
            return false;
        }
    }

    @Override
    public boolean deleteUserInfo(String account) {
        SQLiteDatabase db = db();
        if (db == null || account == null) {
            return false;
        }
        try {
            // True only when at least one row went; an unknown account gives false.
            return db.delete(DBColumns.TABLE_USERINFO, DBColumns.UserInfo.ACCOUNT + "=?", new String[] { account }) > 0;
        } catch (Exception e) {
            WnsTracer.autoTrace(16, TAG, "deleteUserInfo exception", e);
            return false;
        }
    }

    @Override
    public AccountInfo getUserInfo(String account) {
        SQLiteDatabase db = db();
        if (db == null || account == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            // A null column list selects every column; readUserInfo then finds each one by name.
            cursor = db.query(DBColumns.TABLE_USERINFO, null, DBColumns.UserInfo.ACCOUNT + "=?", new String[] { account },
                    null, null, null);
            // Only the first matching row is read.
            if (cursor != null && cursor.moveToFirst()) {
                return readUserInfo(cursor);
            }
        } catch (Exception e) {
            WnsTracer.autoTrace(16, TAG, "getUserInfo exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Newest login first.
     */
    @Override
    public List<AccountInfo> getUserInfoList() {
        List<AccountInfo> list = new ArrayList<AccountInfo>();
        SQLiteDatabase db = db();
        if (db == null) {
            return list;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(DBColumns.TABLE_USERINFO, null, null, null, null, null, DBColumns.UserInfo.LOGINTIME + " DESC");
            // A null cursor skips the loop and returns an empty list; an error partway through
            // returns the rows read before it.
            while (cursor != null && cursor.moveToNext()) {
                list.add(readUserInfo(cursor));
            }
        } catch (Exception e) {
            WnsTracer.autoTrace(16, TAG, "getUserInfoList exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Each column is read by name through the helpers below, so a missing or NULL column yields
     * null or 0 instead of throwing.
     */
    private AccountInfo readUserInfo(Cursor cursor) {
        AccountInfo info = new AccountInfo();
        info.setNameAccount(getString(cursor, DBColumns.UserInfo.ACCOUNT));
        String uin = getString(cursor, DBColumns.UserInfo.UIN);
        try {
            // Example: text "123" gives 123, NULL gives 0, and "abc" fails to parse and also gives
            // 0.
            info.setUin(uin == null ? 0L : Long.parseLong(uin));
        } catch (NumberFormatException e) {
            info.setUin(0L);
        }
        info.setLoginType(getInt(cursor, DBColumns.UserInfo.LOGINTYPE));
        info.setLocalLoginType(getInt(cursor, DBColumns.UserInfo.LOCAL_LOGINTYPE));
        info.setAge(getInt(cursor, DBColumns.UserInfo.AGE));
        info.setFaceId(getInt(cursor, DBColumns.UserInfo.FACEID));
        info.setGender(getInt(cursor, DBColumns.UserInfo.GENDER));
        info.setLoginTime(getLong(cursor, DBColumns.UserInfo.LOGINTIME));
        info.setNickName(getString(cursor, DBColumns.UserInfo.NICKNAME));
        info.setUid(getString(cursor, DBColumns.UserInfo.UID));
        return info;
    }

    // ---------------------------------------------------------------- LoginInfo (B2)

    @Override
    public boolean updateB2Ticket(String account, B2Ticket b2Ticket, int loginType) {
        SQLiteDatabase db = db();
        if (db == null || account == null || b2Ticket == null) {
            return false;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(DBColumns.LoginInfo.ACCOUNT, account);
            values.put(DBColumns.LoginInfo.B2_KEY, b2Ticket.getB2());
            values.put(DBColumns.LoginInfo.GTKEY_B2, b2Ticket.getB2Gt());
            values.put(DBColumns.LoginInfo.LOGIN_TYPE, loginType);
            // Each row records the schema version it was written under.
            values.put(DBColumns.LoginInfo.VER, DBHelper.DATABASE_VERSION);
            // Account and login type together identify a row, so one account can hold one B2
            // ticket per login type.
            String where = DBColumns.LoginInfo.ACCOUNT + "=? AND " + DBColumns.LoginInfo.LOGIN_TYPE + "=?";
            String[] args = { account, String.valueOf(loginType) };
            // Same update-then-insert as for accounts, matched on both columns.
            if (db.update(DBColumns.TABLE_LOGININFO, values, where, args) > 0) {
                return true;
            }
            return db.insert(DBColumns.TABLE_LOGININFO, null, values) != -1;
        } catch (Exception e) {
            WnsTracer.autoTrace(16, TAG, "updateB2Ticket exception", e);
            return false;
        }
    }

    @Override
    public boolean deleteB2Ticket(String account, int loginType) {
        SQLiteDatabase db = db();
        if (db == null || account == null) {
            return false;
        }
        try {
            String where = DBColumns.LoginInfo.ACCOUNT + "=? AND " + DBColumns.LoginInfo.LOGIN_TYPE + "=?";
            // Only the row of this login type goes; rows of the same account under other types
            // stay.
            return db.delete(DBColumns.TABLE_LOGININFO, where, new String[] { account, String.valueOf(loginType) }) > 0;
        } catch (Exception e) {
            WnsTracer.autoTrace(16, TAG, "deleteB2Ticket exception", e);
            return false;
        }
    }

    @Override
    public B2Ticket getB2Ticket(String account, int loginType) {
        SQLiteDatabase db = db();
        if (db == null || account == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            String where = DBColumns.LoginInfo.ACCOUNT + "=? AND " + DBColumns.LoginInfo.LOGIN_TYPE + "=?";
            // Sorted by row id, newest first, so if several rows match, the one inserted last is
            // used.
            cursor = db.query(DBColumns.TABLE_LOGININFO, null, where, new String[] { account, String.valueOf(loginType) },
                    null, null, DBColumns.ID + " DESC");
            if (cursor != null && cursor.moveToFirst()) {
                // Either blob is null when its column is NULL; checkB2Ticket in TicketDB rejects
                // such tickets.
                return new B2Ticket(getBlob(cursor, DBColumns.LoginInfo.B2_KEY), getBlob(cursor, DBColumns.LoginInfo.GTKEY_B2));
            }
        } catch (Exception e) {
            WnsTracer.autoTrace(16, TAG, "getB2Ticket exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- A2Tickets

    /**
     * The table has no column of its own for the st key, so it is kept in the vkey column, which
     * nothing else writes.
     */
    @Override
    public boolean updateA2Ticket(String account, A2Ticket a2Ticket) {
        SQLiteDatabase db = db();
        if (db == null || account == null || a2Ticket == null) {
            return false;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(DBColumns.A2Info.ACCOUNT, account);
            values.put(DBColumns.A2Info.A2_KEY, a2Ticket.getA2());
            values.put(DBColumns.A2Info.S_KEY, a2Ticket.getSkey());
            values.put(DBColumns.A2Info.V_KEY, a2Ticket.getStKey());
            values.put(DBColumns.A2Info.OPEN_ID, a2Ticket.getOpenid());
            values.put(DBColumns.A2Info.OPEN_KEY, a2Ticket.getOpenkey());
            // VER is stored as text here, while LoginInfo stores it as a number.
            values.put(DBColumns.A2Info.VER, String.valueOf(DBHelper.DATABASE_VERSION));
            String[] args = { account };
            // Matched on account alone, so each account keeps one A2 row.
            if (db.update(DBColumns.TABLE_A2TICKETS, values, DBColumns.A2Info.ACCOUNT + "=?", args) > 0) {
                return true;
            }
            return db.insert(DBColumns.TABLE_A2TICKETS, null, values) != -1;
        } catch (Exception e) {
            WnsTracer.autoTrace(16, TAG, "updateA2Ticket exception", e);
            return false;
        }
    }

    @Override
    public boolean deleteA2Ticket(String account) {
        SQLiteDatabase db = db();
        if (db == null || account == null) {
            return false;
        }
        try {
            return db.delete(DBColumns.TABLE_A2TICKETS, DBColumns.A2Info.ACCOUNT + "=?", new String[] { account }) > 0;
        } catch (Exception e) {
            WnsTracer.autoTrace(16, TAG, "deleteA2Ticket exception", e);
            return false;
        }
    }

    @Override
    public A2Ticket getA2Ticket(String account) {
        SQLiteDatabase db = db();
        if (db == null || account == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(DBColumns.TABLE_A2TICKETS, null, DBColumns.A2Info.ACCOUNT + "=?", new String[] { account },
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return readA2Ticket(cursor);
            }
        } catch (Exception e) {
            WnsTracer.autoTrace(16, TAG, "getA2Ticket exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public HashMap<String, A2Ticket> getA2TicketList() {
        HashMap<String, A2Ticket> map = new HashMap<String, A2Ticket>();
        SQLiteDatabase db = db();
        if (db == null) {
            return map;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(DBColumns.TABLE_A2TICKETS, null, null, null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                // Keyed by the account column; a row with a NULL account lands under the null key,
                // and a later row with the same account replaces an earlier one.
                map.put(getString(cursor, DBColumns.A2Info.ACCOUNT), readA2Ticket(cursor));
            }
        } catch (Exception e) {
            WnsTracer.autoTrace(16, TAG, "getA2TicketList exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    /**
     * Same column mapping as updateA2Ticket; each NULL column gives a null array.
     */
    private A2Ticket readA2Ticket(Cursor cursor) {
        A2Ticket ticket = new A2Ticket();
        ticket.setA2(getBlob(cursor, DBColumns.A2Info.A2_KEY));
        ticket.setSkey(getBlob(cursor, DBColumns.A2Info.S_KEY));
        ticket.setStKey(getBlob(cursor, DBColumns.A2Info.V_KEY));
        ticket.setOpenid(getBlob(cursor, DBColumns.A2Info.OPEN_ID));
        ticket.setOpenkey(getBlob(cursor, DBColumns.A2Info.OPEN_KEY));
        return ticket;
    }

    // ---------------------------------------------------------------- push_data

    /**
     * @return the new row id, or -1 when nothing was written
     */
    @Override
    public long addPushData(long uin, PushData pushData, byte src) {
        SQLiteDatabase db = db();
        // Any uin is accepted, 0 included; only a missing push is refused.
        if (db == null || pushData == null) {
            return -1L;
        }
        try {
            ContentValues values = new ContentValues();
            // "time" is when the push was stored here; add_time is the server's time of the push.
            values.put(DBColumns.PushDataTable.TIME, System.currentTimeMillis());
            values.put(DBColumns.PushDataTable.DATA, pushData.getData());
            values.put(DBColumns.PushDataTable.UIN, uin);
            values.put(DBColumns.PushDataTable.ADD_TIME, pushData.getAddTime());
            values.put(DBColumns.PushDataTable.SRC, src);
            // insert returns -1 on failure itself, so the result needs no further checking.
            return db.insert(DBColumns.TABLE_PUSH_DATA, null, values);
        } catch (Exception e) {
            WnsTracer.autoTrace(16, TAG, "addPushData exception", e);
            return -1L;
        }
    }

    /**
     * The pushes of uin (first argument) stored at or after time (second argument), oldest first.
     */
    @Override
    public PushData[] getPushDataByTime(long uin, long time) {
        return queryPush(DBColumns.PushDataTable.UIN + "=? AND " + DBColumns.PushDataTable.TIME + ">=?",
                new String[] { String.valueOf(uin), String.valueOf(time) }, null);
    }

    @Override
    public PushData[] getAllPushData(long uin) {
        // Every push of the uin, whatever its age, oldest first.
        return queryPush(DBColumns.PushDataTable.UIN + "=?", new String[] { String.valueOf(uin) }, null);
    }

    /**
     * limit is passed straight to the query; both callers pass null, so no limit applies.
     */
    private PushData[] queryPush(String where, String[] args, String limit) {
        List<PushData> list = new ArrayList<PushData>();
        SQLiteDatabase db = db();
        if (db == null) {
            // Returns an empty array rather than null, so callers can loop without a check.
            return new PushData[0];
        }
        Cursor cursor = null;
        try {
            // Sorted by store time ascending, so the array runs from oldest to newest.
            cursor = db.query(DBColumns.TABLE_PUSH_DATA, null, where, args, null, null, DBColumns.PushDataTable.TIME + " ASC", limit);
            while (cursor != null && cursor.moveToNext()) {
                // Each row becomes a new PushData; src goes back to a byte, matching the byte
                // addPushData stored.
                PushData data = PushData.create();
                data.setData(getBlob(cursor, DBColumns.PushDataTable.DATA));
                data.setTime(getLong(cursor, DBColumns.PushDataTable.TIME));
                data.setAddTime(getLong(cursor, DBColumns.PushDataTable.ADD_TIME));
                data.setSrc((byte) getInt(cursor, DBColumns.PushDataTable.SRC));
                list.add(data);
            }
        } catch (Exception e) {
            WnsTracer.autoTrace(16, TAG, "queryPush exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // After an error the pushes read before it are still returned.
        return list.toArray(new PushData[list.size()]);
    }

    /**
     * Deletes the cached push of uin with this add time (the push id the app acknowledges).
     *
     * @return the number of rows deleted
     */
    public int delPushData(long uin, long addTime) {
        SQLiteDatabase db = db();
        if (db == null) {
            return 0;
        }
        try {
            // Matches uin and add time together, so the same add time under another uin stays;
            // every row with that pair is deleted.
            return db.delete(DBColumns.TABLE_PUSH_DATA, DBColumns.PushDataTable.UIN + "=? AND " + DBColumns.PushDataTable.ADD_TIME + "=?",
                    new String[] { String.valueOf(uin), String.valueOf(addTime) });
        } catch (Exception e) {
            WnsTracer.autoTrace(16, TAG, "delPushData exception", e);
            return 0;
        }
    }

    /**
     * Deletes the pushes of uin stored before time.
     *
     * @return the number of rows deleted
     */
    @Override
    public int delExpiredPush(long uin, long time) {
        SQLiteDatabase db = db();
        if (db == null) {
            return 0;
        }
        try {
            // Strictly before time: with time 5000 a push stored at 4999 is deleted, one stored at
            // 5000 stays.
            return db.delete(DBColumns.TABLE_PUSH_DATA, DBColumns.PushDataTable.UIN + "=? AND " + DBColumns.PushDataTable.TIME + "<?",
                    new String[] { String.valueOf(uin), String.valueOf(time) });
        } catch (Exception e) {
            WnsTracer.autoTrace(16, TAG, "delExpiredPush exception", e);
            return 0;
        }
    }

    /**
     * Deletes pushes stored before time, but keeps at least the newest limitNum rows.
     *
     * @return the number of rows deleted
     */
    @Override
    public int delOldPushDataByTime(long time, long limitNum) {
        SQLiteDatabase db = db();
        if (db == null) {
            return 0;
        }
        try {
            // The subquery picks the row ids of the limitNum newest pushes across all uins; those
            // rows stay even when older than time. Example: limitNum 100 and 150 rows, all older
            // than time, deletes the 50 oldest.
            String where = DBColumns.PushDataTable.TIME + "<? AND " + DBColumns.ID + " NOT IN (SELECT " + DBColumns.ID + " FROM "
                    + DBColumns.TABLE_PUSH_DATA + " ORDER BY " + DBColumns.PushDataTable.TIME + " DESC LIMIT ?)";
            return db.delete(DBColumns.TABLE_PUSH_DATA, where, new String[] { String.valueOf(time), String.valueOf(limitNum) });
        } catch (Exception e) {
            WnsTracer.autoTrace(16, TAG, "delOldPushDataByTime exception", e);
            return 0;
        }
    }

    // ---------------------------------------------------------------- cursor helpers

    private static String getString(Cursor cursor, String column) {
        // getColumnIndex gives -1 for an unknown column; that and SQL NULL both return the
        // default.
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    private static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getInt(index);
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0L : cursor.getLong(index);
    }

    private static byte[] getBlob(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getBlob(index);
    }
}
