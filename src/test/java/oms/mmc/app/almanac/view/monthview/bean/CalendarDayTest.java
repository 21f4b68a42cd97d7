/*
 * Builds one month grid for one region and checks where days fall, which cells stay empty, and the
 * holiday flag and lunar text the cells carry.
 */
package oms.mmc.app.almanac.view.monthview.bean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import com.velviria.common.ChineseConverter;

import oms.mmc.app.almanac.util.LocaleUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CalendarDayTest {

    /**
     * The month view's cells for February 2020 (leap), weeks from Monday: the 1st (a Saturday) is
     * the sixth cell, the 29th the sixth cell of the fifth week; the 1st was a Spring Festival day
     * off, the 8th the Lantern Festival.
     */
    @Test
    public void leapFebruaryCells() {
        // regionIndex is static, so it stays set for later tests in the same process.
        LocaleUtils.regionIndex = 0; // 中国大陆
        CalendarDay[][] grid = CalendarDay.buildMonth(2020, Calendar.FEBRUARY, Calendar.MONDAY, false);

        assertEquals(5, grid.length);
        assertNull(grid[0][4]);
        // With Monday first, columns run Monday to Sunday, so a Saturday 1st sits in column 5 and
        // column 4 before it stays null.
        assertEquals(1, grid[0][5].day);
        // Days 1 and 2 fill week 0 and each later week adds seven, so week 4 starts at 24 in
        // column 0 and holds 29 in column 5.
        assertEquals(29, grid[4][5].day);
        assertNull(grid[4][6]);
        assertTrue(grid[0][5].holiday);
        assertEquals("元宵节", ChineseConverter.toSimplified(grid[1][5].lunarText)); // in the app's script
    }
}
