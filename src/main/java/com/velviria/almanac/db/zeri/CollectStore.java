/*
 * Keeps one shared CollectStore, created on first use, that gives the collect table of the
 * "zeri.db" SQLite file to BaseDao. The first call to getInstance opens a writable database
 * through DaoMaster's helper, builds a session and hands that session's CollectDao to the private
 * constructor. Later calls return the same object, whatever Context they pass.
 */
package com.velviria.almanac.db.zeri;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velviria.almanac.db.BaseDao;
import com.velviria.almanac.db.zeri.entity.CollectEntity;
import com.velviria.almanac.db.zeri.dao.CollectDao;
import com.velviria.almanac.db.zeri.dao.DaoMaster;

public class CollectStore extends BaseDao<CollectEntity, Long> {
	
	private CollectStore(CollectDao dao) {
		super(dao);
	}
	
	private static CollectStore instance;
	private static final int[] LOCK = {};

	public static CollectStore getInstance(Context context) {
		if (null == instance) {
			// The second null check inside the lock stops two threads that both passed the first
			// check from each opening the database.
			synchronized (LOCK) {
				if (null == instance) {
					// The empty onUpgrade means that moving from one schema version to another
					// changes no table.
					SQLiteDatabase db = new DaoMaster.DatabaseOpenHelper(context, "zeri.db", null) {
						@Override
						public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
						}
					}.getWritableDatabase();
					DaoMaster m = new DaoMaster(db);
					CollectDao dao = m.newSession().getCollectDao();
					instance = new CollectStore(dao);
				}
			}
		}
		return instance;
	}
	
}
