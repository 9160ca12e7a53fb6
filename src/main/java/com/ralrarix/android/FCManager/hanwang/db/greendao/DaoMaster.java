/*
 * Ties the USER and CARD_INFO DAOs into one schema. The constructor registers both DAO classes,
 * newSession hands their configs to a DaoSession, and the OpenHelper classes create or rebuild the
 * tables when Android opens the database file. Table creation and removal go through UserDao and
 * CardInfoDao, which delegate to the baidu package's DAOs.
 */
package com.ralrarix.android.FCManager.hanwang.db.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the schema (USER, CARD_INFO). The baidu and the hanwang DaoMaster open the same file with
 * the same SCHEMA_VERSION and the same tables, so whichever opens it first creates both.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper; raising it makes Android call onUpgrade, which in DevOpenHelper
     * drops every table and its rows.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        UserDao.createTable(db, ifNotExists);
        CardInfoDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        UserDao.dropTable(db, ifExists);
        CardInfoDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registration fills daoConfigMap; DaoSession looks up and clones these configs, so an
        // unregistered DAO would give a null config there.
        registerDaoClass(UserDao.class);
        registerDaoClass(CardInfoDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope means one entity object per row key within that session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // ifNotExists keeps creation from failing when a table already exists.
            createAllTables(db, true);
        }
    }

    /** Drops all tables on an upgrade and creates them anew. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Dropping before onCreate discards all stored rows on any version change.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
