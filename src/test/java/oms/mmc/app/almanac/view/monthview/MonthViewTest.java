package oms.mmc.app.almanac.view.monthview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import oms.mmc.app.almanac.view.monthview.bean.CalendarDay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MonthViewTest {

    /**
     * February 2020 (leap) starts on a Saturday: with Monday-first weeks the 1st is the sixth cell,
     * the 29th the sixth cell of the fifth week; the 1st was a Spring Festival day off, the 8th the
     * Lantern Festival.
     */
    @Test
    public void leapFebruaryCells() {
        CalendarDay[][] grid = MonthView.buildMonth(2020, Calendar.FEBRUARY, Calendar.MONDAY, false);

        assertEquals(5, grid.length);
        assertNull(grid[0][4]);
        assertEquals(1, grid[0][5].day);
        assertEquals(29, grid[4][5].day);
        assertNull(grid[4][6]);
        assertTrue(grid[0][5].holiday);
        assertEquals("元宵节", grid[1][5].lunarText);
    }

    /** Tapping a day marks it selected and hands it, with its 0-based month, to the listener. */
    @Test
    public void selectedDayReachesListener() {
        MonthView view = new MonthView(org.robolectric.RuntimeEnvironment.getApplication());
        view.setDate(2020, Calendar.FEBRUARY, 1);
        final CalendarDay[] picked = {null};
        view.setOnDatePickedListener(new oms.mmc.app.almanac.listener.MonthViewListeners.OnMonthSelectListener() {
            @Override
            public void onDaySelected(CalendarDay day) {
                picked[0] = day;
            }
        });
        view.selectDay(29);
        assertEquals(29, picked[0].day);
        assertEquals(Calendar.FEBRUARY, picked[0].month);
        assertTrue(picked[0].selected);
    }
}
