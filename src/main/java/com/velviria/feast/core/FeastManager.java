/*
 * Collects the festival names of one solar day as sorted Feast objects. init must run before
 * create when country is not 0, because the constructor reads the region's holiday asset through
 * the saved application context. getFeasts gets the day's lunar and solar festivals and other days
 * from the lunar library and adds the public holiday through getHoliday. It then merges a holiday
 * with a festival of the same name, converts names for traditional Chinese, and sorts the list.
 */
package com.velviria.feast.core;

import android.content.Context;

import com.nlf.calendar.Holiday;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;
import com.nlf.calendar.util.HolidayUtil;
import com.nlf.calendar.util.SolarUtil;
import com.velviria.common.ChineseConverter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.util.FestivalHelper;

/**
 * Festivals of a day from cn.6tail:lunar: lunar and solar festivals, the other traditional lunar
 * days, optionally the solar commemorative days, and public holidays: in mainland China (country 0)
 * the library's official days off and make-up work days, elsewhere the days off of the region's
 * holiday asset, with no make-up days.
 */
public class FeastManager {

    private static Context appContext;

    /** 0 简体, 1 繁体 (names are converted), 2 English. */
    private final int language;
    /**
     * 0 uses the library's mainland holiday table; any other value loads that region's asset in
     * the constructor.
     */
    private final int country;
    /** Outside mainland China: the region's days off by yyyyMMdd, with their names. */
    private final Map<String, String> regionHolidays = new HashMap<String, String>();

    private FeastManager(int language, int country) {
        this.language = language;
        this.country = country;
        if (country != 0) {
            // in simplified, as the library's names, so a festival of the same name is matched
            // (getFeasts converts them)
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    FestivalHelper.openHolidayAsset(appContext, country, language == 1 ? 0 : language)));
            try {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    // The first 8 characters are the yyyyMMdd key, and after one separator
                    // character comes the name; anything from a '#' on is dropped.
                    regionHolidays.put(line.substring(0, 8), line.substring(9).split("#")[0]);
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static FeastManager create(int language, int country) {
        return new FeastManager(language, country);
    }

    /** Nothing to free: the library keeps its tables statically. */
    public void release() {
    }

    /** Festivals of data's solar day, sorted by type then id. */
    public List<Feast> getFeasts(AlmanacData data, Params params) {
        // solarMonth is taken as 0-based, hence the + 1 for the 1-based overload.
        return getFeasts(data.solarYear, data.solarMonth + 1, data.solarDay, params);
    }

    /** Festivals of the solar day y-m-d (m 1-based), sorted by type then id. */
    public List<Feast> getFeasts(int y, int m, int d, Params params) {
        Solar solar = Solar.fromYmd(y, m, d);
        Lunar lunar = solar.getLunar();
        List<Feast> list = new ArrayList<Feast>();

        // The library gives leap lunar months as negative numbers; abs turns them into the month
        // number, so a leap month shares its ids with the normal month.
        int lm = Math.abs(lunar.getMonth());
        for (String name : params.traditional ? lunar.getFestivals() : Collections.<String>emptyList()) {
            // 除夕 is the last day of the twelfth month, which can be the 29th or the 30th, so it
            // takes the fixed id 3230 instead of a computed one.
            int id = "除夕".equals(name) ? 3230 : 2000 + lm * 100 + lunar.getDay();
            list.add(new Feast(id, name, 2));
        }
        // A solar festival found under "m-d" in the library's fixed-date table gets a date id; any
        // other one is treated as a weekday festival.
        String fixed = SolarUtil.FESTIVAL.get(m + "-" + d);
        for (String name : params.international ? solar.getFestivals() : Collections.<String>emptyList()) {
            if (name.equals(fixed)) {
                list.add(new Feast(1000 + m * 100 + d, name, 2));
            } else {
                // This is the occurrence of the weekday within the month: days 1 to 7 give 1 and
                // days 8 to 14 give 2. Day 9 of month 5 on a Sunday (getWeek 0) gives 4000 + 500 +
                // 20 + 0 = 4520.
                int week = (d - 1) / 7 + 1;
                list.add(new Feast(4000 + m * 100 + week * 10 + (solar.getWeek()), name, 2));
            }
        }
        for (String name : params.traditional ? lunar.getOtherFestivals() : Collections.<String>emptyList()) {
            list.add(new Feast(0, name, 3));
        }
        if (params.others) {
            for (String name : solar.getOtherFestivals()) {
                list.add(new Feast(0, name, 3));
            }
        }
        if (params.holidays) {
            Holiday holiday = getHoliday(y, m, d);
            if (holiday != null) {
                // The index comes from the library's holiday names; a name missing from that list
                // gives 6000 - 1 = 5999.
                int id = 6000 + Arrays.asList(HolidayUtil.NAMES).indexOf(holiday.getName());
                // A holiday's own day is a day off whose target, the holiday's main day, is that
                // same day. Region holidays are built with target equal to day and not work, so
                // they are always own days.
                boolean own = !holiday.isWork() && holiday.getTarget().equals(holiday.getDay());
                Feast same = null;
                // Keeps the last festival whose name starts with the holiday's name, so that on
                // its own day the festival is raised to type 0 instead of the name being listed
                // twice.
                for (Feast f : list) {
                    if (f.name.startsWith(holiday.getName())) {
                        same = f;
                    }
                }
                if (own && same != null) {
                    same.festivalType = 0;
                } else if (own) {
                    list.add(new Feast(id, holiday.getName(), 0));
                } else {
                    // Other days become type 1 with a suffix: 调休 for a make-up work day and 假期 for
                    // a day off around the holiday.
                    list.add(new Feast(id, holiday.getName() + (holiday.isWork() ? "调休" : "假期"), 1));
                }
            }
        }
        if (language == 1) {
            for (Feast f : list) {
                f.name = ChineseConverter.toTraditional(f.name);
            }
        }
        // Sorts with Feast.compareTo. Collections.sort is stable, so feasts of equal type and id,
        // such as the id-0 other days, keep the order in which they were added.
        Collections.sort(list);
        return list;
    }

    /** The day off or make-up work day of y-m-d (m 1-based) in this region, or null. */
    public Holiday getHoliday(int y, int m, int d) {
        if (country == 0) {
            return HolidayUtil.getHoliday(y, m, d);
        }
        // Zero-padding matches the 8-character keys the constructor read from the asset.
        String day = String.format(Locale.US, "%04d%02d%02d", y, m, d);
        String name = regionHolidays.get(day);
        return name == null ? null : new Holiday(day, name, false, day);
    }

    /**
     * What getFeasts includes: the traditional (lunar) festivals and days, the international
     * (solar) festivals, public holidays, and the commemorative days of the solar calendar.
     */
    public static class Params {
        public boolean traditional = true;
        public boolean international = true;
        public boolean holidays = true;
        public boolean others;
    }
}
