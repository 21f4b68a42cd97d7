/*
 * Holds the schema of the dycache database. It registers DyCacheDao so every new session gets its
 * configuration, and its OpenHelper creates the table when SQLite first makes the file. Callers
 * open a database through a subclass of OpenHelper, pass it to the constructor, then call
 * newSession.
 */
package com.velviria.almanac.db.dingyue.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
*/
public class DyCacheDaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        DyCacheDao.createTable(db, ifNotExists);
    }
    
    /**
     * Abstract because onUpgrade is left to the subclass. SQLiteOpenHelper compares SCHEMA_VERSION
     * with the version stored in the file to choose between onCreate and onUpgrade.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false gives a plain CREATE TABLE, since onCreate runs only for a database that has
            // no tables yet.
            createAllTables(db, false);
        }
    }

    /** Creates a new DAO session. */
    public DyCacheDaoSession newSession() {
        // Session scope makes the DAO hand back the same object for a row key while that object
        // stays cached in this session.
        return new DyCacheDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DyCacheDaoSession newSession(IdentityScopeType type) {
        return new DyCacheDaoSession(db, type, daoConfigMap);
    }

    /**
     * Registers the DAO classes for schema version {@link #SCHEMA_VERSION}.
     */
    public DyCacheDaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DyCacheDao.class);
    }
    
}
