/*
 * Entry point for the richengtemp database. It registers the one DAO, creates its table when
 * SQLite first creates the file, and hands out sessions that share its database and DAO
 * configuration.
 */
package com.velviria.almanac.db.jishi.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows the RiChengTempDao.
 */
public class RiChengTempDaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper. Raising it makes SQLite call onUpgrade, which a concrete
     * subclass of the abstract helper has to supply.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        RiChengTempDao.createTable(db, ifNotExists);
    }

    public static abstract class RiChengTempOpenHelper extends SQLiteOpenHelper {

        public RiChengTempOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false, because on a newly created file the table cannot exist yet.
            createAllTables(db, false);
        }
    }

    public RiChengTempDaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Puts RiChengTempDao's DaoConfig into daoConfigMap, where each new session looks it up.
        registerDaoClass(RiChengTempDao.class);
    }

    public RiChengTempDaoSession newSession() {
        // Sessions default to a session-wide identity scope; the overload below lets the caller
        // pick another.
        return new RiChengTempDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public RiChengTempDaoSession newSession(IdentityScopeType type) {
        return new RiChengTempDaoSession(db, type, daoConfigMap);
    }
}
