/*
 * Checks what AlmanacDataLoader.load returns for chosen days against fixed calendar facts and
 * against com.nlf.calendar, the cn.6tail lunar library. It also covers the day cache and the month
 * grid that CalendarDay.buildMonth builds. setUp sets the language and region fields in
 * LocaleUtils and then calls AlmanacDataLoader.reset, so each test loads under simplified Chinese
 * and the mainland region. The Hong Kong test changes the region and must call reset again before
 * loading.
 */
package oms.mmc.app.almanac.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nlf.calendar.Solar;
import com.velviria.alg.lunar.Lunar;
import com.velviria.alg.lunar.LunarUtils;
import com.velviria.feast.core.Feast;
import com.velviria.util.StringResources;

import oms.mmc.app.almanac.data.cache.AlmanacDataCache;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.util.LocaleUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import oms.mmc.app.almanac.view.monthview.bean.CalendarDay;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlmanacDataLoaderTest {

    @Before
    public void setUp() {
        // As the application does at start.
        StringResources.init(RuntimeEnvironment.application);
        LocaleUtils.languageMode = 1; // 简体中文
        LocaleUtils.regionIndex = 0; // 中国大陆 (a first run outside China picks another region)
        AlmanacDataLoader.reset(RuntimeEnvironment.application);
    }

    /**
     * clear() zeroes the time of day, so two calls for the same date give equal millis, which the
     * round-trip test compares; months are zero-based, as in Calendar.FEBRUARY = 1.
     */
    private static Calendar day(int year, int month, int date) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, date);
        return c;
    }

    private static AlmanacData load(int year, int month, int date) {
        Context context = RuntimeEnvironment.application;
        return AlmanacDataLoader.load(context, day(year, month, date));
    }

    @Test
    public void springFestival2024IsFirstDayOfJiaChen() {
        AlmanacData data = load(2024, Calendar.FEBRUARY, 10);
        assertEquals("甲辰", Lunar.getCyclicalString(data.cyclicalYear));
        assertEquals(1, data.lunarMonth);
        assertEquals(1, data.lunarDay);
        boolean chunJie = false;
        for (Feast f : data.festivalList) {
            chunJie |= "春节".equals(f.name);
        }
        assertTrue(chunJie);
    }

    @Test
    public void year2023HasLeapSecondMonth() {
        assertEquals(2, LunarUtils.getLeapMonth(2023));
        // 2023-03-22 is the first day of 闰二月, written as month 2 + 12.
        AlmanacData data = load(2023, Calendar.MARCH, 22);
        assertEquals(14, data.lunarMonth);
        assertEquals(1, data.lunarDay);
    }

    @Test
    public void cacheKeepsDaysOfTheSameDigitsApart() {
        // 2028-02-16 and 2028-12-06 both read 2028 1 16 / 2028 11 6 without separators
        AlmanacDataCache cache = AlmanacDataCache.getInstance();
        // Only 16 February is stored. The months are zero-based, so the two days read 2028,1,16
        // and 2028,11,6, and both run together as 2028116; the null proves the key for 6 December
        // differs from the stored one.
        cache.putDayData(day(2028, Calendar.FEBRUARY, 16), load(2028, Calendar.FEBRUARY, 16));
        assertNull(cache.getDayData(day(2028, Calendar.DECEMBER, 6)));
    }

    @Test
    public void springFestival2026IsAPublicHolidayWithItsRestDays() {
        assertTrue(load(2026, Calendar.FEBRUARY, 17).isPublicHoliday);
        assertTrue(load(2026, Calendar.FEBRUARY, 14).isTiaoXiu);
        // the month grid: 15th to 23rd 休, the 14th and 28th 班
        CalendarDay[][] grid = CalendarDay.buildMonth(2026, Calendar.FEBRUARY, Calendar.SUNDAY, false);
        // Null cells add nothing, so the string has one mark per day. 1 February 2026 is a Sunday
        // and February has 28 days, so the month fills four Sunday-first rows exactly; - is a
        // plain day.
        StringBuilder marks = new StringBuilder();
        for (CalendarDay[] week : grid) {
            for (CalendarDay d : week) {
                marks.append(d == null ? "" : d.holiday ? "休" : d.workday ? "班" : "-");
            }
        }
        assertEquals("-------------班休休休休休休休休休----班", marks.toString());
    }

    @Test
    public void hongKongTakesItsOwnDaysOffAndTheGridShowsChristmasWithInternationalFestivals() {
        LocaleUtils.regionIndex = 1; // 中国香港
        AlmanacDataLoader.reset(RuntimeEnvironment.application);
        assertFalse(load(2026, Calendar.FEBRUARY, 14).isTiaoXiu);
        assertFalse(load(2026, Calendar.FEBRUARY, 16).festivalList.toString().contains("春节假期"));
        StringBuilder marks = new StringBuilder();
        for (CalendarDay[] week : CalendarDay.buildMonth(2026, Calendar.FEBRUARY, Calendar.SUNDAY, false)) {
            for (CalendarDay d : week) {
                marks.append(d == null ? "" : d.holiday ? "休" : d.workday ? "班" : "-");
            }
        }
        // 16 plain days, 17 February alone marked 休, then 11 plain days: no 班 and no run of 休.
        assertEquals("----------------休-----------", marks.toString()); // 春节 only
        // 1 December 2026 falls on a Tuesday, so with Sunday-first rows row 3 spans 20 to 26
        // December, and its column 5 is Friday the 25th.
        AlmanacPrefs.setInternationalHuangli(RuntimeEnvironment.application, true);
        CalendarDay[][] december = CalendarDay.buildMonth(2026, Calendar.DECEMBER, Calendar.SUNDAY, false);
        assertEquals("圣诞节", december[3][5].lunarText);
        AlmanacDataLoader.reset(RuntimeEnvironment.application); // the HK day data outlives this test
    }

    @Test
    public void winterSolstice2026() {
        AlmanacData data = load(2026, Calendar.DECEMBER, 22);
        assertEquals("冬至", Lunar.getJieQiString(data.jieqi));
    }

    @Test
    public void yiJiAndChongMatchTheLibrary() {
        AlmanacData data = load(2024, Calendar.FEBRUARY, 11);
        // Solar.fromYmd takes a one-based month, so 2 here is the same February as the loader's
        // day.
        com.nlf.calendar.Lunar l = Solar.fromYmd(2024, 2, 11).getLunar();
        // yidata and jidata join their items with #, so splitting gives lists that can be compared
        // item by item with the library's.
        assertEquals(l.getDayYi(), Arrays.asList(data.yidata.toString().split("#")));
        assertEquals(l.getDayJi(), Arrays.asList(data.jidata.toString().split("#")));
        assertEquals(l.getDayChongShengXiao(), Lunar.getAnimal(data.animalzc));
    }

    @Test
    public void leapMonthRoundTrip() {
        Calendar solar = day(2023, Calendar.APRIL, 10);
        Lunar lunar = LunarUtils.solarToLunar(solar);
        // 10 April 2023 still lies in the leap second month, so the month comes back as 2 + 12;
        // lunarToSolar must accept that same form to land on the starting millis.
        assertEquals(14, lunar.getLunarMonth());
        Calendar back = LunarUtils.lunarToSolar(lunar.getLunarYear(), lunar.getLunarMonth(), lunar.getLunarDay());
        assertEquals(solar.getTimeInMillis(), back.getTimeInMillis());
    }
}
