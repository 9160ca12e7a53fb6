/*
 * Opens the SQLite file "database.db" through greenDAO and keeps one DaoSession for the subclass
 * to use.
 */
package com.ralrarix.android.FCManager.hanwang.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralrarix.android.FCManager.hanwang.db.greendao.DaoMaster;
import com.ralrarix.android.FCManager.hanwang.db.greendao.DaoSession;

import org.greenrobot.greendao.database.Database;

class GreenDaoHelper {
    private DaoSession daoSession;

    protected void initGreenDao(Context context) {
        // When the schema version rises, only the missing tables are created, so stored rows are
        // kept on upgrade.
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context, "database.db") {
            @Override
            public void onUpgrade(Database db, int oldVersion, int newVersion) {
                onCreate(db);
            }
        };
        // Opens or creates the file, running onCreate or onUpgrade as the stored version requires.
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    /**
     * Null until initGreenDao has run.
     */
    protected DaoSession getDaoSession() {
        return daoSession;
    }
}
