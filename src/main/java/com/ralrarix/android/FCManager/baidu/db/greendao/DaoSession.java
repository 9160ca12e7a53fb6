/*
 * Gives one session its own UserDao and CardInfoDao, each built from a copy of the master's
 * config, and registers them by entity class.
 */
package com.ralrarix.android.FCManager.baidu.db.greendao;

import com.ralrarix.android.FCManager.baidu.db.model.CardInfo;
import com.ralrarix.android.FCManager.baidu.db.model.User;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);
        // Cloned so the identity scope set here belongs to this session only and the master's map
        // stays unchanged; the map must hold both DAO classes, as DaoMaster registers them.
        DaoConfig userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);
        DaoConfig cardInfoDaoConfig = daoConfigMap.get(CardInfoDao.class).clone();
        cardInfoDaoConfig.initIdentityScope(type);
        registerDao(User.class, new UserDao(userDaoConfig, this));
        registerDao(CardInfo.class, new CardInfoDao(cardInfoDaoConfig, this));
    }
}
