/*
 * Creates the database schema and the per-DAO configurations that greenDAO sessions need, at
 * schema version 1. DatabaseOpenHelper builds both tables when the file is first created, and
 * subclasses must supply onUpgrade. The constructor registers both DAO classes so that newSession
 * can pass their configurations to a DaoSession.
 */
package com.velviria.almanac.db.zeri.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
	
	public static abstract class DatabaseOpenHelper extends SQLiteOpenHelper {
		public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			// The version is fixed at 1, so onUpgrade runs only if an existing file carries
			// another version.
			super(context, name, factory, 1);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("greenDAO", "Creating tables for schema version " + 1);
			createAllTables(db, false);
		}
	}
	
	public DaoMaster(SQLiteDatabase db) {
		super(db, 1);
		// Registration fills daoConfigMap, which DaoSession reads. A DAO not registered here would
		// make DaoSession's lookup return null.
		registerDaoClass(RecordDao.class);
		registerDaoClass(CollectDao.class);
	}
	
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		RecordDao.createTable(db, ifNotExists);
		CollectDao.createTable(db, ifNotExists);
	}
	
	/**
	 * The no-argument form uses Session identity scope, so each entity is cached by key for the
	 * life of the session.
	 */
	public DaoSession newSession() {
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}
	
}
