/*
 * Gives the process one shared DAO over the DyCache rows in dycache.db, built lazily on first use.
 * getInstance opens the database writable, which runs the helper's onCreate to make the table on
 * first run. It then wraps the session's DyCacheDao in the inherited BaseDao operations.
 */
package com.velviria.almanac.db.dingyue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velviria.almanac.db.BaseDao;
import com.velviria.almanac.db.dingyue.dao.DyCacheDao;
import com.velviria.almanac.db.dingyue.dao.DyCacheDaoMaster;
import com.velviria.almanac.db.dingyue.dao.DyCacheDaoSession;
import com.velviria.almanac.db.dingyue.entity.DyCache;

public class DingyueManager extends BaseDao<DyCache, Long> {

    private static DingyueManager instance;
    private static final int[] lock = new int[0];

    protected DingyueManager(DyCacheDao dao) {
        super(dao);
    }


    public static DingyueManager getInstance(Context context) {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both saw null from building it twice.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    SQLiteDatabase db = new DyCacheDaoMaster.OpenHelper(context.getApplicationContext(), "dycache.db", null) {
                        // OpenHelper leaves onUpgrade abstract, so it must be supplied. This one
                        // leaves existing tables untouched.
                        @Override
                        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

                        }
                    }.getWritableDatabase();

                    DyCacheDaoSession session = new DyCacheDaoMaster(db).newSession();
                    instance = new DingyueManager(session.getDyCacheDao());
                }
            }
        }
        return instance;
    }

}
