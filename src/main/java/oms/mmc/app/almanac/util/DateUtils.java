/*
 * Provides Gregorian date helpers: it converts between timestamps, Calendars and formatted
 * strings, compares calendar fields, computes day and month bounds, and builds display strings
 * that mix month/day, a lunar month/day from LunarUtils, a weekday name and the time. Units vary.
 * formatTimestamp, formatDefaultDateTime, formatRelativeTime, dayStartSeconds and dayEndSeconds
 * take seconds. parseTimestamp, isSameDayMillis, isSameMinuteMillis, daysUntil and remainingHours
 * work in milliseconds. The day and month bound helpers return seconds. Each call builds a fresh
 * SimpleDateFormat or Calendar in the device's default zone and locale, unless one is given
 * explicitly.
 */
package oms.mmc.app.almanac.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.velviria.alg.lunar.Lunar;
import com.velviria.alg.lunar.LunarUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import oms.mmc.app.almanac.R;

/**
 * 日历工具类只支持公历的，如果要公农历转化，则要传递Calendar
 * 以及获取公农历日期的统一
 */
public class DateUtils {

    /**
     * Maps Calendar's day constants (Sunday 1 to Saturday 7) to a 0-based index with Sunday at 0.
     * For example, Calendar.WEDNESDAY (4) gives 3. Any value outside 1 to 7 also gives 0.
     */
    public static int toWeekIndex(int day) {
        // Calendar.SUNDAY is 1
        switch (day) {
            case Calendar.MONDAY:
                return 1;
            case Calendar.TUESDAY:
                return 2;
            case Calendar.WEDNESDAY:
                return 3;
            case Calendar.THURSDAY:
                return 4;
            case Calendar.FRIDAY:
                return 5;
            case Calendar.SATURDAY:
                return 6;
            case Calendar.SUNDAY:
            default:
                return 0;
        }
    }

    /**
     * 时间戳
     *
     * @return 返回毫秒
     */
    public static long parseTimestamp(String pattern, String date) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            return sdf.parse(date).getTime();
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        // After a parse failure, which prints the stack trace, the result is 0 ms.
        return 0;
    }

    /**
     * Colours and enlarges two parts of the formatted resource text, on the assumption that the
     * day value starts at character index 3. The first span covers [3, 3 + day.length). The second
     * starts two characters after the day and is unit.length() + 1 characters long. For day "12"
     * and unit of length 1: end = 2 and unitStart = 5, so the day span is [3, 5), unitEnd = 8, and
     * the unit span is [7, 9). The offsets only fit the resource's text layout, and
     * SpannableString rejects spans that run past the end.
     */
    public static SpannableString highlightOffsetDay(Context context, String day, String unit) {
        String fullText = context.getString(R.string.alc_notes_richeng_offset_day, day, unit);
        SpannableString highlighted = new SpannableString(fullText);

        int color = context.getResources().getColor(R.color.alc_note_richeng_offset_red_color);
        final int start = 3; // 高亮部分从第3个字符开始
        final int end = day.length();
        highlighted.setSpan(new ForegroundColorSpan(color), start, end + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // AbsoluteSizeSpan with dip = true sets 30 dp, not 30 px.
        highlighted.setSpan(new AbsoluteSizeSpan(30, true), start, end + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        final int unitStart = end + start;
        final int unitEnd = unitStart + 2 + unit.length();
        highlighted.setSpan(new ForegroundColorSpan(color), unitStart + 2, unitEnd + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        highlighted.setSpan(new AbsoluteSizeSpan(30, true), unitStart + 2, unitEnd + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return highlighted;
    }

    public static String formatDefaultDateTime(long timestamp) {
        return formatTimestamp(timestamp, "MM月dd日 HH:mm");
    }

    public static String formatTimestamp(long timestamp, String formatter) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatter);
        // Multiplies by 1000, so the input is in seconds. For example, 86400 formats as "01月02日
        // 08:00" in a GMT+8 default zone.
        return sdf.format(new Date(1000L * timestamp));
    }

    public static String formatRelativeTime(Context context, long timestamp) {
        // Math.abs makes future and past times look the same. The delta is in seconds and is
        // truncated by integer division. Under 60 gives timeBefore[0] alone. Under 3600 gives
        // minutes plus [1], under 86400 gives hours plus [2], and anything larger gives days plus
        // [3]. For example, 7300 s gives "2" + timeBefore[2]. The resource array needs at least
        // four entries.
        long delta = Math.abs(System.currentTimeMillis() - timestamp * 1000L) / 1000L; // second
        String[] timeBefore = context.getResources().getStringArray(R.array.alc_time_before);
        if (delta < 60) {
            return timeBefore[0];
        } else if (60 <= delta && delta < 60 * 60) {
            return (delta / 60) + timeBefore[1];
        } else if (60 * 60 <= delta && delta < 24 * 60 * 60) {
            return (delta / 3600) + timeBefore[2];
        } else {
            return (delta / 86400) + timeBefore[3];
        }
    }

    public static String formatYearMonth(Context context, Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        return context.getString(R.string.alc_date_format_ym_text, year, month);
    }

    public static String formatNow(String formatter) {
        SimpleDateFormat f = new SimpleDateFormat(formatter);
        return f.format(new Date());
    }

    public static String formatCalendar(String formatter, Calendar calendar) {
        Date date = new Date(calendar.getTimeInMillis());
        SimpleDateFormat f = new SimpleDateFormat(formatter);
        return f.format(date);
    }

    public static String formatHourMinute(Calendar now) {
        return formatCalendar("HH:mm", now);
    }

    public static boolean isSameDayMillis(long time1, long time2) {
        Calendar now1 = Calendar.getInstance();
        now1.clear();
        now1.setTimeInMillis(time1);

        Calendar now2 = Calendar.getInstance();
        now2.clear();
        now2.setTimeInMillis(time2);

        return isSameDay(now1, now2);
    }

    /**
     * Each Calendar's fields are read in its own time zone, so calendars in different zones are
     * compared by their local dates.
     */
    public static boolean isSameDay(Calendar c1, Calendar c2) {
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
                && c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 返回指定时间的那一天的零点时间，精确到秒
     */
    public static long dayStartSeconds(long timestamp) {
        // Formats the second-based timestamp down to a date, appends midnight and parses it back,
        // all in the default zone. A time of 08:00 local therefore gives a result 28,800 s
        // earlier. A parse failure makes parseTimestamp return 0, so the result is 0.
        String yearMonthDay = DateUtils.formatTimestamp(timestamp, "yyyy年MM月dd日");
        yearMonthDay += " 00:00:00";
        long ts = DateUtils.parseTimestamp("yyyy年MM月dd日 HH:mm:ss", yearMonthDay);
        return ts / 1000L;
    }

    /**
     * 返回指定时间的那一天的23点59分59秒，精确到秒
     */
    public static long dayEndSeconds(long timestamp) {
        // Same string round trip as dayStartSeconds with 23:59:59. On days without a clock change
        // the result is the day start plus 86,399.
        String yearMonthDay = DateUtils.formatTimestamp(timestamp, "yyyy年MM月dd日");
        yearMonthDay += " 23:59:59";
        long ts = DateUtils.parseTimestamp("yyyy年MM月dd日 HH:mm:ss", yearMonthDay);
        return ts / 1000L;
    }

    /**
     * formatYearMonthDay
     *
     * @return 公历年月日
     */
    public static String formatYearMonthDay(Context context, Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return context.getString(R.string.alc_date_format_ymd_text, year, month, day);
    }

    /**
     * parseCalendar
     *
     * @return 按传递进来的formatter解析出的时间
     */
    public static Calendar parseCalendar(String date, String formatter) {
        // If parsing fails, the Calendar from getInstance() is returned untouched, so it holds the
        // current time.
        SimpleDateFormat sdf = new SimpleDateFormat(formatter);
        Calendar currentCal = Calendar.getInstance();
        try {
            Date dt = sdf.parse(date);
            currentCal.clear();
            currentCal.setTimeInMillis(dt.getTime());
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return currentCal;
    }

    /**
     * format() loads the formatter's own calendar with origin's instant in GMT+8, and
     * getCalendar() returns that calendar. Its fields therefore read as GMT+8 wall time. The
     * formatted string and the pattern do not affect the result.
     */
    public static Calendar toGmt8Calendar(Calendar origin) {
        TimeZone gmt8 = TimeZone.getTimeZone("GMT+08:00");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        sdf.setTimeZone(gmt8);

        sdf.format(origin.getTime());
        return sdf.getCalendar();
    }

    public static boolean isSameMinuteMillis(long time1, long time2) {
        Calendar now1 = Calendar.getInstance();
        now1.clear();
        now1.setTimeInMillis(time1);

        Calendar now2 = Calendar.getInstance();
        now2.clear();
        now2.setTimeInMillis(time2);

        return isSameMinute(now1, now2);
    }

    public static boolean isSameHour(Calendar c1, Calendar c2) {
        return isSameDay(c1, c2) && c1.get(Calendar.HOUR_OF_DAY) == c2.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Builds on isSameHour and isSameDay, so two calendars match only if year, month, day, hour
     * and minute are all equal.
     */
    public static boolean isSameMinute(Calendar c1, Calendar c2) {
        return isSameHour(c1, c2) && c1.get(Calendar.MINUTE) == c2.get(Calendar.MINUTE);
    }

    public static long calendarDayStartSeconds(Calendar origin) {
        // Works on a copy, so origin is not changed. The copy uses the default zone, not origin's
        // zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(origin.getTimeInMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000L;
    }

    public static long calendarDayEndSeconds(Calendar origin) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(origin.getTimeInMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        // With 999 ms set, dividing by 1000 truncates to the :59 second.
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis() / 1000L;
    }

    /**
     * 计算天数差
     *
     * @param date 时间戳
     */
    public static long daysUntil(long date) {
        long now = System.currentTimeMillis();
        // Takes milliseconds. Integer division truncates toward zero, so 36 h ahead gives 1 and 36
        // h behind gives -1.
        long delta = (date - now) / 1000;
        return delta / (24 * 60 * 60);
    }

    /**
     * 计算时数差
     *
     * @param date 时间戳
     */
    public static long remainingHours(long date) {
        long now = System.currentTimeMillis();
        long delta = (date - now) / 1000;
        // Gives the whole hours left after whole days are removed. For example, 30 h ahead gives
        // 6, and a past time gives a value of zero or below.
        return delta % (24 * 60 * 60) / (60 * 60);
    }

    /**
     * 月日、农历、星期和时间
     */
    public static String formatDateWeekLunarTime(Context context, Calendar calendar) {
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String monthDay = context.getString(R.string.alc_date_format_md_text, month, day);
        String time = new SimpleDateFormat("HH:mm").format(calendar.getTime());
        // LunarUtils converts the Gregorian calendar to a lunar month and day. Lunar turns those
        // numbers into display strings.
        Lunar lunar = LunarUtils.solarToLunar(calendar);
        final int monthL = lunar.getLunarMonth();
        final int dayL = lunar.getLunarDay();
        String lunarMonth = Lunar.getLunarMonthString(monthL);
        String lunarDay = Lunar.getLunarDayString(dayL);

        String[] weeks = context.getResources().getStringArray(R.array.almanac_week_cn);
        // DAY_OF_WEEK - 1 indexes almanac_week_cn, so the array must have seven entries starting
        // with Sunday.
        String week = weeks[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        int languageMode = LocaleUtils.getLanguageMode(context);
        StringBuffer buffer = new StringBuffer();
        buffer.append(monthDay).append(" ");
        // The lunar part is added only in language modes 0 and 1. In other modes the result is
        // month/day, weekday and time.
        if (languageMode == 0 || languageMode == 1) {
            buffer.append(lunarMonth).append(lunarDay).append(" ");
        }
        buffer.append(week).append(" ");
        buffer.append(time);
        return buffer.toString();
    }

    public static String formatDateWithLunar(Context context, Calendar calendar) {

        // Unlike formatDateWeekLunarTime, the lunar part is always included, in parentheses, and
        // the month/day text follows formatMonthDay's English rule.
        String monthDay = formatMonthDay(context, calendar);
        String time = new SimpleDateFormat("HH:mm").format(calendar.getTime());
        Lunar lunar = LunarUtils.solarToLunar(calendar);
        final int monthL = lunar.getLunarMonth();
        final int dayL = lunar.getLunarDay();
        String lunarMonth = Lunar.getLunarMonthString(monthL);
        String lunarDay = Lunar.getLunarDayString(dayL);

        String[] weeks = context.getResources().getStringArray(R.array.almanac_week_cn);
        String week = weeks[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        StringBuffer buffer = new StringBuffer();
        buffer.append(monthDay).append(" ").append("(").append(lunarMonth).append(lunarDay).append(")").append(" ")
                .append(week).append(" ").append(time);

        return buffer.toString();
    }

    /**
     * format 月 日，英文时返回英文显示
     */
    public static String formatMonthDay(Context context, Calendar calendar) {
        String monthDay;
        int languageMode = LocaleUtils.getLanguageMode(context);
        // Mode 2 uses the full English month name and a two-digit day. Every other mode uses the
        // month/day resource with unpadded numbers.
        if (languageMode == 2) {
            SimpleDateFormat df = new SimpleDateFormat("MMMM dd", Locale.ENGLISH);//设置日期格式
            monthDay = df.format(new Date(calendar.getTimeInMillis()));
        } else {
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            monthDay = context.getString(R.string.alc_date_format_md_text, month, day);
        }
        return monthDay;
    }

    /**
     * formatLunarDate
     *
     * @return 公历年月日 农历月日
     */
    public static String formatLunarDate(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        Lunar lunar = LunarUtils.solarToLunar(calendar);
        final int monthL = lunar.getLunarMonth();
        final int dayL = lunar.getLunarDay();
        String lunarMonth = Lunar.getLunarMonthString(monthL);
        String lunarDay = Lunar.getLunarDayString(dayL);
        StringBuffer buffer = new StringBuffer();
        // Year, month and day are joined with dots and no zero padding, then two spaces and the
        // lunar month and day follow.
        buffer.append(year).append(".").append(month).append(".").append(day);
        buffer.append("  ").append(lunarMonth).append(lunarDay);
        return buffer.toString();
    }

    /**
     * isSameMonth
     *
     * @return 同年同月
     */
    public static boolean isSameMonth(Calendar c1, Calendar c2) {
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH);
    }

    /**
     * 当月最后一天的23点59分59秒，精确到秒
     */
    public static long monthEndSeconds(Calendar calendar) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(calendar.getTimeInMillis());
        // getActualMaximum gives that month's real length (28 to 31), including leap-year
        // February.
        int lastDay = instance.getActualMaximum(Calendar.DAY_OF_MONTH);
        // This set() leaves the milliseconds as they were. The later division by 1000 truncates
        // them away.
        instance.set(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH), lastDay, 23, 59, 59);
        return instance.getTimeInMillis() / 1000;
    }

    /**
     * 当月第一天的零点
     */
    public static Calendar monthStart(Calendar calendar) {
        Calendar instance = Calendar.getInstance();
        // clear() zeroes the milliseconds so the result is exactly midnight on the 1st in the
        // default zone.
        instance.clear();
        instance.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1, 0, 0, 0);
        return instance;
    }
}
