/*
 * Builds the session's RiChengTempDao from a copy of the master's configuration. Each session
 * therefore gets its own identity scope while all sessions share one database.
 */
package com.velviria.almanac.db.jishi.dao;

import android.database.sqlite.SQLiteDatabase;

import com.velviria.almanac.db.jishi.entity.RiChengTempItem;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Session that holds the DAO of the richengtemp database.
 */
public class RiChengTempDaoSession extends AbstractDaoSession {

    private final DaoConfig config;

    private final RiChengTempDao riChengTempDao;

    public RiChengTempDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The clone keeps the identity scope set on the next line private to this session. The
        // lookup fails if the master never registered RiChengTempDao.
        config = daoConfigMap.get(RiChengTempDao.class).clone();
        config.initIdentityScope(type);
        riChengTempDao = new RiChengTempDao(config, this);
        registerDao(RiChengTempItem.class, riChengTempDao);
    }

    public RiChengTempDao getRiChengTempDao() {
        return riChengTempDao;
    }
}
