/*
 * Mutable holder for one richengtemp row. It is filled either through the all-field constructor or
 * by RiChengTempDao.readEntity, which uses the no-argument constructor and then the setters. Its
 * fields match the table's columns one to one. The String fields may be null, while every int,
 * long and boolean field always holds a value, which keeps the NOT NULL numeric columns satisfied.
 */
package com.velviria.almanac.db.jishi.entity;

/**
 * One row of the richengtemp table: a schedule reminder put off for later, keyed by its CId.
 * delayTime is when it was put off; enableEdit and isBirth are the extras the reminder carried.
 */
public class RiChengTempItem {

    private String typeName;
    /**
     * Stored in the ID column as an ordinary value; the table makes it neither a key nor unique.
     */
    private int id;
    /**
     * The table's primary key: it has to be set before insert, because RiChengTempDao uses it as
     * the key and generates none.
     */
    private String cId;
    private String title;
    private String content;
    private long createTime;
    private int type;
    private long startTime;
    private long endTime;
    private long alertTime;
    private long lastAlertTime;
    private int alertType;
    private int repeatType;
    private int timeType;
    private int status;
    private long delayTime;
    /**
     * The DAO writes these as 1 or 0 and reads any non-zero value back as true.
     */
    private boolean enableEdit;
    private boolean isBirth;

    /**
     * Needed by RiChengTempDao.readEntity, which creates an empty item and fills it column by
     * column.
     */
    public RiChengTempItem() {
    }

    /**
     * Parameters follow the table's column order, TYPE_NAME first and IS_BIRTH last, so a call can
     * be checked against createTable.
     */
    public RiChengTempItem(String typeName, int id, String cId, String title, String content, long createTime, int type, long startTime,
            long endTime, long alertTime, long lastAlertTime, int alertType, int repeatType, int timeType, int status, long delayTime,
            boolean enableEdit, boolean isBirth) {
        this.typeName = typeName;
        this.id = id;
        this.cId = cId;
        this.title = title;
        this.content = content;
        this.createTime = createTime;
        this.type = type;
        this.startTime = startTime;
        this.endTime = endTime;
        this.alertTime = alertTime;
        this.lastAlertTime = lastAlertTime;
        this.alertType = alertType;
        this.repeatType = repeatType;
        this.timeType = timeType;
        this.status = status;
        this.delayTime = delayTime;
        this.enableEdit = enableEdit;
        this.isBirth = isBirth;
    }

    public String getTypeName() { return typeName; }
    public void setTypeName(String typeName) { this.typeName = typeName; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    /**
     * The DAO reads the key through getCId, both for binding and in getKey.
     */
    public String getCId() { return cId; }
    public void setCId(String cId) { this.cId = cId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public long getAlertTime() { return alertTime; }
    public void setAlertTime(long alertTime) { this.alertTime = alertTime; }
    public long getLastAlertTime() { return lastAlertTime; }
    public void setLastAlertTime(long lastAlertTime) { this.lastAlertTime = lastAlertTime; }
    public int getAlertType() { return alertType; }
    public void setAlertType(int alertType) { this.alertType = alertType; }
    public int getRepeatType() { return repeatType; }
    public void setRepeatType(int repeatType) { this.repeatType = repeatType; }
    public int getTimeType() { return timeType; }
    public void setTimeType(int timeType) { this.timeType = timeType; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public long getDelayTime() { return delayTime; }
    public void setDelayTime(long delayTime) { this.delayTime = delayTime; }
    /**
     * Boolean getters use the get prefix, which is the name RiChengTempDao calls.
     */
    public boolean getEnableEdit() { return enableEdit; }
    public void setEnableEdit(boolean enableEdit) { this.enableEdit = enableEdit; }
    public boolean getIsBirth() { return isBirth; }
    public void setIsBirth(boolean isBirth) { this.isBirth = isBirth; }

    @Override
    public String toString() {
        // Shows only the key, title and two times; items with the same title are told apart by
        // cId.
        return "RiChengTempItem[cId=" + cId + ", title=" + title + ", startTime=" + startTime + ", delayTime=" + delayTime + "]";
    }
}
