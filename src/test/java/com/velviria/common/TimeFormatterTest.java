/*
 * Checks TimeFormatter's same-day, same-month and same-week comparisons and its signed day
 * difference. Every calendar is built in one fixed zone, so results don't depend on the machine's
 * default zone.
 */
package com.velviria.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeFormatterTest {

    /**
     * clear() first zeroes seconds, milliseconds and every other field, so only the given fields
     * count. Months are zero-based, hence the Calendar constants.
     */
    private static Calendar at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        c.clear();
        c.set(year, month, day, hour, minute);
        return c;
    }

    @Test
    public void sameDayIgnoresTimeOfDay() {
        assertTrue(TimeFormatter.isSameDay(at(2024, Calendar.FEBRUARY, 10, 0, 0), at(2024, Calendar.FEBRUARY, 10, 23, 59)));
        // The two times are one minute apart but on opposite sides of midnight, so they fall on
        // different days.
        assertFalse(TimeFormatter.isSameDay(at(2024, Calendar.FEBRUARY, 10, 23, 59), at(2024, Calendar.FEBRUARY, 11, 0, 0)));
    }

    @Test
    public void sameMonthNeedsSameYear() {
        assertTrue(TimeFormatter.isSameMonth(at(2024, Calendar.MARCH, 1, 0, 0), at(2024, Calendar.MARCH, 31, 12, 0)));
        // The same month number in different years is not the same month.
        assertFalse(TimeFormatter.isSameMonth(at(2024, Calendar.MARCH, 1, 0, 0), at(2023, Calendar.MARCH, 1, 0, 0)));
    }

    @Test
    public void sameWeekFollowsFirstDayOfWeek() {
        // The 10th here is a Sunday and the 11th a Monday. With Sunday as the first day they share
        // a week; with Monday first, the Sunday closes the previous week.
        Calendar sunday = at(2024, Calendar.MARCH, 10, 8, 0);
        Calendar monday = at(2024, Calendar.MARCH, 11, 8, 0);
        sunday.setFirstDayOfWeek(Calendar.SUNDAY);
        assertTrue(TimeFormatter.isSameWeek(sunday, monday));
        // Only the first argument's first day of week changes, and that alone flips the result.
        sunday.setFirstDayOfWeek(Calendar.MONDAY);
        assertFalse(TimeFormatter.isSameWeek(sunday, monday));
    }

    @Test
    public void daysBetweenCountsCalendarDaysWithSign() {
        // 2024 is a leap year: 28 Feb -> 1 Mar is two days, whatever the hours
        assertEquals(2, TimeFormatter.daysBetween(at(2024, Calendar.MARCH, 1, 0, 5), at(2024, Calendar.FEBRUARY, 28, 23, 0)));
        // The sign follows first minus second: the first date lies 366 days earlier across a leap
        // year, giving -366.
        assertEquals(-366, TimeFormatter.daysBetween(at(2024, Calendar.JANUARY, 1, 0, 0), at(2025, Calendar.JANUARY, 1, 0, 0)));
    }
}
