package oms.mmc.app.almanac.ui.date.calendar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executor;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.ui.date.AlcBaseDateActivity;
import oms.mmc.app.almanac.ui.date.calendar.cards.Card;
import oms.mmc.app.almanac.ui.date.calendar.fragment.CalendarFragment;
import oms.mmc.app.almanac.ui.date.calendar.layout.DayCellLayout;
import oms.mmc.app.almanac.ui.date.calendar.model.IndexedCard;
import oms.mmc.app.almanac.view.monthview.DatePicker;
import oms.mmc.app.almanac.view.monthview.bean.CalendarDay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J5: the month calendar as the home screen holds it (CalendarFragment in the frame, tagged
 * fragment_home_tag, of a date activity): pick a day in the month grid, then the week strip and the
 * day's cards follow, in the order the user saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CalendarTestApp.class)
public class MonthCalendarTest {

    /** The calendar tab as HomeActivity.showTab puts it, on 2024-02-01; results go on to the tab. */
    public static class Host extends AlcBaseDateActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            Calendar day = Calendar.getInstance();
            day.clear();
            day.set(2024, Calendar.FEBRUARY, 1, 12, 0);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.home, CalendarFragment.newInstance(day.getTimeInMillis(), -1), "fragment_home_tag")
                    .commitNow();
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            getSupportFragmentManager().findFragmentByTag("fragment_home_tag").onActivityResult(requestCode, resultCode, data);
        }
    }

    @Before
    public void runTasksInPlace() {
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    static Host openCalendar(String savedCards) {
        Context context = RuntimeEnvironment.getApplication();
        AlmanacPrefs.markCardVersion(context);
        AlmanacPrefs.setString(context, "cards", savedCards);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    static List<Card.CType> shownCards(Host host) {
        ListView list = (ListView) host.findViewById(R.id.alc_base_listview);
        List<Card.CType> types = new ArrayList<Card.CType>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            types.add(((IndexedCard) list.getAdapter().getItem(i)).type);
        }
        return types;
    }

    @Test
    public void pickingADayUpdatesWeekStripAndCards() {
        Host host = openCalendar("0,2,5,6,");  // 今日, 宜忌, 神煞, 节日
        Context context = host;

        // The grid of February 2024 as the month view lays it out: 立春 on the 4th, 春节 on the 10th.
        View month = ((DatePicker) host.findViewById(R.id.alc_calendar_datepicker)).getChildAt(0);
        CalendarDay[][] cells = CalendarDay.buildMonth(2024, Calendar.FEBRUARY, AlmanacPrefs.getWeekHead(context), false);
        int row = -1, col = -1;
        for (int r = 0; r < cells.length; r++) {
            for (int c = 0; c < 7; c++) {
                if (cells[r][c] != null && cells[r][c].day == 4) {
                    assertEquals("立春", cells[r][c].lunarText);
                }
                if (cells[r][c] != null && cells[r][c].day == 10) {
                    assertEquals("春节", cells[r][c].lunarText);
                    row = r;
                    col = c;
                }
            }
        }

        // Tap the 10th.
        int cellWidth = month.getWidth() / 7;
        int cellHeight = cellWidth * 4 / 5;
        float x = col * cellWidth + cellWidth / 2f;
        float y = row * cellHeight + cellHeight / 2f;
        long t = SystemClock.uptimeMillis();
        month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        CalendarFragment fragment = (CalendarFragment) host.getSupportFragmentManager().findFragmentByTag("fragment_home_tag");
        assertEquals(10, fragment.getCurrentDate().get(Calendar.DAY_OF_MONTH));
        assertEquals(10, host.getSelectedDate().get(Calendar.DAY_OF_MONTH));

        // The week strip marks the 10th.
        List<String> marked = new ArrayList<String>();
        collectSelectedDays(host.findViewById(R.id.alc_clendar_float_weeklayout), marked);
        assertTrue(marked.toString(), marked.contains("10"));

        // The saved cards in their order, the manage card last; the today card shows the 10th (甲辰日).
        assertEquals(listOf(Card.CType.TODAY, Card.CType.YIJI, Card.CType.SHENSHA, Card.CType.FEAST, Card.CType.MANAGE), shownCards(host));
        TextView ganzhi = (TextView) host.findViewById(R.id.alc_card_today_lunar_date);
        assertTrue(ganzhi.getText().toString(), ganzhi.getText().toString().contains("甲辰"));
    }

    @Test
    public void ganzhiToggleShowsTheDaysGanzhiInTheWeekStrip() {
        Host host = openCalendar("0,");
        CalendarFragment fragment = (CalendarFragment) host.getSupportFragmentManager().findFragmentByTag("fragment_home_tag");
        assertEquals(0, ganzhiShown(host.findViewById(R.id.alc_clendar_float_weeklayout)));

        fragment.onGanzhiToggled();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AlmanacPrefs.isShowGanzhi(host));
        assertTrue(ganzhiShown(host.findViewById(R.id.alc_clendar_float_weeklayout)) >= 7);
    }

    @Test
    public void manageCardOpensCardManagementForAResult() {
        Host host = openCalendar("0,");
        ListView list = (ListView) host.findViewById(R.id.alc_base_listview);
        list.findViewById(R.id.alc_card_manage_layout).performClick();

        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(CardsManageActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(597, started.requestCode);
    }

    private static int ganzhiShown(View view) {
        if (view instanceof DayCellLayout) {
            View ganzhi = view.findViewById(R.id.alc_calendar_item_gz_text);
            return ganzhi.getVisibility() == View.VISIBLE && ((TextView) ganzhi).getText().length() > 0 ? 1 : 0;
        }
        int count = 0;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                count += ganzhiShown(group.getChildAt(i));
            }
        }
        return count;
    }

    private static void collectSelectedDays(View view, List<String> out) {
        if (view instanceof DayCellLayout) {
            if (view.findViewById(R.id.alc_calendar_item_background).isSelected()) {
                out.add(((TextView) view.findViewById(R.id.alc_calendar_item_day_text)).getText().toString());
            }
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectSelectedDays(group.getChildAt(i), out);
            }
        }
    }

    private static List<Card.CType> listOf(Card.CType... types) {
        List<Card.CType> list = new ArrayList<Card.CType>();
        for (Card.CType type : types) {
            list.add(type);
        }
        return list;
    }
}
