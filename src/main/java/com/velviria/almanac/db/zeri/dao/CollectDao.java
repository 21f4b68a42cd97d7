/*
 * Maps CollectEntity objects to rows of the "collect" table for greenDAO. Properties gives the
 * position of each column, and createTable, bindValues and both readEntity methods must keep that
 * same order. On insert, greenDAO calls bindValues to fill a prepared statement and then
 * updateKeyAfterInsert to store the new row id. On reads it calls readEntity, starting at a cursor
 * offset.
 */
package com.velviria.almanac.db.zeri.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velviria.almanac.db.zeri.entity.CollectEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class CollectDao extends AbstractDao<CollectEntity, Long> {

	public static final String TABLENAME = "collect";
	
	/**
	 * A Property's first argument is the column's position. readEntity reads it at offset plus
	 * that number, and bindValues binds it one higher, because SQLite statement parameters start
	 * at 1. For example, JIAZI is 1, so it is read at offset + 1 and bound at index 2.
	 */
	public static class Properties {
		public final static Property ID = new Property(0, Long.class, "_id", true, "_ID");
		public final static Property JIAZI = new Property(1, String.class, "jiazi", false, "JIAZI");
		public final static Property YI = new Property(2, String.class, "yi", false, "YI");
		public final static Property YEAR = new Property(3, String.class, "year", false, "YEAR");
		public final static Property MONTH = new Property(4, String.class, "month", false, "MONTH");
		public final static Property DAY = new Property(5, String.class, "day", false, "DAY");
		public final static Property WEEK = new Property(6, String.class, "week", false, "WEEK");
		public final static Property LUNAR = new Property(7, String.class, "lunar", false, "LUNAR");
		public final static Property SOLAR = new Property(8, String.class, "solar", false, "SOLAR");
		public final static Property XINGSHEN = new Property(9, String.class, "xingshen", false, "XINGSHEN");
		public final static Property JIANCHU = new Property(10, String.class, "jianchu", false, "JIANCHU");
		public final static Property XINGXIU = new Property(11, String.class, "xingxiu", false, "XINGXIU");
		public final static Property EXT = new Property(12, String.class, "ext", false, "EXT");
		public final static Property ZIRITYPE = new Property(13, String.class, "ziritype", false, "ZIRITYPE");
		/**
		 * TADD is a primitive long, so a row always carries a number. An entity that never set it
		 * stores 0.
		 */
		public final static Property TADD = new Property(14, long.class, "tadd", false, "TADD");
	};

	
	public CollectDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}
	
    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, the CREATE fails if the table already exists. DaoMaster's
        // onCreate passes false because it runs only on a new database file.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every text column is NOT NULL, so every String field of a CollectEntity must be set
        // before insert. An AUTOINCREMENT key is never reused, even after rows are deleted.
        db.execSQL("CREATE TABLE " + constraint + "'collect' (" + //
                "'_ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'JIAZI' TEXT NOT NULL ," + // 1: jiazi
                "'YI' TEXT NOT NULL ," + // 2: yi
                "'YEAR' TEXT NOT NULL ," + // 3: year
                "'MONTH' TEXT NOT NULL ," + // 4: month
                "'DAY' TEXT NOT NULL ," + // 5: day
                "'WEEK' TEXT NOT NULL ," + // 6: week
                "'LUNAR' TEXT NOT NULL ," + // 7: lunar
                "'SOLAR' TEXT NOT NULL ," + // 8: solar
                "'XINGSHEN' TEXT NOT NULL ," + // 9: xingshen
                "'JIANCHU' TEXT NOT NULL ," + // 10: jianchu
                "'XINGXIU' TEXT NOT NULL ," + // 11: xingxiu
                "'EXT' TEXT NOT NULL ," + // 12: ext
                "'ZIRITYPE' TEXT NOT NULL ," + // 13: ziritype
                "'TADD' INTEGER NOT NULL );"); // 14: tadd
    }

	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	public Long getKey(CollectEntity entity) {
		return entity != null ? entity.getId() : null;
	}

	/**
	 * Writes the row id SQLite assigned back into the entity, so a later update or delete of the
	 * same object finds its row.
	 */
	protected Long updateKeyAfterInsert(CollectEntity entity, long rowId) {
		entity.setId(rowId);
		return rowId;
	}

	protected void bindValues(SQLiteStatement stmt, CollectEntity entity) {
		// Clearing first matters because greenDAO reuses one statement. Without it, an id left
		// bound from the previous entity would be sent again when this entity's id is null.
		stmt.clearBindings();
		
		Long id = entity.getId();
		// A null id leaves parameter 1 as NULL, which makes SQLite choose the next AUTOINCREMENT
		// key. A set id inserts or replaces that exact row.
		if (id != null) {
			stmt.bindLong(1, id);
		}
		// Android's bindString throws IllegalArgumentException for a null value, so any null
		// String field makes the insert fail before it reaches SQLite.
		stmt.bindString(2, entity.getJiazi());
		stmt.bindString(3, entity.getYi());
		stmt.bindString(4, entity.getYear());
		stmt.bindString(5, entity.getMonth());
		stmt.bindString(6, entity.getDay());
		stmt.bindString(7, entity.getWeek());
		stmt.bindString(8, entity.getLunar());
		stmt.bindString(9, entity.getSolar());
		stmt.bindString(10, entity.getXingshen());
		stmt.bindString(11, entity.getJianchu());
		stmt.bindString(12, entity.getXingxiu());
		stmt.bindString(13, entity.getExt());
		stmt.bindString(14, entity.getZiritype());
		stmt.bindLong(15, entity.getTadd());
	}
	
	/**
	 * Builds a new entity from the row that starts at the given offset. The argument order must
	 * match the fourteen-String constructor of CollectEntity exactly, because the String arguments
	 * are matched by position, not type.
	 */
	public CollectEntity readEntity(Cursor cursor, int offset) {
		CollectEntity entity = new CollectEntity( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), 
				cursor.getString(offset + 1), 
				cursor.getString(offset + 2), 
				cursor.getString(offset + 3), 
				cursor.getString(offset + 4), 
				cursor.getString(offset + 5), 
				cursor.getString(offset + 6), 
				cursor.getString(offset + 7), 
				cursor.getString(offset + 8),
				cursor.getString(offset + 9), 
				cursor.getString(offset + 10), 
				cursor.getString(offset + 11),
				cursor.getString(offset + 12),
				cursor.getString(offset + 13),
				cursor.getLong(offset + 14)
		);
		return entity;
	}
	
	/**
	 * Overwrites every field of an existing entity from the cursor. greenDAO uses this form to
	 * refresh an object it already holds.
	 */
	public void readEntity(Cursor cursor, CollectEntity entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setJiazi(cursor.getString(offset + 1));
		entity.setYi(cursor.getString(offset + 2));
		entity.setYear(cursor.getString(offset + 3));
		entity.setMonth(cursor.getString(offset + 4));
		entity.setDay(cursor.getString(offset + 5));
		entity.setWeek(cursor.getString(offset + 6));
		entity.setLunar(cursor.getString(offset + 7));
		entity.setSolar(cursor.getString(offset + 8));
		entity.setXingshen(cursor.getString(offset + 9));
		entity.setJianchu(cursor.getString(offset + 10));
		entity.setXingxiu(cursor.getString(offset + 11));
		entity.setExt(cursor.getString(offset + 12));
		entity.setZiritype(cursor.getString(offset + 13));
		entity.setTadd(cursor.getLong(offset + 14));
	}

	/**
	 * Returning true tells greenDAO that this entity has setters, so existing objects may be
	 * refreshed in place through the three-argument readEntity.
	 */
	protected boolean isEntityUpdateable() {
		return true;
	}

}
