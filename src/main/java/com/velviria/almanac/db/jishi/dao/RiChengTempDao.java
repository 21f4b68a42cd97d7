/*
 * Maps RiChengTempItem objects to rows of the richengtemp table for greenDAO. createTable defines
 * the columns, bindValues writes an entity into a statement, and readEntity and readKey read a row
 * back from a cursor. All three follow one column order, the Properties ordinals 0..17. Statement
 * parameters are one higher because SQLite binds from 1. The primary key is the string CId the
 * caller sets, not a generated row id, so two items with one CId cannot both be stored.
 */
package com.velviria.almanac.db.jishi.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velviria.almanac.db.jishi.entity.RiChengTempItem;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table 'richengtemp', keyed by the schedule's CId.
 */
public class RiChengTempDao extends AbstractDao<RiChengTempItem, String> {

    /**
     * Must match the table name written in createTable's SQL.
     */
    public static final String TABLENAME = "richengtemp";

    /** Properties of entity RiChengTempItem, one per column in createTable's order. */
    public static class Properties {
        /**
         * The first argument is the column's position in a cursor row and in createTable. The
         * boolean marks the primary key, and only cId has it set.
         */
        public final static Property typeName = new Property(0, String.class, "typeName", false, "TYPE_NAME");
        public final static Property id = new Property(1, int.class, "id", false, "ID");
        public final static Property cId = new Property(2, String.class, "cId", true, "C_ID");
        public final static Property title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property createTime = new Property(5, long.class, "createTime", false, "CREATE_TIME");
        public final static Property type = new Property(6, int.class, "type", false, "TYPE");
        public final static Property startTime = new Property(7, long.class, "startTime", false, "START_TIME");
        public final static Property endTime = new Property(8, long.class, "endTime", false, "END_TIME");
        public final static Property alertTime = new Property(9, long.class, "alertTime", false, "ALERT_TIME");
        public final static Property lastAlertTime = new Property(10, long.class, "lastAlertTime", false, "LAST_ALERT_TIME");
        public final static Property alertType = new Property(11, int.class, "alertType", false, "ALERT_TYPE");
        public final static Property repeatType = new Property(12, int.class, "repeatType", false, "REPEAT_TYPE");
        public final static Property timeType = new Property(13, int.class, "timeType", false, "TIME_TYPE");
        public final static Property status = new Property(14, int.class, "status", false, "STATUS");
        public final static Property delayTime = new Property(15, long.class, "delayTime", false, "DELAY_TIME");
        /**
         * Booleans are stored as INTEGER columns holding 0 or 1.
         */
        public final static Property enableEdit = new Property(16, boolean.class, "enableEdit", false, "ENABLE_EDIT");
        public final static Property isBirth = new Property(17, boolean.class, "isBirth", false, "IS_BIRTH");
    }

    /**
     * The config passed in carries the identity scope chosen by the session that creates this DAO.
     */
    public RiChengTempDao(DaoConfig config, RiChengTempDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is, so a changed column list does
        // not reach a database that already has the table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Text columns other than C_ID may hold NULL; every numeric column is NOT NULL, matching
        // the entity's primitive fields.
        db.execSQL("CREATE TABLE " + constraint + "'richengtemp' (" + //
                "'TYPE_NAME' TEXT," + // 0
                "'ID' INTEGER NOT NULL ," + // 1
                "'C_ID' TEXT PRIMARY KEY NOT NULL ," + // 2
                "'TITLE' TEXT," + // 3
                "'CONTENT' TEXT," + // 4
                "'CREATE_TIME' INTEGER NOT NULL ," + // 5
                "'TYPE' INTEGER NOT NULL ," + // 6
                "'START_TIME' INTEGER NOT NULL ," + // 7
                "'END_TIME' INTEGER NOT NULL ," + // 8
                "'ALERT_TIME' INTEGER NOT NULL ," + // 9
                "'LAST_ALERT_TIME' INTEGER NOT NULL ," + // 10
                "'ALERT_TYPE' INTEGER NOT NULL ," + // 11
                "'REPEAT_TYPE' INTEGER NOT NULL ," + // 12
                "'TIME_TYPE' INTEGER NOT NULL ," + // 13
                "'STATUS' INTEGER NOT NULL ," + // 14
                "'DELAY_TIME' INTEGER NOT NULL ," + // 15
                "'ENABLE_EDIT' INTEGER NOT NULL ," + // 16
                "'IS_BIRTH' INTEGER NOT NULL );"); // 17
    }

    /**
     * A null string is left unbound, so the column gets NULL from the cleared binding.
     */
    private static void bindText(SQLiteStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    protected void bindValues(SQLiteStatement stmt, RiChengTempItem entity) {
        // Removes the previous entity's values first; otherwise a null text field would keep the
        // text bound for the last row.
        stmt.clearBindings();
        bindText(stmt, 1, entity.getTypeName());
        stmt.bindLong(2, entity.getId());
        // A null CId binds NULL to the primary key, which its NOT NULL constraint rejects.
        bindText(stmt, 3, entity.getCId());
        bindText(stmt, 4, entity.getTitle());
        bindText(stmt, 5, entity.getContent());
        stmt.bindLong(6, entity.getCreateTime());
        stmt.bindLong(7, entity.getType());
        stmt.bindLong(8, entity.getStartTime());
        stmt.bindLong(9, entity.getEndTime());
        stmt.bindLong(10, entity.getAlertTime());
        stmt.bindLong(11, entity.getLastAlertTime());
        stmt.bindLong(12, entity.getAlertType());
        stmt.bindLong(13, entity.getRepeatType());
        stmt.bindLong(14, entity.getTimeType());
        stmt.bindLong(15, entity.getStatus());
        stmt.bindLong(16, entity.getDelayTime());
        // Booleans become 1 or 0 here, and readEntity treats any non-zero value as true.
        stmt.bindLong(17, entity.getEnableEdit() ? 1L : 0L);
        stmt.bindLong(18, entity.getIsBirth() ? 1L : 0L);
    }

    public String readKey(Cursor cursor, int offset) {
        // offset + 2 is the C_ID column; the offset lets the entity's columns start later in a
        // wider cursor.
        return cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
    }

    public RiChengTempItem readEntity(Cursor cursor, int offset) {
        RiChengTempItem entity = new RiChengTempItem();
        // Goes through the three-argument overload, so both read paths take the columns in the
        // same way.
        readEntity(cursor, entity, offset);
        return entity;
    }

    public void readEntity(Cursor cursor, RiChengTempItem entity, int offset) {
        entity.setTypeName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        // Numeric columns are read without an isNull check because the schema makes them NOT NULL.
        entity.setId(cursor.getInt(offset + 1));
        entity.setCId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreateTime(cursor.getLong(offset + 5));
        entity.setType(cursor.getInt(offset + 6));
        entity.setStartTime(cursor.getLong(offset + 7));
        entity.setEndTime(cursor.getLong(offset + 8));
        entity.setAlertTime(cursor.getLong(offset + 9));
        entity.setLastAlertTime(cursor.getLong(offset + 10));
        entity.setAlertType(cursor.getInt(offset + 11));
        entity.setRepeatType(cursor.getInt(offset + 12));
        entity.setTimeType(cursor.getInt(offset + 13));
        entity.setStatus(cursor.getInt(offset + 14));
        entity.setDelayTime(cursor.getLong(offset + 15));
        // Turns the stored 0 or 1 back into a boolean.
        entity.setEnableEdit(cursor.getShort(offset + 16) != 0);
        entity.setIsBirth(cursor.getShort(offset + 17) != 0);
    }

    /** The key is the CId the caller set, not the row id. */
    protected String updateKeyAfterInsert(RiChengTempItem entity, long rowId) {
        // Ignoring rowId keeps the key after insert equal to what getKey returns for the same
        // entity.
        return entity.getCId();
    }

    public String getKey(RiChengTempItem entity) {
        // Returns null for a null entity instead of throwing.
        return entity != null ? entity.getCId() : null;
    }

    protected boolean isEntityUpdateable() {
        return true;
    }
}
