/*
 * Process-wide singleton keeping almanac data in two LruCaches keyed by buildKey strings. Month
 * and week lists go in listCache, and single day and item entries go in dataCache. Month keys are
 * moved to day 1, so any date in a month finds the same entry. Week, day and item keys use the
 * given date as it is, so put and get must be passed the same date. Getters return null on a miss.
 * clear empties both caches.
 */
package oms.mmc.app.almanac.data.cache;

import android.support.v4.util.LruCache;

import java.util.Calendar;
import java.util.List;

import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.util.Logger;

/**
 * 日历数据缓存
 */
public class AlmanacDataCache {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile AlmanacDataCache instance = null;

    private LruCache<String, List<AlmanacData>> listCache;
    private LruCache<String, AlmanacData> dataCache;

    private AlmanacDataCache() {
        // The default LruCache sizeOf counts each entry as 1, so these limits are entry counts:
        // 4096 lists and 2048 single entries.
        listCache = new LruCache<>(4096);
        dataCache = new LruCache<>(2048);
    }

    public static AlmanacDataCache getInstance() {
        if (instance == null) {
            synchronized (AlmanacDataCache.class) {
                if (instance == null) {
                    instance = new AlmanacDataCache();
                }
            }
        }
        return instance;
    }

    // *** 返回 非null 就代表缓存中有数据了

    /**
     * 根据时间，获取当前月的数据
     */
    public List<AlmanacData> getMonthData(Calendar calendar) {
        // Works on a copy so the caller's calendar is untouched. Setting day 1 keeps the year and
        // month, so 17 May 2024 gives "m_k_2024_4_1".
        Calendar monthFix = Calendar.getInstance();
        monthFix.clear();
        monthFix.setTimeInMillis(calendar.getTimeInMillis());
        monthFix.set(Calendar.DAY_OF_MONTH, 1);
        String key = buildKey("m", monthFix);

        List<AlmanacData> list = listCache.get(key);

        if (list != null) {
            Logger.e("[cache] has cached month data, key: " + key);
        }

        return list;
    }

    /**
     * 根据时间，获取当前周的数据
     */
    public List<AlmanacData> getWeekData(Calendar calendar) {
        String key = buildKey("w", calendar);

        List<AlmanacData> list = listCache.get(key);
        if (list != null) {
            Logger.e("[cache] has cached week data, key: " + key);
        }

        return list;
    }

    /**
     * 根据日历时间，获取当天日历的数据
     */
    public AlmanacData getDayData(Calendar calendar) {
        String key = buildKey("d", calendar);
        // Delegates to getDayByKey, so keys built here and keys passed directly share the same
        // entries.
        AlmanacData data = getDayByKey(key);
        if (data != null) {
            Logger.e("[cache] has cached day data, key: " + key);
        }
        return data;
    }

    /**
     * 根据key，获取当天日历的数据
     */
    public AlmanacData getDayByKey(String key) {
        AlmanacData data = dataCache.get(key);
        if (data != null) {
            Logger.e("[cache] has cached day data, key: " + key);
        }
        return data;
    }

    /**
     * 根据时间，获取具体时间的数据
     */
    public AlmanacData getItemData(Calendar calendar) {
        String key = buildKey("i", calendar);
        // buildKey uses only year, month and day, so two times on the same date map to one item
        // entry.
        AlmanacData data = dataCache.get(key);

        if (data != null) {
            Logger.e("[cache] has cached item data, key: " + key);
        }
        return data;
    }

    // *** put加入缓存的方法

    public void putMonthData(Calendar calendar, List<AlmanacData> list) {
        // Uses the same day-1 normalisation as getMonthData, so gets and puts for a month agree.
        Calendar monthFix = Calendar.getInstance();
        monthFix.clear();
        monthFix.setTimeInMillis(calendar.getTimeInMillis());
        monthFix.set(Calendar.DAY_OF_MONTH, 1);
        String key = buildKey("m", monthFix);
        Logger.e("[cache] cache month data, key: " + key);
        // LruCache.put throws NullPointerException for a null value, so a null list cannot be
        // cached.
        listCache.put(key, list);
    }

    public void putWeekData(Calendar start, List<AlmanacData> list) {
        // Not normalised: a later getWeekData hits only when it is given this same date.
        String key = buildKey("w", start);
        Logger.e("[cache] cache week data, key: " + key);
        listCache.put(key, list);
    }

    public void putDayData(Calendar calendar, AlmanacData data) {
        String key = buildKey("d", calendar);
        Logger.e("[cache] cache day data, key: " + key);
        putDayByKey(key, data);
    }

    public void putDayByKey(String key, AlmanacData data) {
        Logger.e("[cache] cache day data, key: " + key);
        dataCache.put(key, data);
    }

    public void putItemData(Calendar calendar, AlmanacData data) {
        String key = buildKey("i", calendar);
        Logger.e("[cache] cache item data, key: " + key);
        dataCache.put(key, data);
    }

    // 清除缓存

    public void clear() {
        // evictAll removes every entry in both caches, month and week lists as well as day and
        // item data.
        listCache.evictAll();
        dataCache.evictAll();
    }

    /**
     * The month is Calendar's zero-based value and the parts are joined by "_". For example, prefix "d" with
     * 5 March 2024 gives "d_k_2024_2_5".
     */
    public static String buildKey(String prefix, Calendar calendar) {
        // The prefix is placed into the format pattern itself, so it must not contain '%'.
        return String.format(prefix + "_k_%d_%d_%d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
    }


}
