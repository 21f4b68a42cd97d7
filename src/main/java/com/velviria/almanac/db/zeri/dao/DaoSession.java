/*
 * Holds one RecordDao and one CollectDao that share a database and an identity-scope type. The
 * constructor copies each registered configuration, gives the copy its own identity scope, builds
 * the DAO on it and registers the DAO under its entity class. The getters return these same two
 * objects for the life of the session.
 */
package com.velviria.almanac.db.zeri.dao;

import android.database.sqlite.SQLiteDatabase;

import com.velviria.almanac.db.zeri.entity.CollectEntity;
import com.velviria.almanac.db.zeri.entity.RecordEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {
	
	private final DaoConfig recordDaoConfig;
	private final DaoConfig collectDaoConfig;
	
	private final RecordDao recordDao;
	private final CollectDao collectDao;
	
	public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);
		
		// Cloning gives this session its own configuration and cache, so sessions made from the
		// same DaoMaster do not share cached entities.
		recordDaoConfig = daoConfigMap.get(RecordDao.class).clone();
		recordDaoConfig.initIdentityScope(type);
		
		collectDaoConfig = daoConfigMap.get(CollectDao.class).clone();
		collectDaoConfig.initIdentityScope(type);
		
		recordDao = new RecordDao(recordDaoConfig, this);
		collectDao = new CollectDao(collectDaoConfig, this);
		
		// Registration lets the generic methods of AbstractDaoSession find the right DAO from an
		// entity's class.
		registerDao(RecordEntity.class, recordDao);
		registerDao(CollectEntity.class, collectDao);
	}
	
    public RecordDao getRecordDao() {
        return recordDao;
    }

    public CollectDao getCollectDao() {
        return collectDao;
    }
    
}
