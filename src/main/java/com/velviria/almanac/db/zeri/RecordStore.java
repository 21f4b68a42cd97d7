/*
 * Keeps one shared RecordStore, created on first use, for the record table of the same "zeri.db"
 * file that CollectStore uses. Each store builds its own open helper and session. getInstance
 * takes the application Context from the given one, so the store does not hold the caller's
 * Context. clearAll empties the record table.
 */
package com.velviria.almanac.db.zeri;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velviria.almanac.db.BaseDao;
import com.velviria.almanac.db.zeri.entity.RecordEntity;
import com.velviria.almanac.db.zeri.dao.DaoMaster;
import com.velviria.almanac.db.zeri.dao.RecordDao;

public class RecordStore extends BaseDao<RecordEntity, Long> {

	private RecordStore(RecordDao dao) {
		super(dao);
	}

	private static RecordStore instance; // 单例Dao
	/**
	 * An empty array used only as the monitor that serializes the first creation of the instance.
	 */
	private static final int[] LOCK = {}; // 锁

	/**
	 * 获取dao单例
	 */
	public static RecordStore getInstance(Context context) {
		if (null == instance) {
			synchronized (LOCK) {
				if (null == instance) {
					SQLiteDatabase db = new DaoMaster.DatabaseOpenHelper(context.getApplicationContext(), "zeri.db", null) {
						@Override
						public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
					}.getWritableDatabase();
					DaoMaster master = new DaoMaster(db);
					RecordDao dao = master.newSession().getRecordDao();
					instance = new RecordStore(dao);
				}
			}
		}
		return instance;
	}

	/**
	 * Deletes every row of the record table through the greenDAO deleteAll of the wrapped DAO. The
	 * collect table is left untouched.
	 */
	public void clearAll() {
		getDao().deleteAll();
	}
	
}
