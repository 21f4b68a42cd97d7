/*
 * Maps RecordEntity objects to rows of the "record" table for greenDAO. Column positions in
 * Properties, createTable, bindValues and both readEntity methods must stay in the same order.
 * Three columns are nullable and map to boxed fields. Booleans are stored as 0 or 1 integers.
 */
package com.velviria.almanac.db.zeri.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velviria.almanac.db.zeri.entity.RecordEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class RecordDao extends AbstractDao<RecordEntity, Long> {

	public static final String TABLENAME = "record";

	/**
	 * The type in each Property shows whether the column can be null: Long and Boolean mark
	 * nullable columns, while int, long and boolean mark NOT NULL ones.
	 */
	public static class Properties {
		public final static Property ID = new Property(0, Long.class, "_id", true, "_ID");
		public final static Property RID = new Property(1, int.class, "rid", false, "RID");
		public final static Property RTYPE = new Property(2, String.class, "rtype", false, "RTYPE");
		public final static Property RSTART = new Property(3, long.class, "rstart", false, "RSTART");
		public final static Property REND = new Property(4, long.class, "rend", false, "REND");
		public final static Property RPARTO = new Property(5, Long.class, "rparto", false, "RPARTO");
		public final static Property RPARTT = new Property(6, Long.class, "rpartt", false, "RPARTT");
		public final static Property USEBAZI = new Property(7, boolean.class, "usebazi", false, "USEBAZI");
		public final static Property ISYI = new Property(8, boolean.class, "isyi", false, "ISYI");
		public final static Property ISCOLLECT = new Property(9, Boolean.class, "iscollect", false, "ISCOLLECT");
	};

	public RecordDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}
	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS ": "";
		// RPARTO, RPARTT and ISCOLLECT have no NOT NULL, so a row may leave them empty. The
		// boolean columns USEBAZI and ISYI are INTEGER NOT NULL and hold 0 or 1.
		db.execSQL("CREATE TABLE " + constraint + "'record' (" + //
				"'_ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				"'RID' INTEGER NOT NULL ," + // 1: rid
				"'RTYPE' TEXT NOT NULL ," + // 2: rtype
				"'RSTART' INTEGER NOT NULL ," + // 3: rstart
				"'REND' INTEGER NOT NULL ," + // 4: rend
				"'RPARTO' INTEGER," + // 5: rparto
				"'RPARTT' INTEGER," + // 6: rpartt
				"'USEBAZI' INTEGER NOT NULL ," + // 7: usebazi
				"'ISYI' INTEGER NOT NULL ," + // 8: isyi
				"'ISCOLLECT' INTEGER);"); // 9: iscollect
	}

	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	public Long getKey(RecordEntity entity) {
		return entity != null ? entity.getId() : null;
	}

	/**
	 * Stores the row id from SQLite in the entity, so later updates or deletes of this object
	 * target that row.
	 */
	protected Long updateKeyAfterInsert(RecordEntity entity, long rowId) {
		entity.setId(rowId);
		return rowId;
	}

	protected void bindValues(SQLiteStatement stmt, RecordEntity entity) {
		// The statement is reused, so clearing stops a value bound for the previous entity from
		// remaining in a column this entity leaves unbound.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}
		stmt.bindLong(2, entity.getRid());
		// rtype goes to a NOT NULL column, and Android's bindString throws on null, so a
		// RecordEntity needs an rtype before insert.
		stmt.bindString(3, entity.getRtype());
		stmt.bindLong(4, entity.getRstart());
		stmt.bindLong(5, entity.getRend());

		// Leaving parameter 6 unbound, after clearBindings, stores NULL. This is how a null rparto
		// survives a round trip instead of becoming 0.
		Long rp = entity.getRparto();
		if (rp != null) {
			stmt.bindLong(6, rp);
		}

		Long rpt = entity.getRpartt();
		if (rpt != null) {
			stmt.bindLong(7, rpt);
		}

		// For example, useBazi true is written as 1, and readEntity turns 1 back into true with
		// getShort != 0.
		stmt.bindLong(8, entity.isUseBazi() ? 1 : 0);
		stmt.bindLong(9, entity.isYi() ? 1 : 0);

		// A null isCollect leaves column 10 as NULL. TRUE binds 1 and FALSE binds 0.
		Boolean iscollect = entity.getIsCollect();
		if (iscollect != null) {
			stmt.bindLong(10, iscollect ? 1 : 0);
		}
	}
	
	/**
	 * The constructor arguments follow the column order. For ISCOLLECT, a NULL column gives null,
	 * and any nonzero number gives true.
	 */
	public RecordEntity readEntity(Cursor cursor, int offset) {
		RecordEntity entity = new RecordEntity( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), //
				cursor.getInt(offset + 1), //
				cursor.getString(offset + 2), //
				cursor.getLong(offset + 3), //
				cursor.getLong(offset + 4), //
				cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), //
				cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), //
				cursor.getShort(offset + 7) != 0, //
				cursor.getShort(offset + 8) != 0, //
				cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0 //
				);
		return entity;
	}
	
	/**
	 * Refreshes an existing entity from the cursor, field by field, with the same null and boolean
	 * rules as the constructor form.
	 */
	public void readEntity(Cursor cursor, RecordEntity entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setRid(cursor.getInt(offset + 1));
		entity.setRtype(cursor.getString(offset + 2));
		entity.setRstart(cursor.getLong(offset + 3));
		entity.setRend(cursor.getLong(offset + 4));
		entity.setRparto(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
		entity.setRpartt(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
		entity.setUseBazi(cursor.getShort(offset + 7) != 0);
		entity.setIsYi(cursor.getShort(offset + 8) != 0);
		entity.setIsCollect(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
	}

	protected boolean isEntityUpdateable() {
		return true;
	}

}
