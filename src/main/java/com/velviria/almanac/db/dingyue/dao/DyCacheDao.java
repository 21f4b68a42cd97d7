/*
 * Maps DyCache objects to rows of the dycache table for greenDAO, with one SQLite column per
 * Properties entry, addressed by position. bindValues fills insert and update statements in column
 * order 1 to 4. The readEntity methods read the same columns from a cursor starting at a given
 * offset. updateKeyAfterInsert copies SQLite's new row id back into the entity.
 */
package com.velviria.almanac.db.dingyue.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velviria.almanac.db.dingyue.entity.DyCache;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table 'dycache'.
*/
public class DyCacheDao extends AbstractDao<DyCache, Long> {

    public static final String TABLENAME = "dycache";

    /**
     * Properties of entity DyCache, one per column.
    */
    public static class Properties {
        /**
         * The first Property argument is the column position: it must match the column order in
         * createTable and the offsets used by the read methods. The true flag marks the primary
         * key.
         */
        public final static Property id = new Property(0, Long.class, "_id", true, "_ID");
        public final static Property key = new Property(1, String.class, "key", false, "KEY");
        public final static Property data = new Property(2, String.class, "data", false, "DATA");
        /**
         * A primitive long matches the NOT NULL column and the entity's non-nullable field.
         */
        public final static Property upTime = new Property(3, long.class, "up_time", false, "UP_TIME");
    }


    public DyCacheDao(DaoConfig config, DyCacheDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'dycache' (" + //
                "'_ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'KEY' TEXT NOT NULL ," + // 1: key
                "'DATA' TEXT NOT NULL ," + // 2: data
                "'UP_TIME' INTEGER NOT NULL );"); // 3: upTime
    }

    protected void bindValues(SQLiteStatement stmt, DyCache entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        // When the id is null, slot 1 stays unbound after clearBindings, so on insert SQLite
        // assigns the next AUTOINCREMENT value.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Key and data go into NOT NULL columns, and Android's bindString rejects null, so both
        // must be set before insert or update.
        stmt.bindString(2, entity.getKey());
        stmt.bindString(3, entity.getData());
        stmt.bindLong(4, entity.getUpTime());
    }

    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    public DyCache readEntity(Cursor cursor, int offset) {
        // The offset lets greenDAO read an entity from a cursor whose columns start later. For
        // example, offset 4 reads the id from column 4 and upTime from column 7.
        DyCache entity = new DyCache( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // key
            cursor.getString(offset + 2), // data
            cursor.getLong(offset + 3) // upTime
        );
        return entity;
    }

    public void readEntity(Cursor cursor, DyCache entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.getString(offset + 1));
        entity.setData(cursor.getString(offset + 2));
        entity.setUpTime(cursor.getLong(offset + 3));
    }
    
    /**
     * greenDAO calls this after an insert. Storing the row id in the entity lets later update or
     * delete calls find the row.
     */
    protected Long updateKeyAfterInsert(DyCache entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    
    public Long getKey(DyCache entity) {
        return entity!=null?entity.getId():null;
    }

    protected boolean isEntityUpdateable() {
        return true;
    }

}
