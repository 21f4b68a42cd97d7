/*
 * Converts between Gregorian and lunar dates and keeps each solar-to-lunar result in the shared
 * LunarCache maps. The reverse direction reuses those results when the same date was already
 * converted on the hour. Every cache access holds the LunarCache class lock, so threads see the
 * two maps change together. One month convention holds throughout: 1..12 for ordinary months, and
 * leap month plus 12 for a leap month. That form becomes the library's negative leap-month number
 * only at the call into it.
 */
package com.velviria.alg.lunar;

import com.nlf.calendar.LunarMonth;
import com.nlf.calendar.LunarYear;
import com.nlf.calendar.Solar;

import java.util.Calendar;

/**
 * Solar / lunar conversions through cn.6tail:lunar. Lunar months are 1..12, a leap month is
 * month + 12 (as Lunar.getLunarMonth() gives it).
 */
public class LunarUtils {

    public static Lunar solarToLunar(Calendar calendar) {
        // Calendar.MONTH is 0-based, hence the +1; seconds are dropped, so two calendars within
        // the same minute share one cache entry.
        return solarToLunar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    /** month is 1-based here. */
    public static Lunar solarToLunar(int year, int month, int day) {
        // Uses midnight, so the result is cached under minute 0 and also indexed for lunarToSolar
        // with hour 0.
        return solarToLunar(year, month, day, 0, 0);
    }

    /**
     * Conversions are kept in LunarCache by solar date and time (yyyyMMddHHmm); those on the hour
     * are also found by their lunar form (year-month-day-hour) for lunarToSolar.
     */
    private static Lunar solarToLunar(int year, int month, int day, int hour, int minute) {
        // Packs the date and time into decimal digits: 2024-03-05 14:30 becomes 202403051430. The
        // 100L makes the arithmetic long so the product cannot overflow an int.
        long key = (((year * 100L + month) * 100 + day) * 100 + hour) * 100 + minute;
        synchronized (LunarCache.class) {
            Lunar lunar = LunarCache.lunarCache.get(key);
            if (lunar == null) {
                lunar = new Lunar(Solar.fromYmdHms(year, month, day, hour, minute, 0).getLunar());
                LunarCache.lunarCache.put(key, lunar);
            }
            // The lunar key has an hour but no minute, so indexing a 14:30 conversion would let a
            // lookup for hour 14 return that half-past time.
            if (minute == 0) {
                LunarCache.keyIndex.put(lunar.getLunarYear() + "-" + lunar.getLunarMonth() + "-" + lunar.getLunarDay() + "-" + hour, key);
            }
            return lunar;
        }
    }

    public static Lunar toLunar(Calendar calendar) {
        return solarToLunar(calendar);
    }

    public static Lunar fromCalendar(Calendar calendar) {
        return solarToLunar(calendar);
    }

    public static Calendar lunarToSolar(int year, int month, int day) {
        return lunarToSolar(year, month, day, 0);
    }

    public static Calendar lunarToSolar(int year, int month, int day, int hour) {
        synchronized (LunarCache.class) {
            // This string must be built exactly as in solarToLunar, with a leap month in its +12
            // form, or cached entries are never found.
            Long key = LunarCache.keyIndex.get(year + "-" + month + "-" + day + "-" + hour);
            if (key != null) {
                return LunarCache.lunarCache.get(key).toSolarCalendar();
            }
        }
        // A month past 12 that is not this year's leap month is the one after: 13 is next year's
        // first month, 15 after the leap 2nd month is the 3rd (as the reminders count on).
        if (month > 12 && month - 12 != getLeapMonth(year)) {
            if (month == 13) {
                year++;
                month = 1;
            } else {
                month -= 12;
            }
        }
        // The library marks a leap month with a negative number: 14, when the 2nd month is this
        // year's leap, becomes -2.
        int m = month > 12 ? -(month - 12) : month;
        Solar s = com.nlf.calendar.Lunar.fromYmdHms(year, m, day, hour, 0, 0).getSolar();
        Calendar cal = Calendar.getInstance();
        cal.clear();
        // Only the date is taken from the library; the hour comes back from the argument, and
        // clear() leaves minutes, seconds and milliseconds at zero.
        cal.set(s.getYear(), s.getMonth() - 1, s.getDay(), hour, 0, 0);
        return cal;
    }

    /** Leap month of a lunar year (1..12), 0 when it has none. */
    public static int getLeapMonth(int year) {
        return LunarYear.fromYear(year).getLeapMonth();
    }

    public static int getLeapMonthDays(int year) {
        int leap = getLeapMonth(year);
        // A negative month asks the library for the leap month itself: a leap 4th month is
        // fromYm(year, -4).
        return leap == 0 ? 0 : LunarMonth.fromYm(year, -leap).getDayCount();
    }

    /** Days of lunar month (1..12, or leap month + 12). */
    public static int getLunarMonthDays(int year, int month) {
        // Same shift as in lunarToSolar: 13 becomes month 1 of the next year, and any other month
        // past 12 that is not this year's leap drops by 12.
        if (month > 12 && month - 12 != getLeapMonth(year)) {
            year += month == 13 ? 1 : 0;
            month -= 12;
        }
        return LunarMonth.fromYm(year, month > 12 ? -(month - 12) : month).getDayCount();
    }

    /** Whole days from start to end (by date, ignoring the time of day). */
    public static long daysBetween(Calendar start, Calendar end) {
        Solar a = Solar.fromYmd(start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH));
        Solar b = Solar.fromYmd(end.get(Calendar.YEAR), end.get(Calendar.MONTH) + 1, end.get(Calendar.DAY_OF_MONTH));
        // Both ends are built from date fields only, so 23:59 on one day to 00:01 on the next
        // counts as 1.
        return b.subtract(a);
    }
}
