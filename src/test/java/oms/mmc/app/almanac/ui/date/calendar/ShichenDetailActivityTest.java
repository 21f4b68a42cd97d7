package oms.mmc.app.almanac.ui.date.calendar;

import android.app.Activity;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.util.ActivityLauncher;

import static org.junit.Assert.assertEquals;

/**
 * J6: the 时辰 page the 时辰 card opens, for 2024-02-10: the twelve periods of that day, one page each.
 */
@RunWith(RobolectricTestRunner.class)
public class ShichenDetailActivityTest {

    @Test
    public void showsTheTwelvePeriodsOfTheDay() {
        Activity from = DayDetailPagesTest.from();
        ActivityLauncher.openShichenDetail(from, DayDetailPagesTest.day());
        ShichenDetailActivity page = DayDetailPagesTest.started(from, ShichenDetailActivity.class);
        GridView grid = (GridView) page.findViewById(R.id.alc_shichen_grid);
        assertEquals(12, grid.getAdapter().getCount());
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) page.findViewById(R.id.alc_shichen_viewpager);
        assertEquals(12, pager.getAdapter().getCount());
    }
}
