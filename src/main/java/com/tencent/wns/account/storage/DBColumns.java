/*
 * Holds the table names, column names and SQL column types that DBHelper concatenates into its
 * CREATE TABLE statements. Nested holders group the column names per table. Each string is the
 * name stored in the database file, so changing one makes later SQL refer to a column or table
 * that existing files do not have; onUpgrade only adds columns and never renames them.
 */
package com.tencent.wns.account.storage;

public class DBColumns {
    /**
     * Every table DBHelper creates starts with this column, declared as ID plus ID_TYPE followed
     * by PRIMARY KEY autoincrement.
     */
    public static final String ID = "_id";
    public static final String ID_TYPE = "INTEGER";
    /**
     * DBHelper builds its A2Tickets and push_data statements from these constants, but writes the
     * LoginInfo, UserInfo and IpInfo table names as literals in its SQL.
     */
    public static final String TABLE_A2TICKETS = "A2Tickets";
    public static final String TABLE_IPINFO = "IpInfo";
    public static final String TABLE_LOGININFO = "LoginInfo";
    public static final String TABLE_PUSH_DATA = "push_data";
    public static final String TABLE_USERINFO = "UserInfo";

    /**
     * Columns of the A2Tickets table; DBHelper stores version as TEXT and every other column
     * except account as BLOB.
     */
    static final class A2Info {
        public static final String A2_KEY = "a2";
        public static final String ACCOUNT = "account";
        public static final String OPEN_ID = "openid";
        public static final String OPEN_KEY = "openkey";
        public static final String S_KEY = "skey";
        public static final String VER = "version";
        public static final String V_KEY = "vkey";
    }

    /**
     * Columns of the IpInfo table; DBHelper declares ip as BLOB and the other three as INTEGER.
     */
    static final class IpInfo {
        public static final String IP_ADDRESS = "ip";
        public static final String PLMN = "mccmnc";
        public static final String PORT = "port";
        public static final String TYPE = "type";
    }

    /**
     * Each LoginInfo column has a matching _TYPE constant, and DBHelper joins name and type
     * pairwise when it creates the table.
     */
    static final class LoginInfo {
        public static final String A2HASH = "A2Hash";
        public static final String A2HASH_TYPE = "INTEGER";
        public static final String ACCOUNT = "account";
        public static final String ACCOUNT_TYPE = "TEXT";
        public static final String B2_KEY = "B2_KEY";
        public static final String B2_KEY_TYPE = "BLOB";
        public static final String GTKEY_B2 = "GTKEY_B2";
        public static final String GTKEY_B2_TYPE = "BLOB";
        public static final String LOGIN_TYPE = "LOGIN_TYPE";
        public static final String LOGIN_TYPE_TYPE = "INTEGER";
        public static final String UID = "UID";
        public static final String UID_TYPE = "BLOB";
        public static final String VER = "VERSION";
        public static final String VER_TYPE = "INTEGER";
    }

    /**
     * Columns of push_data, also paired with their types; add_time and src were later additions
     * that onUpgrade adds to older files.
     */
    static final class PushDataTable {
        public static final String ADD_TIME = "add_time";
        public static final String ADD_TIME_TYPE = "INTEGER";
        public static final String DATA = "data";
        public static final String DATA_TYPE = "BLOB";
        public static final String SRC = "src";
        public static final String SRC_TYPE = "INTEGER";
        public static final String TIME = "time";
        public static final String TIME_TYPE = "INTEGER";
        public static final String UIN = "uin";
        public static final String UIN_TYPE = "INTEGER";
    }

    /**
     * UserInfo columns carry no type constants, because DBHelper writes the types inline. Note
     * that uin is created as TEXT there.
     */
    static final class UserInfo {
        public static final String ACCOUNT = "account";
        public static final String AGE = "age";
        public static final String CITY = "CITY";
        public static final String CLOSED = "CLOSED";
        public static final String COUNTRY = "COUNTRY";
        public static final String FACEID = "faceId";
        public static final String GENDER = "gender";
        public static final String LOCAL_LOGINTYPE = "local_loginType";
        /**
         * The stored column name is longinTime, and queries must use that exact string.
         */
        public static final String LOGINTIME = "longinTime";
        public static final String LOGINTYPE = "loginType";
        public static final String LOGO = "LOGO";
        public static final String NICKNAME = "nickName";
        public static final String OPEN_ID = "OPEN_ID";
        public static final String PASSWORDSIG = "sig";
        public static final String PROVINCE = "PROVINCE";
        public static final String REGISTER = "REGISTER";
        public static final String SKEY = "skey";
        public static final String UID = "uid";
        public static final String UIN = "uin";
    }
}
