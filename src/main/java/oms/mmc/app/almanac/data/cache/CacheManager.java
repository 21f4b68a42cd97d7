/*
 * Singleton that subscribes itself to the default EventBus when first created and handles each
 * CacheRequestEvent in onEventAsync, which greenrobot EventBus runs on a background thread. Type 1
 * loads the current, next and previous months. Type 2 loads the given day and its neighbours when
 * their month is not cached. Type 3 does both. A CacheDoneEvent with the same type is then posted
 * for every request, including unknown types. init must run before the first request is posted, or
 * that request reaches no subscriber.
 */
package oms.mmc.app.almanac.data.cache;

import android.content.Context;

import com.velviria.common.TimeFormatter;
import de.greenrobot.event.EventBus;

import java.util.Calendar;

import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.data.cache.event.CacheDoneEvent;
import oms.mmc.app.almanac.data.cache.event.CacheRequestEvent;
import oms.mmc.util.Logger;

public class CacheManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile CacheManager instance = null;

    private AlmanacDataCache cache;

    private CacheManager() {
        cache = AlmanacDataCache.getInstance();
        // The singleton stays registered for the life of the process, because nothing here
        // unregisters it.
        EventBus.getDefault().register(this);
    }

    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the manager, so it is on the bus before the first CacheRequestEvent is posted.
     */
    public static void init() {
        getInstance();
    }


    private static final void log(Object thing) {
        Logger.log("CacheManage", "[cache-manage] " + thing);
    }

    /**
     * 缓存月历 （三行）数据 （上个月，这个月，下个月）
     */
    public void cacheMonths(Context context, Calendar cal) {
        // Works on a copy set to day 1, so adding months cannot overflow the day. The order is
        // this month, then +1 for next, then -2 for previous, so March gives March, April,
        // February.
        Calendar monthFix = Calendar.getInstance();
        monthFix.clear();
        monthFix.setTimeInMillis(cal.getTimeInMillis());
        monthFix.set(Calendar.DAY_OF_MONTH, 1);
        // 这个月
        AlmanacDataLoader.loadMonth(context, monthFix);
        // 下个月
        monthFix.add(Calendar.MONTH, 1);
        AlmanacDataLoader.loadMonth(context, monthFix);
        // 上个月
        monthFix.add(Calendar.MONTH, -2);
        AlmanacDataLoader.loadMonth(context, monthFix);
    }

    private void loadDay(Context context, Calendar day) {
        AlmanacDataLoader.load(context, day);
    }

    public void clear() {
        cache.clear();
    }

    public void cacheWeeks(Context context, Calendar cal) {
        Calendar day3weeks = Calendar.getInstance();
        day3weeks.clear();
        day3weeks.setTimeInMillis(cal.getTimeInMillis());

        // Checks the month cache for the day's month and loads the single day only when that month
        // is missing. The days checked are the given day, then +1, then -2 from there, so 31 Jan
        // checks 31 Jan, 1 Feb and 30 Jan.
        if (cache.getMonthData(day3weeks) == null) {
            loadDay(context, day3weeks);
        }

        day3weeks.add(Calendar.DAY_OF_MONTH, 1);
        if (cache.getMonthData(day3weeks) == null) {
            loadDay(context, day3weeks);
        }

        day3weeks.add(Calendar.DAY_OF_MONTH, -2);
        if (cache.getMonthData(day3weeks) == null) {
            loadDay(context, day3weeks);
        }
    }


    public void onEventAsync(CacheRequestEvent cre) {
        if (Logger.DEBUG) log("receive cache request, type: " + cre.type + ", date: " + TimeFormatter.format(cre.date) + ", thread: " + Thread.currentThread().getName());
        System.currentTimeMillis();
        int type = cre.type;
        Context context = cre.context;
        Calendar cal = cre.date;
        // Any other type skips loading but still gets a CacheDoneEvent.
        if (type == 1) {
            cacheMonths(context, cal);
        } else if (type == 2) {
            cacheWeeks(context, cal);
        } else if (type == 3) {
            cacheMonths(context, cal);
            cacheWeeks(context, cal);
        }

        if (Logger.DEBUG) log("data init end");
        EventBus.getDefault().post(new CacheDoneEvent(type));
    }

}
