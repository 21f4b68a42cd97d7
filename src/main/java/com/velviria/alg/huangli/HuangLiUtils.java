/*
 * Tests whether two Calendars fall on the same calendar day by comparing year and day of year.
 */
package com.velviria.alg.huangli;

import java.util.Calendar;

public class HuangLiUtils {

    public static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
