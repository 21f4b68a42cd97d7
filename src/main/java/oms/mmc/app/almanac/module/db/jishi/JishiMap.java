/*
 * A serializable record whose fields mirror the columns of the jishi table. JishiDBUtils.readMaps
 * fills it from a cursor, and buildContentValues turns it back into column values. Times are longs
 * that the database code treats as Unix seconds, and type, alert type, repeat type, time type and
 * status hold enum ordinals. The public flags and typeName are not columns and never reach the
 * database.
 */
package oms.mmc.app.almanac.module.db.jishi;

import java.io.Serializable;

public class JishiMap implements Serializable {
    /**
     * The SQLite _id of the row. buildContentValues never writes it, so it only has a value on
     * maps read back from the table.
     */
    private int id;

    private String c_id;
    private String c_title;
    /**
     * For maps from readMaps this can hold "title:text" instead of the stored text.
     */
    private String c_text;
    private long c_c_time;

    private int c_type;
    private long c_s_time;
    private long c_e_time;

    private long c_a_time;
    /**
     * Written to the table by updateAll; readMaps never fills it, so maps read from the table hold
     * 0.
     */
    private long c_a_time_last;
    private int c_a_type;

    private int c_r_type;
    private int c_r_tm_type;

    private int c_status;
    private boolean c_is_a_day; // all-day entry

    public boolean isSelect; // selected in edit mode

    /**
     * A display label that is neither stored nor included in toString.
     */
    private String typeName;

    public boolean isFirstInDay; // first entry of its day
    public boolean isLastInDay; // last entry of its day

    public long getAlertTime() {
        return c_a_time;
    }

    public int getAlertType() {
        return c_a_type;
    }

    public String getCId() {
        return c_id;
    }

    /**
     * Returns the text as set, which after readMaps can carry the title prefix that
     * buildContentValues strips again on update or delete.
     */
    public String getContent() {
        return c_text;
    }

    public long getCreateTime() {
        return c_c_time;
    }

    public long getEndTime() {
        return c_e_time;
    }

    public int getId() {
        return id;
    }

    public boolean getIsADay() {
        return c_is_a_day;
    }

    public long getLastAlertTime() {
        return c_a_time_last;
    }

    public int getRepeatType() {
        return c_r_type;
    }

    public long getStartTime() {
        return c_s_time;
    }

    public int getStatus() {
        return c_status;
    }

    public int getTimeType() {
        return c_r_tm_type;
    }

    public String getTitle() {
        return c_title;
    }

    public int getType() {
        return c_type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setAlertTime(long c_a_time) {
        this.c_a_time = c_a_time;
    }

    public void setAlertType(int c_a_type) {
        this.c_a_type = c_a_type;
    }

    public void setCId(String c_id) {
        this.c_id = c_id;
    }

    public void setContent(String c_text) {
        this.c_text = c_text;
    }

    public void setCreateTime(long c_c_time) {
        this.c_c_time = c_c_time;
    }

    public void setEndTime(long c_e_time) {
        this.c_e_time = c_e_time;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsADay(boolean b) {
        this.c_is_a_day = b;
    }

    public void setLastAlertTime(long c_a_time_last) {
        this.c_a_time_last = c_a_time_last;
    }

    public void setRepeatType(int c_r_type) {
        this.c_r_type = c_r_type;
    }

    public void setStartTime(long c_s_time) {
        this.c_s_time = c_s_time;
    }

    public void setStatus(int c_status) {
        this.c_status = c_status;
    }

    public void setTimeType(int c_r_tm_type) {
        this.c_r_tm_type = c_r_tm_type;
    }

    public void setTitle(String c_title) {
        this.c_title = c_title;
    }

    public void setType(int c_type) {
        this.c_type = c_type;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * insertMap logs this string; isSelect and typeName are left out.
     */
    @Override
    public String toString() {
        return "JishiMap{" +
               "id=" + id +
               ", c_id='" + c_id + '\'' +
               ", c_title='" + c_title + '\'' +
               ", c_text='" + c_text + '\'' +
               ", c_c_time=" + c_c_time +
               ", c_type=" + c_type +
               ", c_s_time=" + c_s_time +
               ", c_e_time=" + c_e_time +
               ", c_a_time=" + c_a_time +
               ", c_a_time_last=" + c_a_time_last +
               ", c_a_type=" + c_a_type +
               ", c_r_type=" + c_r_type +
               ", c_r_tm_type=" + c_r_tm_type +
               ", c_status=" + c_status +
               ", c_is_a_day=" + c_is_a_day +
               ", isFirstInDay=" + isFirstInDay +
               ", isLastInDay=" + isLastInDay +
               '}';
    }
}
