/*
 * Holds the helpers the other calendar tests share, along with tests of the calendar itself.
 * openCalendar resets cached state, saves a card string and starts home through
 * ActivityLauncher.openHomeCalendarTab on a day of February 2024, returning once the
 * CalendarFragment is shown. calendar, shownCards and cardView then read that fragment, the card
 * types in list order, and a freshly built card view. pickDay finds a day's cell in the grid
 * CalendarDay.buildMonth builds and taps its computed position. collectSelectedDays and
 * ganzhiShown walk DayCellLayout cells in the week strip, and AsyncTasks run inline in every test.
 */
package oms.mmc.app.almanac.ui.date.calendar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import com.velviria.common.ChineseConverter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executor;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.home.huangli.HuangLiHomeFragment;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.ui.date.HomeActivity;
import oms.mmc.app.almanac.ui.date.calendar.cards.Card;
import oms.mmc.app.almanac.ui.date.calendar.cards.CardViewManager;
import oms.mmc.app.almanac.ui.date.calendar.fragment.CalendarFragment;
import oms.mmc.app.almanac.ui.date.calendar.layout.DayCellLayout;
import oms.mmc.app.almanac.ui.date.calendar.model.IndexedCard;
import oms.mmc.app.almanac.ui.note.dialog.AddNoteDialog;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.view.monthview.DatePicker;
import oms.mmc.app.almanac.view.monthview.bean.CalendarDay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J5: the month calendar on home's t_h_calendar tab, opened as ActivityLauncher.openHomeCalendarTab opens
 * it: pick a day in the month grid, then the week strip and the day's cards follow, in the order the user
 * saved; the menu's ganzhi toggle; the cards' actions (view huangli, add note, manage cards).
 */
@RunWith(RobolectricTestRunner.class)
public class MonthCalendarTest {

    @Before
    public void runTasksInPlace() {
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    static long day(int dayOfMonth) {
        // clear() also zeroes seconds and milliseconds, so every call for a day gives the same
        // instant: day(10) is 10 February 2024 at 12:00:00.000 local time.
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(2024, Calendar.FEBRUARY, dayOfMonth, 12, 0);
        return day.getTimeInMillis();
    }

    /** Home on the calendar tab on that day of February 2024, with these cards saved. */
    static HomeActivity openCalendar(String savedCards, int dayOfMonth) {
        Context context = RuntimeEnvironment.getApplication();
        // A fresh card cache and day data, as in a new process (both outlive the applications of earlier tests).
        ReflectionHelpers.setStaticField(CardViewManager.class, "instance", null);
        AlmanacDataLoader.reset(context);
        AlmanacPrefs.markCardVersion(context);
        AlmanacPrefs.setString(context, "cards", savedCards);
        // A plain activity acts as the launcher, so the intent it starts can be captured and
        // handed to HomeActivity.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLauncher.openHomeCalendarTab(from, day(dayOfMonth));
        Intent intent = shadowOf(from).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Fails here if the launch did not land home on the calendar tab.
        assertTrue(calendar(home) != null);
        return home;
    }

    static CalendarFragment calendar(HomeActivity home) {
        // The cast throws if another tab's fragment fills the content area.
        return (CalendarFragment) home.getSupportFragmentManager().findFragmentById(R.id.alc_home_content);
    }

    static List<Card.CType> shownCards(HomeActivity home) {
        ListView list = (ListView) home.findViewById(R.id.alc_base_listview);
        List<Card.CType> types = new ArrayList<Card.CType>();
        // Reads the adapter rather than the child views, so cards scrolled off screen are counted
        // too; every item is an IndexedCard.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            types.add(((IndexedCard) list.getAdapter().getItem(i)).type);
        }
        return types;
    }

    /** The view of the shown card of that type, as the calendar's list makes it. */
    static View cardView(HomeActivity home, Card.CType type) {
        ListView list = (ListView) home.findViewById(R.id.alc_base_listview);
        // A type that is not shown gives -1, which is passed to the adapter as is.
        int position = shownCards(home).indexOf(type);
        // A null convertView makes the adapter build a new view, separate from the one on screen,
        // though its clicks reach the same activity.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void pickingADayUpdatesWeekStripAndCards() {
        HomeActivity home = openCalendar("0,2,5,6,", 1);  // 今日, 宜忌, 神煞, 节日

        // The grid of February 2024 as the month view lays it out: 立春 on the 4th, 春节 on the 10th.
        CalendarDay[][] cells = CalendarDay.buildMonth(2024, Calendar.FEBRUARY, AlmanacPrefs.getWeekHead(home), false);
        assertEquals("立春", cell(cells, 4).lunarText);
        // The 10th's lunar text follows the app's script, so it is converted to simplified before
        // comparing.
        assertEquals("春节", ChineseConverter.toSimplified(cell(cells, 10).lunarText));

        pickDay(home, 10);
        assertEquals(10, calendar(home).getCurrentDate().get(Calendar.DAY_OF_MONTH));
        assertEquals(10, home.getSelectedDate().get(Calendar.DAY_OF_MONTH));

        // The week strip marks the 10th, 春节, in the grid's script (the app's language).
        List<String> marked = new ArrayList<String>();
        collectSelectedDays(home.findViewById(R.id.alc_clendar_float_weeklayout), marked);
        // Exactly one strip cell is selected, and its lunar text matches the grid's.
        assertEquals("[10 " + cell(cells, 10).lunarText + "]", marked.toString());

        // The saved cards in their order, the manage card last; the today card shows the 10th (甲辰日).
        assertEquals(Arrays.asList(Card.CType.TODAY, Card.CType.YIJI, Card.CType.SHENSHA, Card.CType.FEAST, Card.CType.MANAGE), shownCards(home));
        TextView ganzhi = (TextView) home.findViewById(R.id.alc_base_listview).findViewById(R.id.alc_card_today_lunar_date);
        assertTrue(ganzhi.getText().toString(), ganzhi.getText().toString().contains("甲辰"));
        // the lunar day of the 10th, 初一, as text (no day images)
        TextView lunarDay = (TextView) home.findViewById(R.id.alc_base_listview).findViewById(R.id.alc_card_today_solar_text);
        assertEquals(View.VISIBLE, lunarDay.getVisibility());
        assertEquals("初一", lunarDay.getText().toString());
    }

    @Test
    public void todayMenuItemTurnsTheMonthTitle() {
        HomeActivity home = openCalendar("0,", 1);
        shadowOf(home).clickMenuItem(R.id.alc_menu_today);
        shadowOf(Looper.getMainLooper()).idle();

        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from zero, so February becomes "2".
        assertEquals(home.getString(R.string.alc_yueli_title, now.get(Calendar.YEAR) + "", (now.get(Calendar.MONTH) + 1) + ""),
                ((TextView) home.findViewById(R.id.alc_calendar_toobar_date_text)).getText().toString());
    }

    @Test
    public void ganzhiMenuItemShowsTheDaysGanzhiInTheWeekStrip() {
        HomeActivity home = openCalendar("0,", 1);
        // No cell shows its ganzhi before the toggle.
        assertEquals(0, ganzhiShown(home.findViewById(R.id.alc_clendar_float_weeklayout)));

        shadowOf(home).clickMenuItem(R.id.alc_menu_ganzhi);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AlmanacPrefs.isShowGanzhi(home));
        // At least seven: a full week strip shows one ganzhi per day.
        assertTrue(ganzhiShown(home.findViewById(R.id.alc_clendar_float_weeklayout)) >= 7);
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
        // Once ganzhi is on, the menu item's title offers to turn it off.
        assertEquals(home.getString(R.string.alc_calendar_menu_ganzhi_close),
                toolbar.getMenu().findItem(R.id.alc_menu_ganzhi).getTitle().toString());
    }

    /** The cards' actions on the day picked: add note (schedule card), manage cards (manage card), view huangli (today card). */
    private final List<String> attached = new ArrayList<String>();

    @Test
    public void cardActionsAddNoteManageCardsAndViewHuangliOnThatDay() {
        HomeActivity home = openCalendar("0,9,", 1);  // 今日, 日程
        pickDay(home, 10);

        cardView(home, Card.CType.RICHENG).findViewById(R.id.alc_card_richeng_add).performClick();
        Dialog note = ShadowDialog.getLatestDialog();
        assertTrue(note.getClass().getName(), note instanceof AddNoteDialog && note.isShowing());
        // Dismissed so later steps are not covered by the note dialog.
        note.dismiss();

        cardView(home, Card.CType.MANAGE).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CardsManageActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(597, started.requestCode);

        // one almanac tab is made (its first-run guide comes 100 ms later, on a fresh install)
        home.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
                attached.add(f.getClass().getSimpleName());
            }
        }, false);
        cardView(home, Card.CType.TODAY).performClick();
        // One second of looper time covers the 100 ms delay before the guide fragment attaches.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("HuangLiHomeFragment", "JazzyFragment"), attached);
        assertEquals(HomeActivity.TAB_HUANGLI, home.getCurrentTab());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.alc_home_content) instanceof HuangLiHomeFragment);
        // The day picked on the calendar carries over to the almanac tab.
        assertEquals(10, home.getSelectedDate().get(Calendar.DAY_OF_MONTH));
    }

    /** The month grid's cell of that day. */
    private static CalendarDay cell(CalendarDay[][] cells, int dayOfMonth) {
        for (CalendarDay[] row : cells) {
            for (CalendarDay cell : row) {
                // Null cells, the blank slots of the grid, are skipped; the method returns null
                // when no cell has that day.
                if (cell != null && cell.day == dayOfMonth) {
                    return cell;
                }
            }
        }
        return null;
    }

    /** Taps that day's cell in the month view (rows of 4/5 of a cell's width). */
    private static void pickDay(HomeActivity home, int dayOfMonth) {
        View month = ((DatePicker) home.findViewById(R.id.alc_calendar_datepicker)).getChildAt(0);
        CalendarDay[][] cells = CalendarDay.buildMonth(2024, Calendar.FEBRUARY, AlmanacPrefs.getWeekHead(home), false);
        // row and col stay -1 if the day is missing; otherwise the last matching cell wins.
        int row = -1, col = -1;
        for (int r = 0; r < cells.length; r++) {
            for (int c = 0; c < 7; c++) {
                if (cells[r][c] != null && cells[r][c].day == dayOfMonth) {
                    row = r;
                    col = c;
                }
            }
        }
        // Integer division: a 700-pixel-wide month gives 100 by 80 pixel cells, so a day at row 1,
        // column 6 is tapped at (650, 120).
        int cellWidth = month.getWidth() / 7;
        int cellHeight = cellWidth * 4 / 5;
        float x = col * cellWidth + cellWidth / 2f;
        float y = row * cellHeight + cellHeight / 2f;
        long t = SystemClock.uptimeMillis();
        month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // DOWN and UP 50 ms apart at the same point make a tap.
        month.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int ganzhiShown(View view) {
        // A day cell counts once, when its ganzhi text is visible and not empty; nothing inside it
        // is walked.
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
            // A cell counts as selected when its background view is, and the walk stops at each
            // cell.
            if (view.findViewById(R.id.alc_calendar_item_background).isSelected()) {
                out.add(((TextView) view.findViewById(R.id.alc_calendar_item_day_text)).getText() + " "
                        + ((TextView) view.findViewById(R.id.alc_calendar_item_day_lunar_text)).getText());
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
}
