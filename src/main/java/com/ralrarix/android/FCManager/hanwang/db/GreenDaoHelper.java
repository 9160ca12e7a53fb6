package com.ralrarix.android.FCManager.hanwang.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralrarix.android.FCManager.hanwang.db.greendao.DaoMaster;
import com.ralrarix.android.FCManager.hanwang.db.greendao.DaoSession;

class GreenDaoHelper {
    private DaoSession daoSession;

    protected void initGreenDao(Context context) {
        // greenDAO's DevOpenHelper drops and recreates all tables when the schema version rises,
        // so stored rows are lost on upgrade.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "database.db");
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    protected DaoSession getDaoSession() {
        return daoSession;
    }
}
