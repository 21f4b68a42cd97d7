/*
 * Opens each day-detail page the way home's calendar does and checks the text it shows for
 * 2024-02-10. To open a page, the test taps a card, captures the started intent, checks it names
 * the expected class and builds that activity from it. openFromCard does this with one fixed card
 * string for every page. text reads a page by walking its whole window through collect and joining
 * the text of every TextView with the given id, so an id that repeats across rows reads as one
 * newline-separated string. Setup calls SettingActivityTest.pickSimplified before any page opens,
 * and AsyncTasks run inline.
 */
package oms.mmc.app.almanac.ui.date.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Executor;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.SettingActivityTest;
import oms.mmc.app.almanac.ui.date.HomeActivity;
import oms.mmc.app.almanac.ui.date.calendar.cards.Card;
import oms.mmc.app.almanac.util.ActivityLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J6: the day-detail pages, each opened by its card in home's month calendar on 2024-02-10 (正月初一, 甲辰日,
 * 氐宿, 先胜, 五黄 in the middle palace).
 */
@RunWith(RobolectricTestRunner.class)
public class DayDetailPagesTest {

    @Before
    public void runTasksInPlace() {
        SettingActivityTest.pickSimplified();
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    /** Taps the card in the calendar on the 10th and starts the page it asks for, as Android would. */
    private static <T extends Activity> T openFromCard(Card.CType card, Class<T> type) {
        // cardView finds a card by type among the shown ones, so every card a test opens through
        // here must be in this saved string.
        HomeActivity home = MonthCalendarTest.openCalendar("2,3,4,5,8,11,", 10);
        MonthCalendarTest.cardView(home, card).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The page is built only after the intent is confirmed to name the expected activity, so a
        // card that opens another page fails here.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T page = Robolectric.buildActivity(type, intent).setup().get();
        // Idling lets the page's posted loads fill its views before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /**
     * Gives an empty string when no view has the id; each match ends with a newline, which is why
     * single values are trimmed.
     */
    private static String text(Activity page, int id) {
        StringBuilder out = new StringBuilder();
        collect(page.getWindow().getDecorView(), id, out);
        return out.toString();
    }

    @Test
    public void xingyaoPageShowsTheDaysStars() {
        String text = text(openFromCard(Card.CType.XINGYAO, XingyaoDetailActivity.class), R.id.alc_xingyao_analysis_text);
        assertTrue(text, text.contains("六曜") && text.contains("先胜") && text.contains("物候"));
    }

    @Test
    public void xingxiuPageShowsTheDaysMansion() {
        String text = text(openFromCard(Card.CType.XINGXIU, XingxiuDetailActivity.class), R.id.alc_tabcard_analysis_text);
        assertTrue(text, text.contains("氐"));
    }

    @Test
    public void feixingPageShowsTheDaysStarInTheMiddle() {
        FeixingDetailActivity page = openFromCard(Card.CType.FEIXING, FeixingDetailActivity.class);
        // The cell with this id holds the star in the middle palace; trim drops the newline that
        // text adds.
        assertEquals("五黄", text(page, R.id.alc_card_feixing_item_4_2).trim());
        // Callers without an activity start it in a new task.
        ActivityLauncher.openFeixingDetailNewTask(RuntimeEnvironment.getApplication(), MonthCalendarTest.day(10));
        // With only an application context, the start is recorded on the application's shadow
        // rather than an activity's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void yijiPageHasThePengzuTab() {
        TabCardDetailActivity page = openFromCard(Card.CType.YIJI, TabCardDetailActivity.class);
        TabLayout tabs = (TabLayout) page.findViewById(R.id.alc_detail_tabs);
        assertEquals(3, tabs.getTabCount());
        // Tab index 2 is the third tab, the one the Pengzu text appears under.
        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        String text = text(page, R.id.alc_tabcard_analysis_text);
        assertTrue(text, text.contains("甲不开仓") && text.contains("辰不哭泣"));
    }

    @Test
    public void godsPageListsTheDaysGods() {
        HomeActivity home = MonthCalendarTest.openCalendar("5,", 10);
        View card = MonthCalendarTest.cardView(home, Card.CType.SHENSHA);
        // The first whitespace-separated word of the card's gods line; if that line is blank the
        // word is empty, and the length check below fails instead of contains("") passing.
        String god = ((TextView) card.findViewById(R.id.alc_card_shensha_content_shen)).getText().toString().trim().split("\\s+")[0];
        card.performClick();
        TabCardDetailActivity page = Robolectric.buildActivity(TabCardDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The gods page is the same activity as the yiji page but with two tabs instead of three.
        assertEquals(2, ((TabLayout) page.findViewById(R.id.alc_detail_tabs)).getTabCount());
        String text = text(page, R.id.alc_tabcard_analysis_text);
        assertTrue(god + " / " + text, god.length() > 0 && text.contains(god));
    }

    @Test
    public void shichenPageShowsTheTwelvePeriodsOfTheDay() {
        ShichenDetailActivity page = openFromCard(Card.CType.SHICHEN, ShichenDetailActivity.class);
        // Both the grid and the pager must hold one item for each of the twelve periods.
        assertEquals(12, ((GridView) page.findViewById(R.id.alc_shichen_grid)).getAdapter().getCount());
        assertEquals(12, ((ViewPager) page.findViewById(R.id.alc_shichen_viewpager)).getAdapter().getCount());
    }

    private static void collect(View view, int id, StringBuilder out) {
        // A match is appended in tree order; a view that is not a TextView is skipped even if its
        // id matches.
        if (view.getId() == id && view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        // Depth-first: each group's children are walked in child order, so matches come out top to
        // bottom as laid out in the tree.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), id, out);
            }
        }
    }
}
