/*
 * Row object for the dycache table, holding an id, a key, a text payload and an update time.
 * DyCacheDao fills it from cursors and reads it back when binding statements.
 */
package com.velviria.almanac.db.dingyue.entity;

public class DyCache {

    /**
     * Null until the row is inserted; DyCacheDao then sets it to the new row id.
     */
    private Long id;

    private String key;

    private String data;

    private long upTime;

    public DyCache() {
    }

    public DyCache(Long id, String key, String data, long upTime) {
        this.id = id;
        this.key = key;
        this.data = data;
        this.upTime = upTime;
    }

    public Long getId() {
        return id;
    }

    public void setUpTime(long upTime) {
        this.upTime = upTime;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public long getUpTime() {
        return upTime;
    }

    /**
     * Drops the month-pager positions kept for the channel screen that is closing.
     */
    public static void release() {
        oms.mmc.app.almanac.dingyue.cache.ViewPagerCache.clear();
    }
}
