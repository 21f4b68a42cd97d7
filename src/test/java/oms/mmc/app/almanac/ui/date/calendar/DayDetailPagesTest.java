package oms.mmc.app.almanac.ui.date.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.LockPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J6: the day-detail pages the cards open, each for 2024-02-10 (正月初一, 甲辰日, 氐宿, 先胜, 五黄 in the
 * middle palace), started as the cards start them through ActivityLauncher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CalendarTestApp.class)
public class DayDetailPagesTest {

    static long day() {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(2024, Calendar.FEBRUARY, 10, 9, 0);
        return day.getTimeInMillis();
    }

    /** Starts what the launcher asked for, as Android would. */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T page = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    static Activity from() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void xingyaoPageShowsTheDaysStars() {
        Activity from = from();
        ActivityLauncher.openXingyaoDetail(from, day());
        String text = text(started(from, XingyaoDetailActivity.class), R.id.alc_xingyao_analysis_text);
        assertTrue(text, text.contains("六曜") && text.contains("先胜"));
        assertTrue(text, text.contains("物候"));
    }

    @Test
    public void xingxiuPageShowsTheDaysMansion() {
        Activity from = from();
        ActivityLauncher.openXingxiuDetail(from, day());
        String text = text(started(from, XingxiuDetailActivity.class), R.id.alc_tabcard_analysis_text);
        assertTrue(text, text.contains("氐"));
    }

    @Test
    public void feixingPageShowsTheDaysStarInTheMiddle() {
        Activity from = from();
        ActivityLauncher.openFeixingDetailNewTask(from, day());
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        FeixingDetailActivity page = started(from, FeixingDetailActivity.class);
        assertEquals("五黄", text(page, R.id.alc_card_feixing_item_4_2));
    }

    @Test
    public void yijiTabsOpenOnPengzu() {
        Activity from = from();
        // The tab pages are locked until the user unlocks the calendar (CalendarLockTest); here it was.
        LockPrefs.disableLock(from);
        ActivityLauncher.openTabCardDetail(from, true, day(), 2);
        TabCardDetailActivity page = started(from, TabCardDetailActivity.class);
        // The pager keeps the pages next to the one shown; the 彭祖百忌 page is among them.
        StringBuilder all = new StringBuilder();
        collect(page.getWindow().getDecorView(), R.id.alc_tabcard_analysis_text, all);
        String text = all.toString();
        assertTrue(text, text.contains("甲不开仓") && text.contains("辰不哭泣"));
    }

    private static void collect(android.view.View view, int id, StringBuilder out) {
        if (view.getId() == id && view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), id, out);
            }
        }
    }
}
