/*
 * Wraps a calendar-library lunar date as a serializable value that holds its solar date and time,
 * lunar date and gan-zhi indexes. Static helpers turn those indexes back into names. The static
 * blocks copy and reorder the library's name tables into 0-based DATA_ arrays, while the name
 * helpers look up text through a LunarDataSource, where null selects a shared default. Instances
 * are created only within this package from a library lunar. getSolarTermCalendar and indexOfJieQi
 * translate between the library's term names and this class's 0..23 numbering.
 */
package com.velviria.alg.lunar;

import com.nlf.calendar.I18n;
import com.nlf.calendar.JieQi;
import com.nlf.calendar.LunarTime;
import com.nlf.calendar.Solar;
import com.nlf.calendar.util.LunarUtil;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;

/**
 * A lunar date with its solar date and gan-zhi indexes, plus the static name helpers.
 * <p>
 * Conventions: lunar months are 1..12, a leap month is month + 12; solar months are Calendar's
 * 0-based ones; gan-zhi (cyclical) values are 0..59 with 0 = 甲子, so value % 10 is the stem and
 * value % 12 the branch; animals are 0..11 from 鼠; solar terms are 0..23 from 小寒 (even = 节,
 * odd = 气, 23 = 冬至); shichen (lunar time) is 0..12 with 12 the late 子 hour.
 * The arithmetic is cn.6tail:lunar's.
 */
public class Lunar implements Serializable {

    private static final long serialVersionUID = 1L;

    static {
        // Runs before the static tables below are copied from LunarUtil.
        I18n.init();
    }

    /**
     * copyOfRange from index 1 skips the first entry of each library table, leaving 10 stems, 12
     * branches, 12 animals and 30 day names, all indexed from 0.
     */
    public static final String[] DATA_GAN = Arrays.copyOfRange(LunarUtil.GAN, 1, 11);
    public static final String[] DATA_ZHI = Arrays.copyOfRange(LunarUtil.ZHI, 1, 13);
    public static final String[] DATA_ANIMALS = Arrays.copyOfRange(LunarUtil.SHENGXIAO, 1, 13);
    public static final String[] DATA_DAYS = Arrays.copyOfRange(LunarUtil.DAY, 1, 31);
    public static final String[] DATA_SHI = new String[12];
    public static final String[] DATA_JIEQI = new String[24];
    public static final String[] DATA_NAYIIN = new String[60];
    public static final String[] DATA_RIGANWUXING = new String[10];
    public static final String[] DATA_RIZHIWUXING = new String[12];
    public static final String[] DATA_MOTH_LUNAR = new String[12];
    public static final String[] DATA_MOTH_LEAP = new String[12];

    static {
        // Month names put leap before and month after the library's name, so DATA_MOTH_LEAP[i] is
        // the leap form of DATA_MOTH_LUNAR[i].
        String month = "\u6708";
        String leap = "\u95f0";
        for (int i = 0; i < 12; i++) {
            DATA_SHI[i] = DATA_ZHI[i] + "\u65f6";
            DATA_RIZHIWUXING[i] = LunarUtil.WU_XING_ZHI.get(DATA_ZHI[i]);
            DATA_MOTH_LUNAR[i] = LunarUtil.MONTH[i + 1] + month;
            DATA_MOTH_LEAP[i] = leap + LunarUtil.MONTH[i + 1] + month;
        }
        for (int i = 0; i < 10; i++) {
            DATA_RIGANWUXING[i] = LunarUtil.WU_XING_GAN.get(DATA_GAN[i]);
        }
        for (int i = 0; i < 24; i++) {
            // Shifts the library's order by one: its first term lands at index 23 (冬至) and its
            // second at index 0 (小寒).
            DATA_JIEQI[i] = LunarUtil.JIE_QI[(i + 1) % 24];
        }
        for (int i = 0; i < 60; i++) {
            // Na yin by gan-zhi value, looked up through the library's JIA_ZI names taken in
            // order.
            DATA_NAYIIN[i] = LunarUtil.NAYIN.get(LunarUtil.JIA_ZI[i]);
        }
    }

    /**
     * Shared source that source() substitutes whenever a caller passes null.
     */
    private static final LunarDataSource DEFAULT_SOURCE = new LunarData();

    private int solarYear;
    private int solarMonth;
    private int solarDay;
    private int solarHour;
    private int solarMinute;
    private int lunarYear;
    private int lunarMonth;
    private int lunarDay;
    private boolean leapMonth;
    private int cyclicalYear;
    private int cyclicalMonth;
    private int cyclicalDay;
    private int cyclicalTime;
    private int animal;
    private int lunarTime;

    /**
     * From the library's lunar date (which carries its solar date and time).
     */
    Lunar(com.nlf.calendar.Lunar l) {
        Solar s = l.getSolar();
        solarYear = s.getYear();
        // The library's months are 1-based; Calendar's are 0-based.
        solarMonth = s.getMonth() - 1;
        solarDay = s.getDay();
        solarHour = s.getHour();
        solarMinute = s.getMinute();
        lunarYear = l.getYear();
        // The library marks a leap month with a negative number, so -4 becomes 16 here.
        leapMonth = l.getMonth() < 0;
        lunarMonth = leapMonth ? -l.getMonth() + 12 : l.getMonth();
        lunarDay = l.getDay();
        cyclicalYear = LunarUtil.getJiaZiIndex(l.getYearInGanZhi());
        cyclicalMonth = LunarUtil.getJiaZiIndex(l.getMonthInGanZhi());
        cyclicalDay = LunarUtil.getJiaZiIndex(l.getDayInGanZhi());
        cyclicalTime = LunarUtil.getJiaZiIndex(l.getTimeInGanZhi());
        animal = l.getYearZhiIndex();
        lunarTime = getLunarTime(solarHour);
    }

    public int getSolarYear() {
        return solarYear;
    }

    /** Calendar's 0-based month. */
    public int getSolarMonth() {
        return solarMonth;
    }

    public int getSolarDay() {
        return solarDay;
    }

    public int getSolarHour() {
        return solarHour;
    }

    public int getSolarMinute() {
        return solarMinute;
    }

    public int getLunarYear() {
        return lunarYear;
    }

    /** 1..12, or month + 12 for a leap month. */
    public int getLunarMonth() {
        return lunarMonth;
    }

    public int getLunarDay() {
        return lunarDay;
    }

    public boolean isLeapMonth() {
        return leapMonth;
    }

    public int getCyclicalYear() {
        return cyclicalYear;
    }

    public int getCyclicalMonth() {
        return cyclicalMonth;
    }

    public int getCyclicalDay() {
        return cyclicalDay;
    }

    public int getCyclicalTime() {
        return cyclicalTime;
    }

    /** Animal of the lunar year, 0 = 鼠. */
    public int getAnimal() {
        return animal;
    }

    public int getLunarTime() {
        return lunarTime;
    }

    Calendar toSolarCalendar() {
        Calendar cal = Calendar.getInstance();
        // After clear(), seconds and milliseconds stay zero, so only the stored minute precision
        // remains.
        cal.clear();
        cal.set(solarYear, solarMonth, solarDay, solarHour, solarMinute);
        return cal;
    }

    private static LunarDataSource source(LunarDataSource src) {
        return src == null ? DEFAULT_SOURCE : src;
    }

    // ----- static name helpers -----

    public static int getTianGanIndex(int cyclical) {
        return cyclical % 10;
    }

    public static int getDiZhiIndex(int cyclical) {
        return cyclical % 12;
    }

    public static String getTianGanString(int cyclical) {
        return getTianGanString(cyclical, null);
    }

    public static String getTianGanString(int cyclical, LunarDataSource src) {
        return source(src).getGan(getTianGanIndex(cyclical));
    }

    public static String getDiZhiString(int cyclical) {
        return getDiZhiString(cyclical, null);
    }

    public static String getDiZhiString(int cyclical, LunarDataSource src) {
        return source(src).getZhi(getDiZhiIndex(cyclical));
    }

    /** Gan-zhi name of a cyclical value, e.g. 0 gives 甲子. */
    public static String getCyclicalString(int cyclical) {
        return getCyclicalString(cyclical, null);
    }

    public static String getCyclicalString(int cyclical, LunarDataSource src) {
        LunarDataSource s = source(src);
        // For example, 40 gives stem 0 and branch 4, read from the chosen source.
        return s.getGan(getTianGanIndex(cyclical)) + s.getZhi(getDiZhiIndex(cyclical));
    }

    /** Animal of a solar (or lunar) year number, 0 = 鼠 (1900, 2020...). */
    public static int getAnimalIndex(int year) {
        // 2024 gives 2020 % 12 = 4 (龙); adding 12 keeps the remainder non-negative for years below
        // 4.
        return ((year - 4) % 12 + 12) % 12;
    }

    public static String getAnimal(int animal) {
        return getAnimal(animal, null);
    }

    public static String getAnimal(int animal, LunarDataSource src) {
        return source(src).getAnimal(animal);
    }

    /** Shichen index of an hour of the day: 23 gives 12 (the late 子 hour), 0 gives 0. */
    public static int getLunarTime(int hour) {
        // Integer division pairs the hours: 1 and 2 give 1 (丑), and 13 and 14 give 7.
        return (hour + 1) / 2;
    }

    /** Gan-zhi of shichen index (0..12) on the lunar day given. */
    public static String getCyclicalTime(Lunar lunar, int shichen) {
        // Shichen 12 asks for 23:00 and the others for their even hour, e.g. 3 gives 06:00; a leap
        // month goes back to the library's negative form, so 16 becomes -4.
        int hour = shichen == 12 ? 23 : shichen * 2;
        LunarTime time = LunarTime.fromYmdHms(lunar.lunarYear, lunar.leapMonth ? -(lunar.lunarMonth - 12) : lunar.lunarMonth,
                lunar.lunarDay, hour, 0, 0);
        return time.getGanZhi();
    }

    public static String getNaYingWuXingFromCyclica(int cyclical) {
        return getNaYingWuXingFromCyclica(cyclical, null);
    }

    public static String getNaYingWuXingFromCyclica(int cyclical, LunarDataSource src) {
        return source(src).getNayin(cyclical);
    }

    /** Na yin of a gan-zhi name such as 甲子. */
    public static String getNaYingWuXingFromCyclica(String ganZhi) {
        return getNaYingWuXingFromCyclica(ganZhi, null);
    }

    public static String getNaYingWuXingFromCyclica(String ganZhi, LunarDataSource src) {
        return source(src).getNayin(LunarUtil.getJiaZiIndex(ganZhi));
    }

    /** Name of a lunar month (1..12, leap = month + 12). */
    public static String getLunarMonthString(int month) {
        return getLunarMonthString(month, null);
    }

    public static String getLunarMonthString(int month, LunarDataSource src) {
        LunarDataSource s = source(src);
        // Month 16 reads the leap names at index 3; month 1 reads the plain names at index 0.
        return month > 12 ? s.getLeapMonthNames()[month - 13] : s.getLunarMonthNames()[month - 1];
    }

    public static String getLunarDayString(int day) {
        return getLunarDayString(day, null);
    }

    public static String getLunarDayString(int day, LunarDataSource src) {
        // Day 1..30 maps to index 0..29.
        return source(src).getDay(day - 1);
    }

    /** Gan-zhi year name, e.g. 2024 gives 甲辰年. */
    public static String getLunarYearString(int lunarYear) {
        // 2024 gives 40, which getCyclicalString splits into stem 0 and branch 4.
        int cyclical = ((lunarYear - 4) % 60 + 60) % 60;
        return getCyclicalString(cyclical) + "\u5e74";
    }

    /** Month and day, e.g. 正月初一. */
    public static String getLunarDateString(Lunar lunar) {
        return getLunarMonthString(lunar.lunarMonth) + getLunarDayString(lunar.lunarDay);
    }

    public static String getJieQiString(int jieqi) {
        return getJieQiString(jieqi, null);
    }

    public static String getJieQiString(int jieqi, LunarDataSource src) {
        return source(src).getJieqi(jieqi);
    }

    /** Moment of solar term jieqi (0 = 小寒 .. 23 = 冬至) in the solar year given. */
    public static Calendar getSolarTermCalendar(int year, int jieqi) {
        // Mid-month of the term: 小寒 falls early in January, each term about half a month on.
        int month = jieqi / 2 + 1;
        // The search starts from the 8th (节) or 22nd (气) of the term's month, e.g. jieqi 1 (大寒)
        // from 22 January, and first takes the nearest preceding term.
        int day = jieqi % 2 == 0 ? 8 : 22;
        JieQi term = Solar.fromYmd(year, month, day).getLunar().getPrevJieQi(true);
        // If that term is not the one asked for, the next term after the same day is used instead.
        if (!DATA_JIEQI[jieqi].equals(term.getName())) {
            term = Solar.fromYmd(year, month, day).getLunar().getNextJieQi(true);
        }
        Solar s = term.getSolar();
        Calendar cal = Calendar.getInstance();
        cal.clear();
        // Keeps the term's hour, minute and second; the library's month is converted back to
        // 0-based.
        cal.set(s.getYear(), s.getMonth() - 1, s.getDay(), s.getHour(), s.getMinute(), s.getSecond());
        return cal;
    }

    /** Index (0 = 小寒) of a term name the library gives, or -1. */
    public static int indexOfJieQi(String name) {
        // Linear scan over the 24 names; null or any other name gives -1.
        for (int i = 0; i < 24; i++) {
            if (DATA_JIEQI[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        // A leap month prints as month + 12, e.g. 2023-14-1 for the first day of leap month 2.
        return lunarYear + "-" + lunarMonth + "-" + lunarDay;
    }
}
