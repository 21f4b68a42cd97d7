/*
 * Formats times as text and compares Calendars by calendar date. The day, week and day-count
 * checks all reduce each Calendar to an epoch day built from its own year, month and day. Two
 * Calendars in different time zones therefore match when their local dates match, whatever their
 * hours.
 */
package com.velviria.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期时间的格式化与比较。日期比较按各自时区的年月日进行，与时分秒无关。
 */
public class TimeFormatter {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String format(Calendar calendar) {
        // The formatter takes the calendar's own zone, so the text shows that calendar's wall
        // time; the millis overload below uses the default zone.
        SimpleDateFormat sdf = new SimpleDateFormat(PATTERN, Locale.getDefault());
        sdf.setTimeZone(calendar.getTimeZone());
        return sdf.format(calendar.getTime());
    }

    public static String format(long millis) {
        return new SimpleDateFormat(PATTERN, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * 两位数字，不足补零：3 → "03"
     */
    public static String format(int number) {
        return String.format(Locale.US, "%02d", number);
    }

    public static boolean isSameDay(Calendar c1, Calendar c2) {
        return epochDay(c1) == epochDay(c2);
    }

    public static boolean isSameMonth(Calendar c1, Calendar c2) {
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH);
    }

    /**
     * 同一周：以 c1 的每周第一天（Calendar.getFirstDayOfWeek）划分周。
     */
    public static boolean isSameWeek(Calendar c1, Calendar c2) {
        int first = c1.getFirstDayOfWeek();
        return weekStart(c1, first) == weekStart(c2, first);
    }

    public static boolean isBefore(Calendar c1, Calendar c2) {
        return c1.getTimeInMillis() < c2.getTimeInMillis();
    }

    /**
     * c1 的日期减去 c2 的日期所得天数，c1 在后为正。
     */
    public static long daysBetween(Calendar c1, Calendar c2) {
        return epochDay(c1) - epochDay(c2);
    }

    /**
     * 同 daysBetween：c1 的日期早于 c2 时为负。
     */
    public static int timeDiff(Calendar c1, Calendar c2) {
        return (int) daysBetween(c1, c2);
    }

    public static int yearsBetween(Calendar c1, Calendar c2) {
        return c1.get(Calendar.YEAR) - c2.get(Calendar.YEAR);
    }

    /**
     * 任意整数折算为 Calendar.SUNDAY(1)..Calendar.SATURDAY(7)。
     */
    public static int toCalendarDayOfWeek(int day) {
        // The double modulo keeps negatives in range: 0 gives ((-1 % 7) + 7) % 7 + 1 = 7
        // (SATURDAY), and 8 gives 1 (SUNDAY).
        return ((day - 1) % 7 + 7) % 7 + 1;
    }

    private static long weekStart(Calendar c, int firstDayOfWeek) {
        // Days to step back to the week's first day: with Monday (2) first, a Sunday (1) gives (1
        // - 2 + 7) % 7 = 6.
        int back = (c.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        return epochDay(c) - back;
    }

    /**
     * 自 1970-01-01 起的天数，只看年月日。
     */
    private static long epochDay(Calendar c) {
        // A cleared UTC calendar has no time of day, offset or daylight shift, so dividing its
        // millis by a day's length gives an exact count; the day after the epoch gives 1.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        return utc.getTimeInMillis() / 86400000L;
    }
}
