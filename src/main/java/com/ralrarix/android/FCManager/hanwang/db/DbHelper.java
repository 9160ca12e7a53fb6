/*
 * Single shared access point to the greenDAO tables of users and card records. init must run once
 * before any other call, as every method goes through the session it creates. Users are keyed by
 * face id. A user row whose IdCardNum is null is a reserved slot, and queryAvailableFaceId hands
 * these out before creating new ones.
 */
package com.ralrarix.android.FCManager.hanwang.db;

import android.content.Context;

import com.ralrarix.android.FCManager.hanwang.db.greendao.CardInfoDao;
import com.ralrarix.android.FCManager.hanwang.db.greendao.UserDao;
import com.ralrarix.android.FCManager.hanwang.db.model.CardInfo;
import com.ralrarix.android.FCManager.hanwang.db.model.User;

import java.util.List;

public class DbHelper extends GreenDaoHelper {

    /**
     * The holder class loads on the first getInstance call, so the one instance is built lazily
     * and thread-safely by JVM class initialisation.
     */
    private static class InnerHolder {
        private static final DbHelper instance = new DbHelper();
    }

    public static DbHelper getInstance() {
        return InnerHolder.instance;
    }

    private DbHelper() {
    }

    public void init(Context context) {
        super.initGreenDao(context);
    }

    public void deleteAllUser() {
        getDaoSession().deleteAll(User.class);
    }

    public void deleteAllCard() {
        getDaoSession().deleteAll(CardInfo.class);
    }

    public void deleteCard(CardInfo cardInfo) {
        getDaoSession().delete(cardInfo);
    }

    public void updateUser(User user) {
        getDaoSession().update(user);
    }

    public void updateDaKa(CardInfo cardInfo) {
        getDaoSession().update(cardInfo);
    }

    public List<User> queryAllUser() {
        return getDaoSession().queryBuilder(User.class).orderAsc(UserDao.Properties.FaceId).list();
    }

    /**
     * Loads every user sorted by face id, then returns start (inclusive) to end (exclusive); 0 and
     * 20 give the first 20. A range outside the list throws IndexOutOfBoundsException.
     */
    public List<User> queryAllUserIndex(int start, int end) {
        return getDaoSession().queryBuilder(User.class).orderAsc(UserDao.Properties.FaceId).list().subList(start, end);
    }

    /**
     * Rows with IsUpdate 0, newest Time first.
     */
    public List<User> queryAllUserNotUpdated() {
        return getDaoSession().queryBuilder(User.class).where(UserDao.Properties.IsUpdate.eq(0)).orderDesc(UserDao.Properties.Time).list();
    }

    public List<CardInfo> queryAllCard() {
        return getDaoSession().queryBuilder(CardInfo.class).orderDesc(CardInfoDao.Properties.Date).list();
    }

    public void initUser(User user) {
        getDaoSession().insert(user);
    }

    public void initDaKa(CardInfo cardInfo) {
        getDaoSession().insert(cardInfo);
    }

    public List<CardInfo> queryIdNumFromAllCard(String idNum) {
        return getDaoSession().queryBuilder(CardInfo.class).where(CardInfoDao.Properties.IdCardNum.eq(idNum)).list();
    }

    public List<User> queryIdNumFromAllUser(String idNum) {
        return getDaoSession().queryBuilder(User.class).where(UserDao.Properties.IdCardNum.eq(idNum)).orderAsc(UserDao.Properties.FaceId).list();
    }

    public List<User> queryFaceIdFromAllUser(int face) {
        return getDaoSession().queryBuilder(User.class).where(UserDao.Properties.FaceId.eq(face)).orderAsc(UserDao.Properties.FaceId).list();
    }

    /**
     * Reuses the lowest free face id. Otherwise the new id is the row count plus one, so 5 rows
     * give face id 6, up to 10000 rows, after which it returns null. Synchronized so two callers
     * on this instance cannot both count the same rows and insert the same id.
     */
    public synchronized User queryAvailableFaceId() {
        // A row with no IdCardNum yet holds a face id that is reserved but not used.
        List<User> free = getDaoSession().queryBuilder(User.class).where(UserDao.Properties.IdCardNum.isNull()).orderAsc(UserDao.Properties.FaceId).list();
        if (free != null && free.size() > 0) {
            return free.get(0);
        } else {
            int val = getDaoSession().loadAll(User.class).size();
            if (val < 0 || val >= 10000) {
                return null;
            } else {
                User user = new User();
                user.setFaceId(val + 1);
                getDaoSession().insert(user);
                return user;
            }
        }
    }
}
