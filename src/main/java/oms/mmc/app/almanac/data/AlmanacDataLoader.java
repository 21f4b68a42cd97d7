/*
 * Serves day, week and month data: each method first asks the AlmanacDataCache singleton, and only
 * on a miss has AlmanacDataFactory build the days, then stores the result under the caller's
 * Calendar. Week and month starts are moved back to the user's first weekday before the build, and
 * reset empties the cache and releases the factory together, so both are rebuilt on the next call.
 */
package oms.mmc.app.almanac.data;

import android.content.Context;

import com.velviria.alg.huangli.core.HuangLiFactory;
import com.velviria.alg.lunar.Lunar;
import com.velviria.feast.core.FeastManager;

import java.util.Calendar;
import java.util.List;

import oms.mmc.app.almanac.data.cache.AlmanacDataCache;
import oms.mmc.app.almanac.settings.AlmanacPrefs;

/**
 * Where the screens get their day data: a day, a week or a month grid of AlmanacData, built by
 * AlmanacDataFactory and kept in AlmanacDataCache.
 */
public class AlmanacDataLoader {

    /**
     * Built anew for every load, so no caller shares or changes another's options.
     */
    private static AlmanacDataFactory.AlmanacOptions options() {
        AlmanacDataFactory.AlmanacOptions options = new AlmanacDataFactory.AlmanacOptions(new HuangLiFactory.Options());
        options.showPengzu = true;
        // No screen shows the sun and moon times, so no location is asked for.
        options.useLbs = false;
        return options;
    }

    /** The festival kinds the settings' switches leave on. */
    public static FeastManager.Params params(Context context) {
        FeastManager.Params params = new FeastManager.Params();
        params.traditional = AlmanacPrefs.isTraditionalHuangli(context);
        params.international = AlmanacPrefs.isInternationalHuangli(context);
        return params;
    }

    /**
     * Returns a new Calendar at midnight of calendar's date in the default time zone: clear()
     * zeroes every field, so no hour, minute or millisecond carries over, and the caller's object
     * is never changed.
     */
    private static Calendar dayOf(Calendar calendar) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return cal;
    }

    /** The day of calendar, with every part filled in. */
    public static AlmanacData load(Context context, Calendar calendar) {
        AlmanacDataCache cache = AlmanacDataCache.getInstance();
        AlmanacData data = cache.getDayData(calendar);
        // On a miss the day is built once and stored, so later calls with the same key get the
        // same object back.
        if (data == null) {
            data = AlmanacDataFactory.getInstance(context).getAlmanacData(dayOf(calendar), options(), params(context));
            cache.putDayData(calendar, data);
        }
        return data;
    }

    /** Seven days from start. */
    public static List<AlmanacData> loadWeekData(Context context, Calendar start) {
        AlmanacDataCache cache = AlmanacDataCache.getInstance();
        List<AlmanacData> list = cache.getWeekData(start);
        if (list == null) {
            list = AlmanacDataFactory.getInstance(context).getWeekAlmanacList(dayOf(start), options(), params(context));
            cache.putWeekData(start, list);
        }
        return list;
    }

    /** The week that holds calendar, from the user's first weekday. */
    public static List<AlmanacData> getWeekData(Context context, Calendar calendar) {
        Calendar start = dayOf(calendar);
        int head = AlmanacPrefs.getWeekHead(context);
        // Moves back to the first weekday on the DAY_OF_WEEK scale (1 Sunday .. 7 Saturday); the
        // +7 keeps the remainder non-negative, because Java's % keeps the sign. With a Monday head
        // (2), a Wednesday (4) goes back (4-2+7)%7 = 2 days, a Sunday (1) goes back 6 and a Monday
        // 0.
        start.add(Calendar.DAY_OF_MONTH, -((start.get(Calendar.DAY_OF_WEEK) - head + 7) % 7));
        return loadWeekData(context, start);
    }

    /**
     * The month grid of calendar's month: six weeks from the user's first weekday on or before
     * the 1st.
     */
    public static List<AlmanacData> loadMonth(Context context, Calendar calendar) {
        AlmanacDataCache cache = AlmanacDataCache.getInstance();
        List<AlmanacData> list = cache.getMonthData(calendar);
        if (list == null) {
            Calendar start = dayOf(calendar);
            // The grid is built from the 1st and then shifted as in getWeekData: a month that
            // starts on a Thursday (5) with a Sunday head (1) starts 4 days earlier.
            start.set(Calendar.DAY_OF_MONTH, 1);
            int head = AlmanacPrefs.getWeekHead(context);
            start.add(Calendar.DAY_OF_MONTH, -((start.get(Calendar.DAY_OF_WEEK) - head + 7) % 7));
            list = AlmanacDataFactory.getInstance(context).getAlmanacList(start, options(), params(context));
            cache.putMonthData(calendar, list);
        }
        return list;
    }

    /** Year and month flying stars of the nine palaces, as two nine-digit numbers. */
    public static int[] getFeixingNumbers(Context context, Lunar lunar) {
        return HuangLiFactory.getFeixingNumbers(lunar);
    }

    /** Drops the cached days and the factory, so the next load reads language and region anew. */
    public static void reset(Context context) {
        // After this, every load misses the cache and builds its days anew.
        AlmanacDataCache.getInstance().clear();
        AlmanacDataFactory.getInstance(context).release();
    }
}
