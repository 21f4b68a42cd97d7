/*
 * Builds one session's DyCacheDao from the configuration the master registered, then registers it
 * under the DyCache entity class.
 */
package com.velviria.almanac.db.dingyue.dao;

import android.database.sqlite.SQLiteDatabase;

import com.velviria.almanac.db.dingyue.entity.DyCache;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.Map;

/**
 * Session that holds the DAO of the dycache database.
*/
public class DyCacheDaoSession extends AbstractDaoSession {

    private final DaoConfig config;

    private final DyCacheDao dyCacheDao;


    public DyCacheDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The shared configuration is cloned, so setting the identity scope here changes only this
        // session and leaves the master's map as it was.
        config = daoConfigMap.get(DyCacheDao.class).clone();
        config.initIdentityScope(type);

        dyCacheDao = new DyCacheDao(config, this);

        registerDao(DyCache.class, dyCacheDao);
    }

    public DyCacheDao getDyCacheDao() {
        return dyCacheDao;
    }

}
