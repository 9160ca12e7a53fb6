/*
 * Opens the SQLite file database.db through greenDAO and keeps one session that DbHelper reads and
 * writes through. initGreenDao must run before getDaoSession, which returns null until then; each
 * later call replaces the session.
 */
package com.ralrarix.android.FCManager.baidu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralrarix.android.FCManager.baidu.db.greendao.DaoMaster;
import com.ralrarix.android.FCManager.baidu.db.greendao.DaoSession;

import org.greenrobot.greendao.database.Database;

class GreenDaoHelper {

    private DaoSession daoSession;

    protected void initGreenDao(Context context) {
        // On a schema version change, only the missing tables are created, so stored data is kept.
        DaoMaster.OpenHelper openHelper = new DaoMaster.OpenHelper(context, "database.db") {
            @Override
            public void onUpgrade(Database db, int oldVersion, int newVersion) {
                onCreate(db);
            }
        };
        // Opening for write creates the file and its tables on first use, or runs onUpgrade when
        // the stored schema version differs.
        SQLiteDatabase db = openHelper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    protected DaoSession getDaoSession() {
        return daoSession;
    }
}
