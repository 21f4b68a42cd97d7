package com.velviria.almanac.db.dingyue.dao;

import android.database.sqlite.SQLiteDatabase;

import com.velviria.almanac.db.dingyue.entity.DyCache;

import de.greenrobot.dao.a_2;
import de.greenrobot.dao.c;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.Map;

/**
 * Session that holds the DAO of the dycache database.
*/
public class DyCacheDaoSession extends c {

    private final de.greenrobot.dao.a.a config;

    private final DyCacheDao dyCacheDao;


    public DyCacheDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends a_2<?, ?>>, de.greenrobot.dao.a.a> daoConfigMap) {
        super(db);

        // Looks up the config that the master registered for DyCacheDao. Without that entry, this
        // line throws NullPointerException.
        config = daoConfigMap.get(DyCacheDao.class).a();
        config.a(type);

        dyCacheDao = new DyCacheDao(config, this);

        a(DyCache.class, dyCacheDao);
    }

    public DyCacheDao getDyCacheDao() {
        return dyCacheDao;
    }

}
