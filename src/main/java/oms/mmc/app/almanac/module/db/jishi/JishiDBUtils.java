/*
 * Wraps two SQLite tables behind one shared instance: jishi, which holds notes, schedules,
 * birthdays and subscribed cards, and dingyue, which holds one extra value per subscription.
 * Records travel as JishiMap objects. buildContentValues turns a map into column values for
 * writes, and readMaps turns a query cursor back into a list, joining title and text into one
 * content string. Writes that can change reminders end with refreshReminders, which rereads every
 * pending row that has an alert and passes the list to RemindCache. Several writes also post a
 * NoteTypeEvent on EventBus. Times are stored as Unix seconds.
 */
package oms.mmc.app.almanac.module.db.jishi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import de.greenrobot.event.EventBus;
import com.velviria.util.StringResources;
import oms.mmc.app.almanac.CommonData.YueLiEnum;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.dingyue.model.RiChengBean;
import oms.mmc.app.almanac.module.remind.RemindBean;
import oms.mmc.app.almanac.module.remind.RemindCache;
import oms.mmc.app.almanac.module.remind.RemindWrapper;
import oms.mmc.app.almanac.ui.date.calendar.bean.FootballData;
import oms.mmc.app.almanac.ui.note.bean.NoteTypeEvent;
import oms.mmc.app.almanac.util.DateUtils;
import oms.mmc.hash.HashUtils;
import oms.mmc.util.Logger;

/**
 * Access to the jishi (notes and schedules) and dingyue (subscriptions) tables.
 */
public class JishiDBUtils {
    /**
     * Application context, handed to RemindCache when the reminder list is saved.
     */
    private Context appContext = null;
    /**
     * Opens the database for every read and write; getInstance builds a new instance when this is
     * null.
     */
    private JishiDatabaseHelper dbHelper = null;

    /**
     * Private, so instances come only from getInstance.
     */
    private JishiDBUtils(Context appContext) {
        this.appContext = appContext;
        this.dbHelper = new JishiDatabaseHelper(appContext);
    }

    private static JishiDBUtils instance = null;

    /**
     * Lazily creates the shared instance under a class-wide lock. It always uses the application
     * context, so the singleton never holds on to an Activity, and it is rebuilt when none exists
     * or its helper is null.
     */
    public static JishiDBUtils getInstance(Context context) {
        synchronized (JishiDBUtils.class) {
            if (instance == null || null == instance.dbHelper) {
                instance = new JishiDBUtils(context.getApplicationContext());
            }
            return instance;
        }
    }

    /**
     * Returns an unsaved map with start, alert and create times set to now in seconds, no
     * reminder, completed status, solar date type and a fresh cId hashed from System.nanoTime.
     * Callers set the type and the text.
     */
    public static JishiMap newDefaultMap() {
        JishiMap map = new JishiMap();
        map.setStartTime(System.currentTimeMillis() / 1000);
        map.setAlertTime(System.currentTimeMillis() / 1000);
        map.setAlertType(YueLiEnum.RemindType.NULL.ordinal());
        map.setStatus(YueLiEnum.NoteStatus.COMPLETE.ordinal());
        map.setTimeType(YueLiEnum.DateType.SOLAR.ordinal());
        map.setCreateTime(System.currentTimeMillis() / 1000);
        map.setCId(HashUtils.hash(String.valueOf(System.nanoTime())));
        return map;
    }

    /**
     * Chooses how buildContentValues fills c_status and c_a_time_last.
     */
    private enum HandleType {
        INSERT, UPDATE, DELETE
    };

    /**
     * Inserts a map, generating a cId when it has none.
     *
     * @return whether the row was inserted
     */
    public boolean insertMap(JishiMap map) {
        // A null or empty cId is replaced before writing, so every inserted row gets the c_id that
        // later updates and deletes match on.
        if (TextUtils.isEmpty(map.getCId())) {
            map.setCId(HashUtils.hash(String.valueOf(System.nanoTime())));
        }
        Logger.info("jishi insert = " + map.toString());
        final SQLiteDatabase db = getWritableDb();
        final ContentValues values = buildContentValues(map, HandleType.INSERT);

        // SQLiteDatabase.insert returns -1 on failure instead of throwing, and the return value
        // below tests for that.
        final long itemId = db.insert("jishi", null, values);
        Logger.debug("[database] id=" + itemId);
        // Rows whose type is 0 and that have no reminder do not rebuild the reminder cache on insert.
        if (map.getType() != 0 || map.getAlertType() != YueLiEnum.RemindType.NULL.ordinal()) {
            refreshReminders();
        }
        return -1L != itemId;
    }

    /**
     * Always inserts and never updates an existing row, even when the cId is already stored.
     */
    public boolean saveMap(JishiMap map) {
        return insertMap(map);
    }

    /**
     * Updates the map and resets its last alert time.
     */
    public void markUpdated(JishiMap oldMap) {
        // Through the UPDATE branch of buildContentValues the row keeps the map's status and has
        // c_a_time_last reset to 0. Every other column is also rewritten from the map.
        updateMap(oldMap, HandleType.UPDATE);
    }

    /**
     * Soft delete: sets the map's status to deleted.
     */
    public void softDelete(String id) {
        // Reads the row first so the update below rewrites it with its own values; an unknown id
        // does nothing.
        JishiMap jishiMap = queryById(id);
        if (jishiMap != null) {
            // The DELETE branch forces c_status to deleted. The row stays in the table, and
            // queries that filter on c_status != deleted stop returning it.
            updateMap(jishiMap, HandleType.DELETE);
        }
    }

    /**
     * Rewrites the row whose c_id equals the map's cId with all columns from buildContentValues;
     * if no row matches, nothing changes. Reminders are rebuilt unless the map is a plain note
     * (JISHI type).
     */
    public void updateMap(JishiMap map, HandleType hType) {
        map.setStatus(map.getStatus());
        final SQLiteDatabase db = getWritableDb();
        final String[] whereArgs = new String[] { String.valueOf(map.getCId()), };
        final ContentValues values = buildContentValues(map, hType);
        db.update("jishi", values, "c_id=?", whereArgs);
        if (map.getType() != YueLiEnum.NoteType.JISHI.ordinal()) {
            refreshReminders();
        }
    }

    /**
     * Removes the row with the given cId.
     */
    public void deleteById(String cId) {
        // A hard delete, unlike softDelete. Reminders are rebuilt, and a schedule-type event is
        // posted whatever type the row had.
        String sql = "delete from jishi where " + "c_id=?";
        getWritableDb().execSQL(sql, new Object[] { cId });
        refreshReminders();
        EventBus.getDefault().post(new NoteTypeEvent(YueLiEnum.NoteType.RICHENG.ordinal()));
    }

    /**
     * Writes status and alert times of the given maps in one transaction.
     */
    public void updateAll(List<JishiMap> maps) {
        // Positions in this list line up with maps, because toContentValuesList adds one entry per
        // map in the same order.
        final List<ContentValues> values = toContentValuesList(maps);
        final SQLiteDatabase db = getWritableDb();
        // One transaction makes the whole batch commit together; setTransactionSuccessful must run
        // before endTransaction, or the updates roll back.
        db.beginTransaction();
        for (int i = 0; i < maps.size(); i++) {
            String[] whereArgs = new String[] { maps.get(i).getCId() };
            db.update("jishi", values.get(i), "c_id=?", whereArgs);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        refreshReminders();
    }

    /**
     * Only status, last alert time and alert time are written, so updateAll leaves every other
     * column as stored.
     */
    private List<ContentValues> toContentValuesList(List<JishiMap> rList) {
        List<ContentValues> cList = new ArrayList<ContentValues>();
        for (JishiMap map : rList) {
            final ContentValues values = new ContentValues();
            values.put("c_status", map.getStatus());
            values.put("c_a_time_last", map.getLastAlertTime());
            values.put("c_a_time", map.getAlertTime());
            cList.add(values);
        }
        return cList;
    }

    /**
     * Runs queryByCategory and reads the cursor into maps; readMaps closes the cursor.
     */
    public List<JishiMap> queryByType(int type) {
        return readMaps(queryByCategory(type));
    }

    /**
     * Builds the column values for one write. For an update or delete, content that readMaps
     * returned as "title:text" is cut back to its text: title "Gym" with content "Gym:legs" stores
     * "legs", while content "legs" is stored unchanged. Inserts store content exactly as given.
     * c_id is left out when the map has no cId.
     */
    public ContentValues buildContentValues(JishiMap map, HandleType hType) {
        final ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(map.getCId())) {
            values.put("c_id", map.getCId());
        }
        values.put("c_title", map.getTitle());
        String text = map.getContent();
        // Maps read by readMaps carry "title:text" as content; only the text goes back to c_text.
        if (hType != HandleType.INSERT && !TextUtils.isEmpty(map.getTitle()) && text != null && text.startsWith(map.getTitle() + ":")) {
            text = text.substring(map.getTitle().length() + 1);
        }
        values.put("c_text", text);
        values.put("c_c_time", map.getCreateTime());
        values.put("c_type", map.getType());
        values.put("c_s_time", map.getStartTime());
        values.put("c_e_time", map.getEndTime());
        values.put("c_a_time", map.getAlertTime());
        values.put("c_a_type", map.getAlertType());
        values.put("c_r_type", map.getRepeatType());
        values.put("c_r_tm_type", map.getTimeType());
        // Updates keep the map's status, deletes force deleted, and inserts derive the status from
        // type and alert. Inserts and updates also zero c_a_time_last.
        switch (hType) {
            case UPDATE:
                values.put("c_status", map.getStatus());
                values.put("c_a_time_last", 0);
                break;

            case DELETE:
                values.put("c_status", YueLiEnum.NoteStatus.DELETE.ordinal());
                break;

            default:
                // On insert, a note without a reminder is stored as complete and a schedule keeps
                // its own status. Any other type, including a note that has a reminder, starts as
                // not complete.
                if (YueLiEnum.RemindType.valueOf(map.getAlertType()) == YueLiEnum.RemindType.NULL && map.getType() == YueLiEnum.NoteType.JISHI.ordinal()) { // note without reminder
                    values.put("c_status", YueLiEnum.NoteStatus.COMPLETE.ordinal());
                } else if (map.getType() == YueLiEnum.NoteType.RICHENG.ordinal()) { // schedule
                    values.put("c_status", map.getStatus());
                } else { // birthdays and others
                    values.put("c_status", YueLiEnum.NoteStatus.NO_COMPLETE.ordinal());
                }
                values.put("c_a_time_last", 0);
                break;
        }
        // Stored from a boolean; readMaps reads it back as true only when the column holds 1.
        values.put("c_is_a_day", map.getIsADay());

        return values;
    }

    /**
     * Queries the records of a category: 0 notes, 1 schedules, 2 birthdays, 3 completed subscriptions.
     */
    public Cursor queryByCategory(int category) {
        // Every category starts with c_status != ?, so the first bound argument is the status to
        // exclude and the rest follow the order of the ? marks. Category 0 returns non-deleted
        // notes, newest created first. Category 1 returns non-deleted schedule, repeat and
        // birthday rows by start time, descending. Category 2 returns non-deleted birthdays by
        // start time, ascending. Category 3 returns subscription rows by alert time, ascending.
        StringBuffer sql = new StringBuffer();
        String[] querys = {};
        sql.append("SELECT * FROM jishi WHERE c_status != ? AND ");
        if (0 == category) {
            sql.append("c_type =? ");
            querys = new String[2];
            querys[0] = String.valueOf(YueLiEnum.NoteStatus.DELETE.ordinal());
            querys[1] = String.valueOf(YueLiEnum.NoteType.JISHI.ordinal());
            sql.append(" ORDER BY c_c_time DESC");
        } else if (1 == category) {
            sql.append("(");
            sql.append("c_type =? ");
            sql.append("OR ");
            sql.append("c_type =? ");
            sql.append("OR ");
            sql.append("c_type =? ");
            sql.append(") ");

            sql.append("AND ");

            sql.append("c_type !=? ");

            querys = new String[5];
            querys[0] = String.valueOf(YueLiEnum.NoteStatus.DELETE.ordinal());
            querys[1] = String.valueOf(YueLiEnum.NoteType.RICHENG.ordinal());
            querys[2] = String.valueOf(YueLiEnum.NoteType.CHONGFU.ordinal());
            querys[3] = String.valueOf(YueLiEnum.NoteType.BIRTH.ordinal());
            querys[4] = String.valueOf(YueLiEnum.NoteType.DINGYUE.ordinal());

            sql.append(" ORDER BY c_s_time DESC");
        } else if (2 == category) {
            sql.append("c_type =? ");
            querys = new String[2];
            querys[0] = String.valueOf(YueLiEnum.NoteStatus.DELETE.ordinal());
            querys[1] = String.valueOf(YueLiEnum.NoteType.BIRTH.ordinal());

            sql.append(" ORDER BY c_s_time");

        } else if (3 == category) {
            sql.append("c_type=? ");
            querys = new String[2];
            // For this category the excluded status is complete, not deleted, so only subscription
            // rows that are not complete come back.
            querys[0] = String.valueOf(YueLiEnum.NoteStatus.COMPLETE.ordinal());
            querys[1] = String.valueOf(YueLiEnum.NoteType.DINGYUE.ordinal());

            sql.append(" ORDER BY c_a_time asc");
        }

        final SQLiteDatabase readableDb = getReadableDb();
        Logger.debug("[sql] query:" + sql.toString());
        // Returns an open cursor; readMaps closes it after reading.
        return readableDb.rawQuery(sql.toString(), querys);
    }

    /**
     * Completed schedules, repeats and birthdays, latest alert first.
     */
    public List<JishiMap> queryHistory() {
        // The ordinals are joined into the SQL text, so the query takes no bound arguments.
        final String sql = "select * from jishi where c_status=" + YueLiEnum.NoteStatus.COMPLETE.ordinal() + " and (c_type =" + YueLiEnum.NoteType.RICHENG.ordinal() + " or c_type=" + YueLiEnum.NoteType.CHONGFU.ordinal() + " or c_type=" + YueLiEnum.NoteType.BIRTH.ordinal() + ") order by c_a_time DESC";
        Logger.debug("[sql] queryRiChengHistroy: " + sql);
        Cursor cursor = getReadableDb().rawQuery(sql, new String[] {});
        return readMaps(cursor);
    }

    /**
     * Records alerting within one day from the given timestamp (seconds).
     */
    public List<JishiMap> queryByDay(long timestamp) {
        // The window is the 24 hours starting at timestamp itself, not at midnight: timestamp 1000
        // gives 1000 through 87399 inclusive. queryByDayOfTimestamp aligns the start to midnight
        // first.
        final Calendar c = Calendar.getInstance();
        c.clear();

        c.setTimeInMillis(1000 * timestamp);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);

        final long startTimestamp = timestamp;
        final long endTimestamp = 24 * 3600 + timestamp - 1;

        return queryByTimeRange(startTimestamp, endTimestamp);
    }

    /**
     * Records of the day containing the given timestamp (seconds).
     */
    public List<JishiMap> queryByDayOfTimestamp(long timestamp) {
        // Moves the timestamp back to 00:00:00 of its day in the default time zone, then queries
        // 24 hours from there, so any time within a day maps to the same range.
        final Calendar c = Calendar.getInstance();

        c.clear();
        c.setTimeInMillis(1000 * timestamp);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        timestamp = c.getTimeInMillis() / 1000;

        return queryByDay(timestamp);
    }

    /**
     * Matches only pending schedule and birthday rows whose alert time lies in the inclusive
     * range; both bounds are in seconds. There is no ORDER BY, so rows come back in whatever order
     * SQLite returns them.
     */
    public List<JishiMap> queryByTimeRange(long startTimestamp, long endTimestamp) {
        final SQLiteDatabase db = getReadableDb();
        final String[] selectionArgs = new String[] { String.valueOf(YueLiEnum.NoteStatus.NO_COMPLETE.ordinal()), String.valueOf(YueLiEnum.NoteType.RICHENG.ordinal()), String.valueOf(YueLiEnum.NoteType.BIRTH.ordinal()), String.valueOf(startTimestamp), String.valueOf(endTimestamp) };
        final String sql = "SELECT * FROM jishi WHERE c_status =?" + " AND (c_type =? OR c_type=? ) " + "AND c_a_time BETWEEN ? AND ? ";
        Cursor cursor = db.rawQuery(sql, selectionArgs);

        Logger.debug("[sql] startTimestamp:" + startTimestamp + "endTiamstamp: " + endTimestamp);

        return readMaps(cursor);
    }

    /**
     * Records of the given month (1-based).
     */
    public List<JishiMap> queryByMonth(int year, int month) {
        // The month is 1-based and is shifted to Calendar's 0-based months. getActualMaximum gives
        // the last day: February in a leap year gives 29, so the range runs from the 1st at
        // 00:00:00 to the 29th at 23:59:59 local time.
        final Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, 1, 0, 0, 0);
        final int maxDayOfMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        final long startTimestamp = cal.getTimeInMillis() / 1000;
        cal.clear();
        cal.set(year, month - 1, maxDayOfMonth, 23, 59, 59);
        final long endTimestamp = cal.getTimeInMillis() / 1000;

        return queryByTimeRange(startTimestamp, endTimestamp);
    }

    /**
     * Fuzzy search over title and text of records not deleted.
     */
    public List<JishiMap> searchNotes(String content) {
        // The term is wrapped in % and bound, so it matches anywhere in the title or text. A % or
        // _ inside it acts as a LIKE wildcard, and an empty term matches every non-deleted row.
        // Results are ordered by type, then by creation time.
        final SQLiteDatabase db = getReadableDb();
        final String[] selectionArgs = new String[] { "%" + content + "%", "%" + content + "%", String.valueOf(YueLiEnum.NoteStatus.DELETE.ordinal()) };
        final String sql = "SELECT * FROM jishi WHERE (c_title LIKE ? OR c_text LIKE ?) AND c_status != ? " + " ORDER BY c_type, c_c_time";
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        return readMaps(cursor);
    }

    /**
     * The same search limited to soft-deleted rows, which are the ones softDelete marked.
     */
    public List<JishiMap> searchDeletedNotes(String content) {
        final SQLiteDatabase db = getReadableDb();
        final String[] selectionArgs = new String[] { "%" + content + "%", "%" + content + "%", String.valueOf(YueLiEnum.NoteStatus.DELETE.ordinal()) };
        final String sql = "SELECT * FROM jishi WHERE (c_title LIKE ? OR c_text LIKE ?) AND c_status = ? " + " ORDER BY c_type, c_c_time";
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        return readMaps(cursor);
    }

    /**
     * @return the map with the given cId, or null
     */
    public JishiMap queryById(String id) {
        // firstFromCursor reads all matching rows and keeps the first; it returns null when there
        // are none.
        final SQLiteDatabase db = getReadableDb();
        final String sql = "SELECT * FROM jishi WHERE c_id = ?";
        Cursor cursor = db.rawQuery(sql, new String[] { id });
        return firstFromCursor(cursor);
    }

    /**
     * Reads the whole cursor, which readMaps closes, and returns the first map or null.
     */
    public JishiMap firstFromCursor(Cursor cursor) {
        final List<JishiMap> maps = readMaps(cursor);
        int size = maps.size();
        return size > 0 ? maps.get(0) : null;
    }

    /**
     * Records not yet completed, ordered by alert time.
     */
    public List<JishiMap> queryUnfinished() {
        // Returns pending rows whose type is schedule, repeat or birthday, plus pending rows of
        // any type with no alert, soonest alert first.
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT * FROM jishi WHERE c_status = ? AND ");
        sql.append("(");
        sql.append("c_type =? ");
        sql.append("OR ");
        sql.append("c_type =? ");
        sql.append("OR ");
        sql.append("c_type =? ");
        sql.append("OR ");
        sql.append("c_a_type =? ");
        sql.append(") ");

        String[] querys = new String[5];
        querys[0] = String.valueOf(YueLiEnum.NoteStatus.NO_COMPLETE.ordinal());
        querys[1] = String.valueOf(YueLiEnum.NoteType.RICHENG.ordinal());
        querys[2] = String.valueOf(YueLiEnum.NoteType.CHONGFU.ordinal());
        querys[3] = String.valueOf(YueLiEnum.NoteType.BIRTH.ordinal());
        querys[4] = String.valueOf(YueLiEnum.RemindType.NULL.ordinal());

        sql.append(" ORDER BY c_a_time");

        final SQLiteDatabase db = getReadableDb();
        Logger.debug("[sql] queryUndoRiCheng:" + sql.toString());
        Cursor cursor = db.rawQuery(sql.toString(), querys);
        return readMaps(cursor);
    }

    /**
     * Turns each row into a JishiMap in cursor order and always closes the cursor, so the caller
     * must not use it afterwards. c_a_time_last is not read back. Content for title "Gym" and text
     * "legs" becomes "Gym:legs"; empty text gives "Gym"; an empty title gives "legs".
     */
    public List<JishiMap> readMaps(Cursor cursor) {
        List<JishiMap> maps = new ArrayList<JishiMap>();
        String title;
        while (cursor.moveToNext()) {
            final JishiMap map = new JishiMap();
            map.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            map.setCId(cursor.getString(cursor.getColumnIndex("c_id")));
            title = cursor.getString(cursor.getColumnIndex("c_title"));
            map.setTitle(title);
            // content shows "title:text" when both exist, otherwise whichever is present
            String finalContent = cursor.getString(cursor.getColumnIndex("c_text"));
            if (TextUtils.isEmpty(finalContent)) {
                if (!TextUtils.isEmpty(title)) {
                    finalContent = title;
                }
            } else {
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(finalContent)) {
                    finalContent = title + ":" + finalContent;
                }
            }
            map.setContent(finalContent);
            map.setCreateTime(cursor.getLong(cursor.getColumnIndex("c_c_time")));
            map.setType(cursor.getInt(cursor.getColumnIndex("c_type")));
            map.setStartTime(cursor.getLong(cursor.getColumnIndex("c_s_time")));
            map.setEndTime(cursor.getLong(cursor.getColumnIndex("c_e_time")));
            map.setAlertTime(cursor.getLong(cursor.getColumnIndex("c_a_time")));
            map.setAlertType(cursor.getInt(cursor.getColumnIndex("c_a_type")));
            map.setRepeatType(cursor.getInt(cursor.getColumnIndex("c_r_type")));
            map.setTimeType(cursor.getInt(cursor.getColumnIndex("c_r_tm_type")));
            map.setStatus(cursor.getInt(cursor.getColumnIndex("c_status")));
            map.setIsADay(1 == cursor.getInt(cursor.getColumnIndex("c_is_a_day")));
            maps.add(map);
        }
        cursor.close();
        return maps;
    }

    /**
     * Rebuilds the saved reminder list from all pending records that have an alert.
     */
    public void refreshReminders() {
        // Only pending rows with some reminder are included. Each becomes a RemindBean holding its
        // cId, alert time, repeat type and last alert time, and the full list goes to RemindCache
        // in one call. Because it runs after writes, the cache follows the table.
        final SQLiteDatabase db = getReadableDb();
        final String[] selectionArgs = new String[] { String.valueOf(YueLiEnum.NoteStatus.NO_COMPLETE.ordinal()), String.valueOf(YueLiEnum.RemindType.NULL.ordinal()) };
        final String sql = "SELECT c_id,c_a_time_last,c_r_type,c_a_time FROM jishi WHERE c_status = ? and c_a_type !=?";
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        final List<RemindBean> list = new ArrayList<RemindBean>();
        RemindBean bean;
        while (cursor.moveToNext()) {
            bean = new RemindBean();
            bean.id = cursor.getString(cursor.getColumnIndex("c_id"));
            bean.time = cursor.getLong(cursor.getColumnIndex("c_a_time"));
            bean.repeatType = YueLiEnum.RepeatType.valueOf(cursor.getInt(cursor.getColumnIndex("c_r_type")));
            bean.lastRemindTime = cursor.getLong(cursor.getColumnIndex("c_a_time_last"));
            list.add(bean);
        }
        cursor.close();

        RemindWrapper remindWrapper = new RemindWrapper();
        remindWrapper.list = list;
        RemindCache.saveRemindList(appContext, remindWrapper);
    }

    /**
     * Builds and inserts a pending schedule: the given text becomes the content, the title is
     * empty, the alert is at the start time with alert type O_MIN, and the date type is solar. An
     * empty cId makes insertMap generate one. The event is posted only when the insert succeeds,
     * but the map is returned either way.
     */
    public JishiMap addSchedule(String cId, String title, long startTime, int repeat) {
        final JishiMap map = new JishiMap();
        if (!TextUtils.isEmpty(cId)) {
            map.setCId(cId);
        }

        // An empty title keeps readMaps from adding a "title:" prefix, so the content reads back
        // unchanged.
        map.setTitle("");
        map.setType(YueLiEnum.NoteType.RICHENG.ordinal());
        map.setContent(title);
        map.setAlertTime(startTime);
        map.setStartTime(startTime);
        map.setRepeatType(repeat);
        map.setAlertType(YueLiEnum.RemindType.O_MIN.ordinal());
        map.setCreateTime(System.currentTimeMillis() / 1000);
        map.setTimeType(YueLiEnum.DateType.SOLAR.ordinal());
        map.setStatus(YueLiEnum.NoteStatus.NO_COMPLETE.ordinal());
        if (insertMap(map)) {
            EventBus.getDefault().post(new NoteTypeEvent(YueLiEnum.NoteType.RICHENG.ordinal()));
        }
        return map;
    }

    public JishiMap addScheduleFromBean(RiChengBean bean) {
        // Passes the bean's aid, title, r_time and r_type to addSchedule in that order.
        return addSchedule(bean.aid, bean.title, bean.r_time, bean.r_type);
    }

    /**
     * Stores a subscription entry.
     */
    public void insertSubscription(String id, String url) {
        // A dingyue row keyed by the same cId as its jishi record.
        final ContentValues cv = new ContentValues();
        cv.put("c_id", id);
        cv.put("c_dingyue_url", url);
        final SQLiteDatabase db = getWritableDb();
        db.insert("dingyue", null, cv);
    }

    public void deleteSubscription(String id) {
        String[] whereArgs = new String[] { id };
        SQLiteDatabase db = getWritableDb();
        db.delete("dingyue", "c_id=?", whereArgs);
    }

    /**
     * Builds an unsaved note from newDefaultMap with the text trimmed; a null title throws
     * NullPointerException.
     */
    public static JishiMap createNote(String title) {
        final JishiMap map = newDefaultMap();
        map.setType(YueLiEnum.NoteType.JISHI.ordinal());
        map.setTitle("");
        map.setContent(title.trim());
        return map;
    }

    /**
     * Collects the c_id of each category-3 row; duplicate ids collapse in the set.
     */
    public HashSet<String> queryCidSet() {
        Cursor cursor = queryByCategory(3);
        HashSet<String> result = new HashSet<String>();
        while (cursor.moveToNext()) {
            String cid = cursor.getString(cursor.getColumnIndex("c_id"));
            Logger.debug("[db] cid:" + cid);
            result.add(cid);
        }
        return result;
    }

    /**
     * The cId is the issue followed by the alert time in seconds, so the same match always yields
     * the same cId: issue "A12" at time 3600 gives "A123600". deleteMatchCard relies on this to
     * find the row. The time comes from parsing getStatus() as "yyyy-MM-dd HH:mm:ss".
     */
    public JishiMap createMatchMap(FootballData match) {
        final JishiMap item = new JishiMap();
        item.setTitle(StringResources.getString(R.string.alc_card_football_item_title));
        item.setContent(match.getHome() + " VS " + match.getGuest());
        item.setCreateTime(System.currentTimeMillis() / 1000);
        final Calendar calendar = DateUtils.parseCalendar(match.getStatus(), "yyyy-MM-dd HH:mm:ss");
        long time = calendar.getTimeInMillis() / 1000;
        item.setCId(match.getIssue() + time);
        item.setAlertTime(time);
        item.setRepeatType(YueLiEnum.RepeatType.ONES.ordinal());
        item.setAlertType(YueLiEnum.RemindType.O_MIN.ordinal());
        item.setType(YueLiEnum.NoteType.DINGYUE.ordinal());
        return item;
    }

    public void subscribeMatch(FootballData match) {
        // Inserts the card, then adds a dingyue row under the same cId that stores getHalfScore()
        // in c_dingyue_url, then posts a subscription-type event.
        JishiMap map = createMatchMap(match);
        insertMap(map);
        insertSubscription(map.getCId(), match.getHalfScore());
        EventBus.getDefault().post(new NoteTypeEvent(YueLiEnum.NoteType.DINGYUE.ordinal()));
    }

    public void deleteMatchCard(FootballData match) {
        // Rebuilds the card only to recompute its cId.
        deleteWithSubscription(createMatchMap(match).getCId());
    }

    /**
     * Removes the record and its subscription entry.
     */
    public void deleteWithSubscription(String id) {
        // Removes the record, then its subscription row. Reminders are rebuilt afterwards so the
        // cache drops the record, and then the event is posted.
        String sql = "delete from jishi where " + "c_id=?";
        getWritableDb().execSQL(sql, new Object[] { id });
        deleteSubscription(id);
        refreshReminders();
        EventBus.getDefault().post(new NoteTypeEvent(YueLiEnum.NoteType.RICHENG.ordinal()));
    }

    /**
     * Returns c_dingyue_url from the first matching row, or null when there is none.
     */
    public String getSubscriptionUrl(String id) {
        String url = null;
        SQLiteDatabase db = getReadableDb();

        Cursor c = db.query("dingyue", new String[] { "c_dingyue_url" }, "c_id=?", new String[] { id }, null, null, null);
        if (c != null && c.moveToFirst()) {
            url = c.getString(c.getColumnIndex("c_dingyue_url"));
        }
        return url;
    }

    /**
     * Merges types 2 and 3 into type 1.
     */
    public void migrateTypes() {
        // Sets stored types 2 and 3 to 1 in one statement over all rows, so running it again
        // changes nothing more. The elapsed milliseconds are logged.
        long time = System.currentTimeMillis();
        final SQLiteDatabase db = getWritableDb();
        db.execSQL("update jishi set c_type=1 where c_type=2 or c_type=3");
        Logger.debug("[update] time:" + (System.currentTimeMillis() - time));
    }

    /**
     * Each call asks the helper; SQLiteOpenHelper returns the same open database after the first
     * call.
     */
    public SQLiteDatabase getReadableDb() {
        return dbHelper.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDb() {
        return dbHelper.getWritableDatabase();
    }

}
