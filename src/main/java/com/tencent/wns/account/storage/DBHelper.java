/*
 * Opens the WnsDBHelper SQLite database through SQLiteOpenHelper and keeps one writable handle.
 * Every create or open runs initDB, which issues CREATE TABLE IF NOT EXISTS for five tables named
 * in DBColumns. onUpgrade migrates older schemas by adding columns step by step. It resets by
 * dropping tables and recreating them when the stored version is below 6, when a migration
 * SQLException escapes, or on downgrade. Errors are logged through WnsTracer instead of thrown, so
 * getDB can return null.
 */
package com.tencent.wns.account.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.wns.debug.WnsTracer;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version. Any new schema
     * change needs its own oldVersion-guarded step there.
     */
    public static final int DATABASE_VERSION = 19;
    /**
     * Not final, and read only in the constructor, so a change affects only helpers constructed
     * afterwards.
     */
    public static String DATABASE_NAME = "WnsDBHelper";

    /**
     * Cached writable handle, assigned both by getDB and by initDB whenever the helper opens a
     * writable database.
     */
    private SQLiteDatabase mDatabase;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Lazily opens the writable database under a lock on this helper, with a second null check
     * inside the lock. getWritableDatabase runs onCreate or onUpgrade and then onOpen, and onOpen
     * also stores the handle. Any Throwable is logged and leaves mDatabase null, so callers must
     * handle null, and the next call tries again.
     */
    public SQLiteDatabase getDB() {
        if (mDatabase == null) {
            synchronized (this) {
                try {
                    if (mDatabase == null) {
                        mDatabase = getWritableDatabase();
                    }
                } catch (Throwable e) {
                    WnsTracer.autoTrace(16, "Ticket/Account", "Database getWritableDatabase exception", e);
                }
            }
        }
        return mDatabase;
    }

    public void onCreate(SQLiteDatabase db) {
        initDB(db);
    }

    /**
     * Running initDB on every open means a table missing from an existing file is created even
     * when the version has not changed.
     */
    public void onOpen(SQLiteDatabase db) {
        initDB(db);
    }

    /**
     * A read-only handle is neither cached nor given tables. Each create step catches its own
     * SQLException, so one failing table does not stop the rest.
     */
    private void initDB(SQLiteDatabase sqliteDB) {
        if (sqliteDB != null && !sqliteDB.isReadOnly()) {
            mDatabase = sqliteDB;
            createB2TicketListTable(mDatabase);
            createUserInfoTable(mDatabase);
            createA2InfoTable(mDatabase);
            createIpInfoTable(mDatabase);
            createPushDataTable(mDatabase);
        }
    }

    /**
     * Creates the LoginInfo table, whose columns hold the B2 ticket data.
     */
    protected void createB2TicketListTable(SQLiteDatabase db) {
        if (db == null) {
            WnsTracer.autoTrace(16, "Ticket/Account", "Database Object is NULL", null);
            return;
        }
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS LoginInfo("
                    + DBColumns.ID + " " +
                    DBColumns.ID_TYPE + " PRIMARY KEY autoincrement," +
                    DBColumns.LoginInfo.ACCOUNT + " " + DBColumns.LoginInfo.ACCOUNT_TYPE + " , " +
                    DBColumns.LoginInfo.UID + " " + DBColumns.LoginInfo.UID_TYPE + " , " +
                    DBColumns.LoginInfo.B2_KEY + " " + DBColumns.LoginInfo.B2_KEY_TYPE + " , " +
                    DBColumns.LoginInfo.GTKEY_B2 + " " + DBColumns.LoginInfo.GTKEY_B2_TYPE + " , " +
                    DBColumns.LoginInfo.VER + " " + DBColumns.LoginInfo.VER_TYPE + " , " +
                    DBColumns.LoginInfo.A2HASH + " " + DBColumns.LoginInfo.A2HASH_TYPE + " , " +
                    DBColumns.LoginInfo.LOGIN_TYPE + " " + DBColumns.LoginInfo.LOGIN_TYPE_TYPE +
                    " );");
        } catch (SQLException e) {
            WnsTracer.autoTrace(16, "Ticket/Account", "Database createB2TicketListTable exception", e);
        }
    }

    /**
     * Creates UserInfo with every column that the version-15 migration adds, so fresh databases
     * need no ALTERs.
     */
    protected void createUserInfoTable(SQLiteDatabase db) {
        if (db == null) {
            WnsTracer.autoTrace(16, "Ticket/Account", "Database Object is NULL", null);
            return;
        }
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS UserInfo("
                    + DBColumns.ID + " " +
                    DBColumns.ID_TYPE + " PRIMARY KEY autoincrement,"
                    + DBColumns.UserInfo.ACCOUNT + " TEXT,"
                    + DBColumns.UserInfo.UIN + " TEXT,"
                    + DBColumns.UserInfo.LOGINTYPE + " INTEGER,"
                    + DBColumns.UserInfo.AGE + " INTEGER,"
                    + DBColumns.UserInfo.FACEID + " INTEGER,"
                    + DBColumns.UserInfo.GENDER + " INTEGER,"
                    + DBColumns.UserInfo.PASSWORDSIG + " BLOB,"
                    + DBColumns.UserInfo.SKEY + " BLOB,"
                    + DBColumns.UserInfo.LOGINTIME + " INTEGER,"
                    + DBColumns.UserInfo.NICKNAME + " TEXT,"
                    + DBColumns.UserInfo.UID + "  TEXT, "
                    + DBColumns.UserInfo.LOCAL_LOGINTYPE + "  INTEGER,"
                    + DBColumns.UserInfo.REGISTER + " INTEGER,"
                    + DBColumns.UserInfo.CITY + " TEXT,"
                    + DBColumns.UserInfo.COUNTRY + " TEXT,"
                    + DBColumns.UserInfo.CLOSED + " INTEGER,"
                    + DBColumns.UserInfo.LOGO + " TEXT,"
                    + DBColumns.UserInfo.PROVINCE + " TEXT,"
                    + DBColumns.UserInfo.OPEN_ID + " TEXT"
                    + " );");

        } catch (SQLException e) {
            WnsTracer.autoTrace(16, "Ticket/Account", "Database createUserInfoTable exception", e);
        }
    }

    protected void createIpInfoTable(SQLiteDatabase db) {
        if (db == null) {
            WnsTracer.autoTrace(16, "Ticket/Account", "Database Object is NULL", null);
            return;
        }
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS IpInfo("
                    + DBColumns.ID + " " +
                    DBColumns.ID_TYPE + " PRIMARY KEY autoincrement," +
                    DBColumns.IpInfo.IP_ADDRESS + " BLOB," +
                    DBColumns.IpInfo.PORT + " INTEGER," +
                    DBColumns.IpInfo.TYPE + " INTEGER," +
                    DBColumns.IpInfo.PLMN + " INTEGER" + " );");
        } catch (SQLException e) {
            WnsTracer.autoTrace(16, "Ticket/Account", "Database createIpInfoTable exception", e);
        }
    }

    /**
     * Includes add_time and src, which older files receive only through onUpgrade.
     */
    protected void createPushDataTable(SQLiteDatabase db) {
        if (db == null) {
            WnsTracer.autoTrace(16, "Ticket/Account", "Database Object is NULL", null);
            return;
        }
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + DBColumns.TABLE_PUSH_DATA + "("
                    + DBColumns.ID + " " + DBColumns.ID_TYPE + " PRIMARY KEY autoincrement,"
                    + DBColumns.PushDataTable.TIME + " " + DBColumns.PushDataTable.TIME_TYPE + ","
                    + DBColumns.PushDataTable.DATA + " " + DBColumns.PushDataTable.DATA_TYPE + ", "
                    + DBColumns.PushDataTable.UIN + " " + DBColumns.PushDataTable.UIN_TYPE + ", "
                    + DBColumns.PushDataTable.ADD_TIME + ' ' + DBColumns.PushDataTable.ADD_TIME_TYPE + ", "
                    + DBColumns.PushDataTable.SRC + ' ' + DBColumns.PushDataTable.SRC_TYPE
                    + " );");
        } catch (SQLException e) {
            WnsTracer.autoTrace(16, "Ticket/Account", "", e);
        }
    }


    /**
     * Creates the A2Tickets table from the A2Info column names.
     */
    protected void createA2InfoTable(SQLiteDatabase db) {
        if (db == null) {
            WnsTracer.autoTrace(16, "Ticket/Account", "Database Object is NULL", null);
            return;
        }
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + DBColumns.TABLE_A2TICKETS + "("
                    + DBColumns.ID + " " + DBColumns.ID_TYPE + " PRIMARY KEY autoincrement,"
                    + DBColumns.A2Info.ACCOUNT + " TEXT,"
                    + DBColumns.A2Info.A2_KEY + " BLOB,"
                    + DBColumns.A2Info.S_KEY + " BLOB,"
                    + DBColumns.A2Info.V_KEY + " BLOB,"
                    + DBColumns.A2Info.OPEN_ID + " BLOB,"
                    + DBColumns.A2Info.VER + " TEXT,"
                    + DBColumns.A2Info.OPEN_KEY + " BLOB" + ");");
        } catch (SQLException e) {
            WnsTracer.autoTrace(16, "Ticket/Account", "Database createA2InfoTable exception", e);
        }
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        WnsTracer.autoTrace(16, "Ticket/Account", "Upgrading database from version " + oldVersion + " to " + newVersion, null);
        if (db == null) {
            WnsTracer.autoTrace(16, "Ticket/Account", "Database Object is NULL", null);
        } else if (oldVersion > newVersion) {
            onDowngrade(db, newVersion, oldVersion);
        } else {
            try {
                // Schemas older than version 6 are not migrated; their tables are dropped and
                // rebuilt, losing the rows. Example for oldVersion 12: the <7 and <10 steps are
                // skipped, the <15 block runs, LOGIN_TYPE is checked because 12 < 17, the add_time
                // step is skipped because 12 != 17, and the src step runs because 12 <= 18.
                if (oldVersion < 6) {
                    deleteAllTable(db);
                    onCreate(db);
                } else {
                    if (oldVersion < 7) {
                        db.execSQL("ALTER TABLE LoginInfo ADD COLUMN VERSION INTEGER(6)");
                    }
                    if (oldVersion < 10) {
                        db.execSQL("ALTER TABLE LoginInfo ADD COLUMN A2Hash INTEGER");
                    }

                    // These seven ALTERs are unguarded. If any column already exists, the
                    // SQLException reaches the outer catch, which drops and recreates everything.
                    // Only uid and local_loginType are checked first.
                    if (oldVersion < 15) {
                        db.execSQL("ALTER TABLE UserInfo ADD COLUMN REGISTER INTEGER ");
                        db.execSQL("ALTER TABLE UserInfo ADD COLUMN CITY TEXT ");
                        db.execSQL("ALTER TABLE UserInfo ADD COLUMN COUNTRY TEXT ");
                        db.execSQL("ALTER TABLE UserInfo ADD COLUMN CLOSED INTEGER ");
                        db.execSQL("ALTER TABLE UserInfo ADD COLUMN LOGO TEXT ");
                        db.execSQL("ALTER TABLE UserInfo ADD COLUMN PROVINCE TEXT ");
                        db.execSQL("ALTER TABLE UserInfo ADD COLUMN OPEN_ID TEXT ");

                        if (!checkColumnExist(db, "UserInfo", "uid")) {
                            db.execSQL("ALTER TABLE UserInfo ADD COLUMN uid  TEXT");
                        }
                        if (!checkColumnExist(db, "UserInfo", "local_loginType")) {
                            db.execSQL("ALTER TABLE UserInfo ADD COLUMN local_loginType  INTEGER");
                        }

                    }
                    // Runs only when oldVersion is below 17 and the column is absent.
                    if (!(oldVersion >= 17 ||
                            checkColumnExist(db, "LoginInfo", "LOGIN_TYPE"))) {
                        db.execSQL("ALTER TABLE LoginInfo ADD COLUMN LOGIN_TYPE   INTEGER");
                    }
                    // This try catches Throwable, so a failure here is logged at level 4 and does
                    // not trigger the full reset. If push_data does not exist yet,
                    // checkColumnExist returns false and the ALTER fails into this catch; the
                    // later onOpen then creates the table with every column.
                    try {
                        // Only files at exactly version 17 get add_time here.
                        if (oldVersion == 17 && !checkColumnExist(db, DBColumns.TABLE_PUSH_DATA,
                                DBColumns.PushDataTable.ADD_TIME)) {
                            db.execSQL("ALTER TABLE " + DBColumns.TABLE_PUSH_DATA + " ADD COLUMN " +
                                    DBColumns.PushDataTable.ADD_TIME + "   INTEGER");

                        }
                    } catch (Throwable e) {
                        WnsTracer.autoTrace(4, "db", "", e);
                    }

                    try {

                        // Versions up to 18 get src if the column is missing.
                        if (oldVersion <= 18 && !checkColumnExist(db, DBColumns.TABLE_PUSH_DATA,
                                DBColumns.PushDataTable.SRC)) {
                            db.execSQL("ALTER TABLE " + DBColumns.TABLE_PUSH_DATA + " ADD COLUMN " +
                                    DBColumns.PushDataTable.SRC + "   INTEGER");

                        }

                    } catch (Throwable e) {
                        WnsTracer.autoTrace(4, "db", "", e);
                    }
                }
            } catch (SQLException e) {
                WnsTracer.autoTrace(16, "Ticket/Account", "Database Exception : ", e);
                try {
                    deleteAllTable(db);
                    onCreate(db);
                } catch (SQLException e1) {
                    WnsTracer.autoTrace(16, "Ticket/Account", "WTF...", e1);
                }
            }
        }
    }

    /**
     * Replaces SQLiteOpenHelper's default onDowngrade, which throws, with a drop-and-recreate of
     * the tables.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        WnsTracer.autoTrace(16, "Ticket/Account", "Downgrade database from version " + oldVersion + " to " + newVersion, null);
        if (db == null) {
            WnsTracer.autoTrace(16, "Ticket/Account", "Database Object is NULL", null);
            return;
        }
        try {
            deleteAllTable(db);
            onCreate(db);
        } catch (SQLException e) {
            WnsTracer.autoTrace(16, "Ticket/Account", "Database onDowngrade exception", e);
        }
    }

    /**
     * Drops UserInfo, LoginInfo, A2Tickets and push_data in one transaction. IpInfo is not in the
     * list, so its rows are kept.
     */
    private void deleteAllTable(SQLiteDatabase db) {
        if (db == null) {
            WnsTracer.autoTrace(16, "Ticket/Account", "Database Object is NULL", null);
            return;
        }
        try {
            // If any DROP throws, setTransactionSuccessful is skipped and endTransaction rolls
            // back all four drops. The following onCreate then leaves the existing tables in place
            // because of IF NOT EXISTS.
            db.beginTransaction();
            db.execSQL("DROP TABLE IF EXISTS UserInfo");
            db.execSQL("DROP TABLE IF EXISTS LoginInfo");
            db.execSQL("DROP TABLE IF EXISTS A2Tickets");
            db.execSQL("DROP TABLE IF EXISTS " + DBColumns.TABLE_PUSH_DATA);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            WnsTracer.autoTrace(16, "Ticket/Account", "Database deleteAllTable exception", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * A LIMIT 0 query returns no rows, but its cursor still carries the table's column names, so
     * getColumnIndex returns -1 only when the column is absent. A missing table or any other error
     * is logged and yields false. The table name is concatenated into the SQL, so it must be a
     * known identifier.
     */
    private boolean checkColumnExist(SQLiteDatabase db, String tableName
            , String columnName) {
        boolean result = false;
        try {
            Cursor cursor = null;
            String sql = "SELECT * FROM " + tableName + " LIMIT 0";
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
                result = true;
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable e) {
            WnsTracer.autoTrace(4, "db", "", e);
        }
        return result;
    }

}
