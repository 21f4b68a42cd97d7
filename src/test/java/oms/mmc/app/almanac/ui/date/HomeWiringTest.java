/*
 * Checks how HomeActivity wires up the screens inside it. Each test builds a home on a named tab
 * through home, which also idles the main looper so that posted fragment work has run. Tests that
 * need network data start a StandInServer on the stubs/server/data folder and point AlmanacConfig
 * at its base URL. They then poll the main looper while background threads fetch, and stop the
 * server before asserting. Other tests count day-page turns until the rate dialog appears, follow
 * the date from the almanac tab to the month tab, check AppIndex.VIEWING across pause and stop,
 * and read which toolbar menu items are visible on each tab.
 */
package oms.mmc.app.almanac.ui.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.google.android.gms.appindexing.AppIndex;
import com.velviria.common.TimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;

import oms.mmc.almanac.gm.AlcGMBaseApplication;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.module.ad.home.HomeAdHelper;
import oms.mmc.app.almanac.module.ad.splash.SplashADCache;
import oms.mmc.app.almanac.module.ad.splash.SplashADWrapper;
import oms.mmc.app.almanac.service.SplashADService;
import oms.mmc.app.almanac.ui.date.calendar.fragment.CalendarFragment;
import oms.mmc.app.almanac.ui.SplashActivity;
import oms.mmc.app.almanac.ui.user.UserCenterActivity;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.AlmanacConfig;
import standin.StandInServer;
import oms.mmc.app.almanac.ui.note.BianQianAddActivity;

/**
 * What the home screen takes from the screens inside it: the empty note list's "add" (one editor, no
 * second sheet), the day pages' call for the rate prompt after six turns, and the app-indexing helper
 * the build registers; the next ads it fetches from the server, and its menu's user centre.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HomeWiringTest {

    /**
     * The intent names HomeActivity explicitly and carries the tab as action_tab_type. The idle
     * after setup runs the work the tab posts, so callers can look up fragments and views at once.
     */
    private static HomeActivity home(String tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("action_tab_type", tab);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void emptyNoteListOpensTheTabsEditorOnly() {
        HomeActivity activity = home(HomeActivity.TAB_NOTE);
        activity.findViewById(R.id.alc_note_empty_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BianQianAddActivity.class.getName(), next.getComponent().getClassName());
        // A null latest dialog means the click opened no dialog at all, not only none on top of
        // the editor.
        assertNull("no add sheet over the editor", ShadowDialog.getLatestDialog());
    }

    @Test
    public void sixthDayTurnedOnTheAlmanacTabOffersTheRatePrompt() {
        HomeActivity activity = home(HomeActivity.TAB_HUANGLI);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.almanac_controller);
        // the day pages are the upper page, the card list the details below them
        assertNotNull(((android.view.ViewGroup) activity.findViewById(R.id.alc_home_hl_dragscroll_layout)).getChildAt(0)
                .findViewById(R.id.almanac_controller));
        // Six page turns of one page each, without smooth scrolling; each is followed by idle so
        // it is counted before the next. The dialog is expected once the sixth turn is done.
        for (int i = 0; i < 6; i++) {
            pager.setCurrentItem(pager.getCurrentItem() + 1, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog rate = ShadowDialog.getLatestDialog();
        assertNotNull(rate);
        assertTrue(rate.isShowing());
        // alc_pingfen_notips tells the rate prompt apart from any other dialog.
        assertNotNull(rate.findViewById(R.id.alc_pingfen_notips));
    }

    @Test
    public void theDayTurnedOnTheAlmanacTabIsTheMonthTabsDay() {
        HomeActivity activity = home(HomeActivity.TAB_HUANGLI);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.almanac_controller);
        // Forty pages forward is forty days forward, matched by adding 40 to today below. The
        // today menu item shows because the shown day is no longer today.
        pager.setCurrentItem(pager.getCurrentItem() + 40, false);
        shadowOf(Looper.getMainLooper()).idle();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 40);
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.alc_menu_today).isVisible());
        activity.findViewById(R.id.alc_home_tab_calendar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CalendarFragment month = (CalendarFragment) activity.getSupportFragmentManager().findFragmentById(R.id.alc_home_content);
        assertTrue(TimeFormatter.isSameDay(day, month.getCurrentDate()));
        // The month title is built from the same format string with the year and the one-based
        // month, so a 40-day step across a month or year end is checked too.
        assertEquals(activity.getString(R.string.alc_yueli_title, day.get(Calendar.YEAR) + "", (day.get(Calendar.MONTH) + 1) + ""),
                ((TextView) activity.findViewById(R.id.alc_calendar_toobar_date_text)).getText().toString());
    }

    @Test
    public void homeIsIndexedWhileShown() {
        AppIndex.VIEWING.clear();
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        // One viewing entry is present while home is on screen, and pause plus stop removes it.
        assertEquals(1, AppIndex.VIEWING.size());
        c.pause().stop();
        assertTrue(AppIndex.VIEWING.isEmpty());
    }

    @Test
    public void homeFetchesTheNextAdsForTheSplashAndItselfAndOpensTheUserCentre() throws Exception {
        StandInServer server = StandInServer.start(0, new File("stubs/server/data"));
        // Pointing AlmanacConfig at the server's base URL sends the app's requests, both the ad
        // fetches and the news, to this server.
        AlmanacConfig.setBaseUrl(server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity activity = home(HomeActivity.TAB_CALENDAR);
        Intent started = null;
        // Drains every started service and keeps the last SplashADService intent; other services
        // are skipped.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (SplashADService.class.getName().equals(i.getComponent().getClassName())) {
                started = i;
            }
        }
        assertNotNull(started);
        // The service is built and its command run by hand, because Robolectric only records
        // started services and does not run them.
        Robolectric.buildService(SplashADService.class, started).create().startCommand(0, 1);
        SplashADWrapper next = SplashADCache.loadCache(app);
        // The cache is reread every 10 ms for up to 300 rounds, until the fetched ad has both a
        // bean and an image path.
        for (int i = 0; i < 300 && (next.mAdBean == null || next.mAdBean.imagePath == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            next = SplashADCache.loadCache(app);
        }
        server.stop();
        assertEquals("吉日早知道", next.mAdBean.title);
        // A fresh splash shows the fetched ad, so the window the server gives must include now.
        assertEquals(View.VISIBLE, Robolectric.buildActivity(SplashActivity.class).create().get()
                .findViewById(R.id.alc_splash_ad_iv).getVisibility());
        assertEquals("节气养生", HomeAdHelper.loadCachedBean(app).getTitle());

        // The user centre is reached from the toolbar menu on the calendar tab.
        shadowOf(activity).clickMenuItem(R.id.alc_menu_user);
        assertEquals(UserCenterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(application = AlcGMBaseApplication.class)
    public void theLockedNotesTabOffersNeitherAddNorTheNoteList() {
        // Run under AlcGMBaseApplication, the notes tab is locked, and both add and the note list
        // are hidden.
        HomeActivity notes = home(HomeActivity.TAB_NOTE);
        Menu menu = ((Toolbar) notes.findViewById(R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.alc_menu_add).isVisible());
        assertFalse(menu.findItem(R.id.alc_menu_note_list).isVisible());
    }

    @Test
    public void theDayItemsAndTitleAreTheDateTabsAndPickADayAndAddIsNotOnTheFestivalList() {
        HomeActivity notes = home(HomeActivity.TAB_NOTE);
        // no day on the notes tab: its month title is not there to tap
        assertEquals(View.GONE, notes.findViewById(R.id.alc_home_toolbar_calendar_date_layout).getVisibility());

        // a push opening the notes tab's festival list: no add there
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The last argument 3 lands on page index 2 of the notes pager checked below, the festival
        // list.
        ActivityLauncher.openHomeWithNoteTab(from, System.currentTimeMillis(), 3);
        // The intent that openHomeWithNoteTab started is fed to a new HomeActivity, as a push
        // would be.
        HomeActivity festivals = Robolectric.buildActivity(HomeActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewPager) festivals.findViewById(R.id.alc_yueli_notes_viewpager)).getCurrentItem());
        assertFalse(((Toolbar) festivals.findViewById(R.id.toolbar)).getMenu().findItem(R.id.alc_menu_add).isVisible());

        HomeActivity almanac = home(HomeActivity.TAB_HUANGLI);
        Menu menu = ((Toolbar) almanac.findViewById(R.id.toolbar)).getMenu();
        assertFalse("the cards are the month calendar's", menu.findItem(R.id.alc_menu_card_manage).isVisible());

        HomeActivity month = home(HomeActivity.TAB_CALENDAR);
        // The month tab's calendar menu item opens its date picker as a popup window, not a
        // dialog.
        shadowOf(month).clickMenuItem(R.id.alc_menu_calendar);
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(picker);
        assertTrue(picker.isShowing());
    }

    @Test
    public void todayFromAnotherDayBuildsTodaysCardsBesideTheShownList() throws Exception {
        StandInServer server = StandInServer.start(0, new File("stubs/server/data"));
        AlmanacConfig.setBaseUrl(server.baseUrl());
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Month 0 is January. Opening the calendar tab on a day other than today is what lets the
        // today menu item change the shown day.
        ActivityLauncher.openHomeCalendarTab(from, new GregorianCalendar(2027, 0, 1).getTimeInMillis());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // Two seconds of looper time let the other day's cards settle before their count is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ListView cards = (ListView) home.findViewById(R.id.alc_base_listview);
        int otherDay = cards.getAdapter().getCount();
        // today's cards build on a background thread while the list lays out the other day's
        shadowOf(home).clickMenuItem(R.id.alc_menu_today);
        // A fixed 100 rounds, about one real second and two looper seconds, with no early exit;
        // the count is checked only after all rounds.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        server.stop();
        // The same ListView, still attached, must now hold more cards for today than it held for
        // the other day.
        assertTrue(cards.getAdapter().getCount() > otherDay);
    }

    @Test
    public void almanacTabsNewsCardShowsTheServersNewsAndItsMore() throws Exception {
        StandInServer server = StandInServer.start(0, new File("stubs/server/data"));
        AlmanacConfig.setBaseUrl(server.baseUrl());
        HomeActivity home = home(HomeActivity.TAB_HUANGLI);
        RecyclerView details = (RecyclerView) home.findViewById(R.id.alc_home_huangli_recycleview);
        // Scrolling to the last item makes the RecyclerView bind the news card at the bottom;
        // until then, findViewById finds none of its views.
        details.scrollToPosition(details.getAdapter().getItemCount() - 1);
        TextView first = null;
        // Polls until the first news text exists and is non-empty, for up to 300 rounds.
        for (int i = 0; i < 300 && (first == null || first.getText().length() == 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            first = (TextView) details.findViewById(R.id.alc_dc_mingsu_text_0);
        }
        server.stop();
        assertTrue(first.getText().length() > 0);
        // Once the news has arrived, the loading-failure view must be hidden.
        assertEquals(View.GONE, details.findViewById(R.id.alc_item_loading_fali_view).getVisibility());
        TextView more = (TextView) details.findViewById(R.id.alc_home_hl_more_btn);
        assertEquals("更多", more.getText().toString());
        more.performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The more button must open a page whose ext_data URL starts with the server's base URL
        // followed by /web/zixun.
        assertTrue(page.getStringExtra("ext_data").startsWith(server.baseUrl() + "/web/zixun"));
    }
}
