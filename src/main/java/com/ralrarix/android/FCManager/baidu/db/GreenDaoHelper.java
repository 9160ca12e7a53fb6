package com.ralrarix.android.FCManager.baidu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralrarix.android.FCManager.baidu.db.greendao.DaoMaster;
import com.ralrarix.android.FCManager.baidu.db.greendao.DaoSession;

/**
 * Package-private base that holds the single session used by DbHelper.
 */
class GreenDaoHelper {

    private DaoSession daoSession;

    protected void initGreenDao(Context context) {
        // On a schema version change, greenDAO's DevOpenHelper drops and recreates every table, so
        // stored data is lost.
        DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(context, "database.db");
        SQLiteDatabase db = devOpenHelper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    protected DaoSession getDaoSession() {
        return daoSession;
    }
}
