/*
 * Keeps the signed-in user's profile in a one-table SQLite cache through ORMLite, behind a single
 * helper reached by getInstance. Writes go through save, which replaces any row with the same uid.
 * Reads return either the row with the highest id or the row for a given uid, and loginUser
 * mirrors the last row saved or read. SQL failures are printed and swallowed, so callers see null
 * or an unchanged table rather than an exception.
 */
package com.calrovel.live.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calrovel.live.application.App;
import com.calrovel.live.db.model.UserInfoDBModel;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.List;

/**
 * 本地缓存的登录用户（UserInfo 表）
 */
public class CacheDataManager extends OrmLiteSqliteOpenHelper {
    private static final String DB_NAME = "live_cache.db";
    /**
     * Raising this number makes onUpgrade drop and recreate the table, which loses the cached
     * user.
     */
    private static final int DB_VERSION = 1;
    private static CacheDataManager instance;

    /** 最近一次读出的登录用户 */
    public UserInfoDBModel loginUser;
    private Dao<UserInfoDBModel, Integer> userDao;

    private CacheDataManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Built lazily, once, under the class lock, so every caller shares one open helper and one
     * cached Dao.
     */
    public static synchronized CacheDataManager getInstance() {
        if (instance == null) {
            instance = new CacheDataManager(App.getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, UserInfoDBModel.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Dropping with ignoreErrors set to true means a missing table does not stop onCreate
            // from recreating it.
            TableUtils.dropTable(connectionSource, UserInfoDBModel.class, true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        onCreate(database, connectionSource);
    }

    private Dao<UserInfoDBModel, Integer> dao() throws SQLException {
        // The Dao is fetched once and then reused. getDao may throw SQLException, and every caller
        // catches it.
        if (userDao == null) {
            userDao = getDao(UserInfoDBModel.class);
        }
        return userDao;
    }

    /**
     * 保存登录用户，同一 uid 的旧记录被替换
     */
    public synchronized void save(UserInfoDBModel user) {
        try {
            // Deleting first keeps at most one row per uid. If create then throws, the old row is
            // already gone and loginUser keeps its earlier value.
            deleteMessageRecord(user.uid);
            dao().create(user);
            loginUser = user;
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 最近保存的用户，没有则为 null
     */
    public synchronized UserInfoDBModel loadUser() {
        try {
            // Sorting by id in descending order with limit 1 picks the row with the highest id. An
            // empty table gives an empty list, so loginUser becomes null.
            List<UserInfoDBModel> users = dao().queryBuilder().orderBy("id", false).limit(1L).query();
            loginUser = users.isEmpty() ? null : users.get(0);
        } catch (SQLException e) {
            e.printStackTrace();
            loginUser = null;
        }
        return loginUser;
    }

    public UserInfoDBModel loadUser(String uid) {
        try {
            return dao().queryBuilder().where().eq("uid", uid).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 修改某个用户的一列
     */
    public void update(String column, Object value, String uid) {
        try {
            // column must name a public field of UserInfoDBModel, and the same string is used as
            // the column name in the update. Any other name makes getField throw; the catch prints
            // it and nothing is updated. The value is converted to the field's type: "18" for an
            // int field becomes 18, and a null value for a boolean field becomes "null" and then
            // false.
            Field field = UserInfoDBModel.class.getField(column);
            Object converted = value;
            if (field.getType() == String.class) {
                converted = value == null ? null : String.valueOf(value);
            } else if (field.getType() == int.class) {
                converted = Integer.valueOf(String.valueOf(value));
            } else if (field.getType() == boolean.class) {
                converted = Boolean.valueOf(String.valueOf(value));
            }
            UpdateBuilder<UserInfoDBModel, Integer> builder = dao().updateBuilder();
            builder.updateColumnValue(column, converted).where().eq("uid", uid);
            builder.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除该用户的本地记录
     */
    public void deleteMessageRecord(String uid) {
        try {
            DeleteBuilder<UserInfoDBModel, Integer> builder = dao().deleteBuilder();
            builder.where().eq("uid", uid);
            builder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAll() {
        try {
            // clearTable empties the table without dropping it. loginUser is cleared only when
            // that succeeds.
            TableUtils.clearTable(getConnectionSource(), UserInfoDBModel.class);
            loginUser = null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
