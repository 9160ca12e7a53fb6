/*
 * Gives singleton access to the local greenDAO store of pass records (User) and card records
 * (CardInfo), using the session opened by GreenDaoHelper. init must run once with a Context before
 * any other method, because every method works through getDaoSession. Reads return lists sorted by
 * time or date, while writes insert, update or delete single entities or clear a whole table.
 */
package com.ralrarix.android.FCManager.baidu.db;

import android.content.Context;

import com.ralrarix.android.FCManager.baidu.db.greendao.CardInfoDao;
import com.ralrarix.android.FCManager.baidu.db.greendao.DaoSession;
import com.ralrarix.android.FCManager.baidu.db.greendao.UserDao;
import com.ralrarix.android.FCManager.baidu.db.model.CardInfo;
import com.ralrarix.android.FCManager.baidu.db.model.User;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

public class DbHelper extends GreenDaoHelper {

    private DbHelper() {
    }

    /**
     * The holder class is loaded on the first call, so class initialisation creates the instance
     * lazily and thread-safely.
     */
    public static DbHelper getInstance() {
        return InnerHolder.instance;
    }

    private static class InnerHolder {
        private static final DbHelper instance = new DbHelper();
    }

    /**
     * Opens the database; calling it again opens a new session that replaces the earlier one.
     */
    public void init(Context context) {
        initGreenDao(context);
    }

    /**
     * 清除所有通行人员数据
     */
    public void deleteAllUser() {
        DaoSession daoSession = getDaoSession();
        daoSession.deleteAll(User.class);
    }

    /**
     * 清除所有通行卡片数据
     */
    public void deleteAllCard() {
        DaoSession daoSession = getDaoSession();
        daoSession.deleteAll(CardInfo.class);
    }

    /**
     * 删除一个通行卡片信息
     *
     * @param cardInfo 卡片信息
     */
    public void deleteCard(CardInfo cardInfo) {
        DaoSession daoSession = getDaoSession();
        daoSession.delete(cardInfo);
    }

    /**
     * 更新通行信息
     *
     * @param user 人员信息
     */
    public void updateUser(User user) {
        DaoSession daoSession = getDaoSession();
        // greenDAO updates by primary key, so the user must already be stored, such as one
        // returned by a query here.
        daoSession.update(user);
    }

    /**
     * 更新卡片信息
     *
     * @param cardInfo 卡片信息
     */
    public void updateDaKa(CardInfo cardInfo) {
        DaoSession daoSession = getDaoSession();
        daoSession.update(cardInfo);
    }

    /**
     * 查询所有通行人员
     *
     * @return 人员名单
     */
    public List<User> queryAllUser() {
        QueryBuilder<User> queryBuilderUser = getDaoSession().queryBuilder(User.class);
        return queryBuilderUser.orderAsc(UserDao.Properties.Time).list();
    }

    /**
     * 按时间升序查询通行人员的一段
     */
    public List<User> queryAllUserIndex(int index, int endIndex) {
        QueryBuilder<User> queryBuilderUser = getDaoSession().queryBuilder(User.class);
        // The full ordered list is loaded and then cut. The indexes must satisfy 0 <= index <=
        // endIndex <= size, or subList throws. With 10 users, (0, 5) returns the five oldest. The
        // result is a view backed by the loaded list.
        return queryBuilderUser.orderAsc(UserDao.Properties.Time).list().subList(index, endIndex);
    }

    /**
     * 查询所有未更新的通行人员
     *
     * @return 人员名单
     */
    public List<User> queryAllUserNotUpdated() {
        QueryBuilder<User> queryBuilderUser = getDaoSession().queryBuilder(User.class);
        // Returns rows whose IsUpdate equals 0, newest first.
        return queryBuilderUser.where(UserDao.Properties.IsUpdate.eq(0)).orderDesc(UserDao.Properties.Time).list();

    }

    /**
     * 查询所有卡片信息
     *
     * @return 卡片信息
     */
    public List<CardInfo> queryAllCard() {
        QueryBuilder<CardInfo> queryBuilderCardInfo = getDaoSession().queryBuilder(CardInfo.class);
        // Newest Date first.
        return queryBuilderCardInfo.orderDesc(CardInfoDao.Properties.Date).list();
    }

    /**
     * 添加一个人员信息
     *
     * @param user 人员信息
     */
    public void initUser(User user) {
        DaoSession daoSession = getDaoSession();
        daoSession.insert(user);

    }

    /**
     * 添加一个卡片信息
     *
     * @param cardInfo 卡片信息
     */
    public void initDaKa(CardInfo cardInfo) {
        DaoSession daoSession = getDaoSession();
        daoSession.insert(cardInfo);
    }

    /**
     * 根据身份证号码查询卡片信息
     *
     * @param idCard 身份证号码
     */

    public List<CardInfo> queryIdNumFromAllCard(String idCard) {
        QueryBuilder<CardInfo> queryBuilderCard = getDaoSession().queryBuilder(CardInfo.class);
        queryBuilderCard.where(CardInfoDao.Properties.IdCardNum.eq(idCard));
        return queryBuilderCard.list();
    }

    /**
     * 根据身份证号码查询人员信息
     *
     * @param idCard 身份证号码
     */
    public List<User> queryIdNumFromAllUser(String idCard) {
        QueryBuilder<User> queryBuilderUser = getDaoSession().queryBuilder(User.class);
        queryBuilderUser.where(UserDao.Properties.IdCardNum.eq(idCard));
        // Oldest first, so get(0) is the earliest record for that number; an unmatched number
        // yields an empty list.
        return queryBuilderUser.orderAsc(UserDao.Properties.Time).list();
    }


}
