/*
 * Walks the date-selection screens under Robolectric with native graphics: the category grid on
 * ZeRiMainActivity and the pay screen that guards it, then ZeriDateActivity's bounds and birth
 * dates. From there it goes to the result list, huangli, favourites, the search history and the
 * marriage book. Each screen is started with start, which sets the activity up and drains the main
 * looper, and is built from the intent the screen before it started, so a test follows a user's
 * taps. setUp clears the two store singletons and makes AsyncTask work run inline. Expected days
 * are computed with the com.nlf.calendar library's 宜 lists instead of being written out.
 */
package oms.mmc.app.almanac.ui.zeri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.nlf.calendar.Solar;
import com.velviria.almanac.db.zeri.CollectStore;
import com.velviria.almanac.db.zeri.RecordStore;
import com.velviria.almanac.db.zeri.entity.CollectEntity;
import com.velviria.almanac.db.zeri.entity.RecordEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executor;

import oms.mmc.app.almanac.AlmanacApplication;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.ui.date.huangli.HuangliActivity;
import oms.mmc.app.almanac.ui.fragment.BaseListFragment;
import oms.mmc.app.almanac.ui.zeri.bean.ResultData;
import oms.mmc.app.almanac.ui.zeri.bean.ZeriType;
import oms.mmc.app.almanac.ui.zeri.fragment.HunjiaAdditionFragment;
import oms.mmc.app.almanac.ui.zeri.fragment.ZeriCategoryFragment;
import oms.mmc.app.almanac.ui.zeri.fragment.ZeriCollectFragment;
import oms.mmc.app.almanac.ui.zeri.fragment.ZeriDateFragment;
import oms.mmc.app.almanac.ui.zeri.fragment.ZeriRecordFragment;
import oms.mmc.app.almanac.ui.zeri.fragment.ZeriResultFragment;
import oms.mmc.app.almanac.util.LockPrefs;
import oms.mmc.pay.MMCPayActivity;
import oms.mmc.pay.PayIntentParams;
import oms.mmc.app.almanac.ServerTest;

/**
 * Jobs J19 and J20: 择日 from the category grid to the result list, huangli, favourites and the
 * history; the marriage book for a couple and a day.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AlmanacApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZeriJobTest extends ServerTest {
    /**
     * The application context; prefs, stores and broadcasts all go through it.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The stores are singletons holding the database of an earlier test's application.
        reset(RecordStore.class);
        // Both stores are cleared, so each test sees only the records and favourites it makes
        // itself.
        reset(CollectStore.class);
        // The screens' AsyncTasks run their background part at once; results still come through
        // the main looper.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                // Runs the task on the calling thread with no queue, so its background part ends
                // before execute returns.
                command.run();
            }
        });
    }

    @After
    public void tearDown() {
        // Puts AsyncTask's usual executor back for the tests that follow.
        ShadowPausedAsyncTask.reset();
        // the day data is kept statically: the next test makes it in its own language
        AlmanacDataLoader.reset(context);
    }

    private static void reset(Class<?> store) throws Exception {
        Field f = store.getDeclaredField("instance");
        f.setAccessible(true);
        // Sets the class's static field named instance to null by reflection, so the store no
        // longer holds an earlier database.
        f.set(null, null);
    }

    /** What a user has after unlocking the calendar and buying the date selection. */
    private void unlockAndBuy() {
        LockPrefs.disableLock(context);
        // The lock is turned off, and the zeri_access flag marks the purchase. commit writes both
        // before any screen reads them.
        context.getSharedPreferences("zeri_data", Context.MODE_PRIVATE).edit().putBoolean("zeri_access", true).commit();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // setup takes the activity through create to resume. Idling afterwards applies what the
        // screen posted while starting, such as its AsyncTasks' results.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static Object home(android.support.v4.app.FragmentActivity activity) {
        // Each screen here keeps its page in the fragment with id home.
        return activity.getSupportFragmentManager().findFragmentById(R.id.home);
    }

    /** Taps the cell whose type is called name on the category pages made so far (嫁娶, 纳采, ...; 出行, ...). */
    /** Picks the search's first and last day of a year, at an hour, through the date popup of each bound. */
    private static void pickBounds(ZeriDateFragment dates, ZeriDateActivity activity, int year, int firstMonth, int firstDay,
                                   int lastMonth, int lastDay, int hour) {
        // Months are 1-based: passing 3 gives March, as daysWithYi shows. Each bound's text is
        // tapped just before its onDatePicked call, in the order a user would open the popup and
        // pick.
        activity.findViewById(R.id.alc_zeri_date_limit_start_text).performClick();
        dates.onDatePicked(null, 1, year, firstMonth, firstDay, hour, 0, null);
        activity.findViewById(R.id.alc_zeri_date_limit_end_text).performClick();
        dates.onDatePicked(null, 1, year, lastMonth, lastDay, hour, 0, null);
    }

    private static void tapType(ZeRiMainActivity activity, String name) {
        // Searches every category page of the home fragment's child manager. A page whose view is
        // not yet made is skipped.
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.Fragment) home(activity)).getChildFragmentManager().getFragments()) {
            if (f instanceof ZeriCategoryFragment && f.getView() != null) {
                GridView grid = (GridView) f.getView().findViewById(R.id.alc_zeri_category_gridView);
                for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                    if (((ZeriType) grid.getAdapter().getItem(i)).name.equals(name)) {
                        // A fresh cell is made from the adapter and its item view clicked, so the
                        // cell need not be on screen.
                        grid.getAdapter().getView(i, null, grid).findViewById(R.id.alc_zeri_category_item_view).performClick();
                        return;
                    }
                }
            }
        }
        // The error names the type that no page offered.
        throw new AssertionError("no type " + name);
    }

    private static List<?> items(BaseListFragment<?> fragment) {
        // getItems can be null before the first load, which the marriage test's polling loop
        // allows for.
        return fragment.adapter.getItems();
    }

    /** The days of a month whose 宜 the calendar library lists name under. */
    private static List<String> daysWithYi(int year, int month, String name) {
        // Walks the month from day 1 with Solar.next until the month changes. A day is kept when
        // its lunar 宜 list contains name. Entries are year-month-day without zero padding; for
        // example, day 5 of month 3 gives "...-3-5".
        List<String> days = new ArrayList<String>();
        Solar s = Solar.fromYmd(year, month, 1);
        while (s.getMonth() == month) {
            if (s.getLunar().getDayYi().contains(name)) {
                days.add(s.getYear() + "-" + s.getMonth() + "-" + s.getDay());
            }
            s = s.next(1);
        }
        return days;
    }

    private static List<String> listed(ZeriResultFragment fragment) {
        List<String> days = new ArrayList<String>();
        for (Object o : items(fragment)) {
            ResultData.Item item = (ResultData.Item) o;
            // Uses the same unpadded form as daysWithYi, so the two lists compare with equals,
            // order included.
            days.add(item.year + "-" + item.month + "-" + item.day);
        }
        return days;
    }

    /** Taps 出行 on the main screen and returns what it starts. */
    private static Intent tapChuxing(ActivityController<ZeRiMainActivity> main) {
        tapType(main.get(), "出行");
        // The category tap starts either the pay screen or the date screen, depending on whether
        // the purchase has been made.
        return shadowOf(main.get()).getNextStartedActivity();
    }

    /** Pays on the pay screen the intent opens (its first channel) and hands its result back to the main screen. */
    private static void pay(ActivityController<ZeRiMainActivity> main, Intent payIntent) throws InterruptedException {
        MMCPayActivity pay = Robolectric.buildActivity(MMCPayActivity.class, payIntent).setup().get();
        // The button is found on the pay screen, and tapping it pays through the first channel.
        View button = pay.findViewById(R.id.com_velviria_pay_button);
        button.performClick();
        // Waits at most 500 × 10 ms, about 5 s, for the button to be visible again after the tap.
        for (int i = 0; i < 500 && button.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Back finishes the pay screen and fixes its result code and intent.
        pay.onBackPressed();
        main.pause();
        // The result is delivered between pause and resume, as when a started activity returns.
        // The pay intent marks which request it answers.
        shadowOf(main.get()).receiveResult(payIntent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        main.resume();
    }

    @Test
    public void dateSelectionOpensThePayScreenAndOpensOncePaid() throws Exception {
        // The lock is off but the purchase flag is not set, so 出行 leads to the pay screen.
        LockPrefs.disableLock(context);
        ActivityController<ZeRiMainActivity> main = Robolectric.buildActivity(ZeRiMainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        Intent payIntent = tapChuxing(main);
        assertEquals(MMCPayActivity.class.getName(), payIntent.getComponent().getClassName());
        // The pay screen is asked for the zeri_report service.
        assertEquals("zeri_report", ((PayIntentParams) payIntent.getParcelableExtra("com_velviria_pay_intent_params")).serviceId);
        // the stand-ins answer unpaid: still locked
        pay(main, payIntent);
        // After an unpaid result, 出行 still opens the pay screen.
        assertEquals(MMCPayActivity.class.getName(), tapChuxing(main).getComponent().getClassName());
        // The PayTask answer is set only around the second payment and cleared in finally, so no
        // later test inherits it even when pay throws.
        PayTask.setAnswer("9000");
        try {
            pay(main, payIntent);
        } finally {
            PayTask.setAnswer(null);
        }
        // Once paid, 出行 opens the date screen directly.
        assertEquals(ZeriDateActivity.class.getName(), tapChuxing(main).getComponent().getClassName());
    }

    @Test
    public void aRecreatedDateSelectionHoldsOnePage() {
        LockPrefs.disableLock(context);
        // recreate destroys and rebuilds the activity. The restored page must not be joined by a
        // second one in the home container.
        ActivityController<ZeRiMainActivity> main = Robolectric.buildActivity(ZeRiMainActivity.class).setup().recreate();
        int pages = 0;
        for (android.support.v4.app.Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            pages += f.getId() == R.id.home ? 1 : 0;
        }
        assertEquals(1, pages);
    }

    @Test
    public void theToolbarSwitchShowsTheJiCategories() {
        LockPrefs.disableLock(context);
        ZeRiMainActivity main = start(ZeRiMainActivity.class, new Intent(context, ZeRiMainActivity.class));
        android.view.ViewGroup ji = (android.view.ViewGroup) main.findViewById(R.id.alc_zeri_lly_ji);
        // The 忌 switch changes the grid pages to categories whose isYi is false.
        ji.performClick();
        ShadowLooper.idleMainLooper();
        int pages = 0;
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.Fragment) home(main)).getChildFragmentManager().getFragments()) {
            if (f instanceof ZeriCategoryFragment && f.getView() != null) {
                GridView grid = (GridView) f.getView().findViewById(R.id.alc_zeri_category_gridView);
                // Item 0 of each page stands for that page's kind.
                assertEquals(false, ((ZeriType) grid.getAdapter().getItem(0)).isYi);
                pages++;
            }
        }
        // Without this check, a run that finds no page would pass the loop above unchecked.
        assertTrue(pages > 0);
        // The selected switch's first child turns its text white.
        assertEquals(android.graphics.Color.WHITE, ((android.widget.TextView) ji.getChildAt(0)).getCurrentTextColor());
    }

    @Test
    public void searchAMonthOpenCollectDeleteAndClearTheHistory() throws Exception {
        unlockAndBuy();
        ZeRiMainActivity main = start(ZeRiMainActivity.class, new Intent(context, ZeRiMainActivity.class));
        tapType(main, "纳采");
        Intent toDate = shadowOf(main).getNextStartedActivity();
        assertEquals(ZeriDateActivity.class.getName(), toDate.getComponent().getClassName());

        // March 2027 through the date popup of each bound.
        ZeriDateActivity dateActivity = start(ZeriDateActivity.class, toDate);
        ZeriDateFragment dates = (ZeriDateFragment) home(dateActivity);
        // The whole of month 3, with both bounds at hour 0.
        pickBounds(dates, dateActivity, 2027, 3, 1, 3, 31, 0);
        dateActivity.findViewById(R.id.alc_zeri_confirm_btn).performClick();
        Intent toResult = shadowOf(dateActivity).getNextStartedActivity();
        // Confirming starts the result list.
        assertEquals(ZeriResultListActivity.class.getName(), toResult.getComponent().getClassName());

        ZeriResultListActivity resultActivity = start(ZeriResultListActivity.class, toResult);
        ZeriResultFragment result = (ZeriResultFragment) home(resultActivity);
        // The month must have at least one 纳采 day, so the comparison below is never between two
        // empty lists.
        List<String> expected = daysWithYi(2027, 3, "纳采");
        assertTrue(expected.size() > 0);
        // The list must hold the library's days in the same order.
        assertEquals(expected, listed(result));
        // Writes a screenshot for looking at; no assertion reads it.
        save(resultActivity, new File("target/screens/zeri-result-list.png"));

        // A day opens in huangli.
        ListView list = result.getListView();
        int headers = list.getHeaderViewsCount();
        // The list's positions count header views, so position headers is the first day.
        list.performItemClick(null, headers, 0);
        Intent toHuangli = shadowOf(resultActivity).getNextStartedActivity();
        assertEquals(HuangliActivity.class.getName(), toHuangli.getComponent().getClassName());
        String[] first = expected.get(0).split("-");
        Calendar day = Calendar.getInstance();
        // The huangli intent carries the day as epoch milliseconds. Its month and day of month
        // must match the first expected day.
        day.setTimeInMillis(toHuangli.getLongExtra("ext_data", 0));
        assertEquals(Integer.parseInt(first[2]), day.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.MARCH, day.get(Calendar.MONTH));

        // Collected, it is in the favourites; deleted there, it is gone.
        View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
        // The row is made at wrapped position 0, which excludes headers, so its collect button
        // acts on the first day listed.
        row.findViewById(R.id.alc_zeri_result_item_ext_collect_text).performClick();
        ZeriCollectActivity collectActivity = start(ZeriCollectActivity.class, new Intent(context, ZeriCollectActivity.class));
        ZeriCollectFragment favourites = (ZeriCollectFragment) home(collectActivity);
        assertEquals(1, items(favourites).size());
        // The stored favourite keeps the day and the searched type.
        CollectEntity kept = CollectStore.getInstance(context).loadAll().get(0);
        assertEquals(first[2], kept.getDay());
        assertEquals("纳采", kept.getYi());
        // In edit mode, a row's check box marks it. Leaving edit mode removes the marked items
        // from both the store and the list once the main looper has run.
        favourites.setEditMode(true);
        ListView favList = favourites.getListView();
        ((HeaderViewListAdapter) favList.getAdapter()).getWrappedAdapter().getView(0, null, favList)
                .findViewById(R.id.alc_zeri_collect_item_select_cb).performClick();
        favourites.setEditMode(false);
        ShadowLooper.idleMainLooper();
        assertEquals(0, CollectStore.getInstance(context).loadAll().size());
        assertEquals(0, items(favourites).size());

        // The search is in the history until it is cleared.
        ZeriRecordActivity recordActivity = start(ZeriRecordActivity.class, new Intent(context, ZeriRecordActivity.class));
        ZeriRecordFragment history = (ZeriRecordFragment) home(recordActivity);
        // Confirming the search saved one history record.
        assertEquals(1, items(history).size());
        history.onRefresh(); // pulled down, the list is loaded again in place of the old rows
        ShadowLooper.idleMainLooper();
        // A reload replaces the rows instead of adding to them, so the count stays at one.
        assertEquals(1, items(history).size());
        RecordEntity record = (RecordEntity) items(history).get(0);
        // The record keeps the searched type.
        assertEquals("纳采", record.getRtype());
        shadowOf(recordActivity).clickMenuItem(R.id.alc_menu_zeri_record_clean);
        // The clean menu asks in a dialog, and tapping the latest dialog's button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.alc_yueli_exit_waive_btn).performClick();
        ShadowLooper.idleMainLooper();
        // The store is empty after the dialog is confirmed.
        assertEquals(0, RecordStore.getInstance(context).loadAll().size());
        ZeriRecordActivity again = start(ZeriRecordActivity.class, new Intent(context, ZeriRecordActivity.class));
        // A fresh screen reads the emptied store, so no old rows are left.
        assertEquals(0, ((ZeriRecordFragment) home(again)).adapter.getCount());
    }

    @Test
    public void aSearchEndingOnTheThirtiethShowsItsLunarDayInTheHistory() {
        unlockAndBuy();
        // A type built directly with newIntent starts the date screen without passing through the
        // main screen.
        ZeriDateActivity dateActivity = start(ZeriDateActivity.class, ZeriDateActivity.newIntent(context, new ZeriType("纳采", 2, true)));
        ZeriDateFragment dates = (ZeriDateFragment) home(dateActivity);
        // Month 3, days 1 to 7.
        pickBounds(dates, dateActivity, 2027, 3, 1, 3, 7, 0);
        dateActivity.findViewById(R.id.alc_zeri_confirm_btn).performClick();
        ZeriRecordFragment history = (ZeriRecordFragment) home(start(ZeriRecordActivity.class, new Intent(context, ZeriRecordActivity.class)));
        // The first data row comes after the header views among the list's children.
        View row = history.getListView().getChildAt(history.getListView().getHeaderViewsCount());
        assertTrue(((TextView) row.findViewById(R.id.alc_zeri_record_s_time_text)).getText().toString().endsWith("正月廿四"));
        // The end day's text ends with the first lunar month's thirtieth day.
        assertTrue(((TextView) row.findViewById(R.id.alc_zeri_record_e_time_text)).getText().toString().endsWith("正月三十"));
    }

    @Test
    public void theBirthDateBoxShowsAndHidesTheBirthDates() {
        unlockAndBuy();
        // Built with a fourth argument of true; the date screen then has the birth-date box.
        ZeriDateActivity dates = start(ZeriDateActivity.class, ZeriDateActivity.newIntent(context, new ZeriType("嫁娶", 13, true, true)));
        View box = dates.findViewById(R.id.alc_zeri_bazi_enable_chk);
        // Hidden at first. One tap on the box shows both dates, and a second tap hides them again.
        assertFalse(dates.findViewById(R.id.alc_zeri_bazi_part2_date_text).isShown());
        box.performClick();
        assertTrue(dates.findViewById(R.id.alc_zeri_bazi_part1_date_text).isShown());
        assertTrue(dates.findViewById(R.id.alc_zeri_bazi_part2_date_text).isShown());
        box.performClick();
        assertFalse(dates.findViewById(R.id.alc_zeri_bazi_part1_date_text).isShown());
    }

    @Test
    public void marriageDaysOfACoupleComeFromTheServer() throws Exception {
        unlockAndBuy();
        ZeRiMainActivity main = start(ZeRiMainActivity.class, new Intent(context, ZeRiMainActivity.class));
        tapType(main, "嫁娶");
        ZeriDateActivity dateActivity = start(ZeriDateActivity.class, shadowOf(main).getNextStartedActivity());
        ZeriDateFragment dates = (ZeriDateFragment) home(dateActivity);
        // The whole year, with both bounds at hour 12.
        pickBounds(dates, dateActivity, 2028, 1, 1, 12, 31, 12);
        // The box is ticked before the two birth dates are picked, each through its own text and
        // onDatePicked.
        dateActivity.findViewById(R.id.alc_zeri_bazi_enable_chk).performClick();
        dateActivity.findViewById(R.id.alc_zeri_bazi_part1_date_text).performClick();
        dates.onDatePicked(null, 1, 1990, 5, 4, 10, 0, null);
        dateActivity.findViewById(R.id.alc_zeri_bazi_part2_date_text).performClick();
        dates.onDatePicked(null, 1, 1992, 8, 20, 10, 0, null);
        dateActivity.findViewById(R.id.alc_zeri_confirm_btn).performClick();
        ZeriResultListActivity activity = start(ZeriResultListActivity.class, shadowOf(dateActivity).getNextStartedActivity());
        final ZeriResultFragment result = (ZeriResultFragment) home(activity);
        // This search is answered by the server, so the list is polled for up to 10 s until it has
        // items.
        long until = System.currentTimeMillis() + 10000;
        while ((items(result) == null || items(result).isEmpty()) && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // The first page: 嫁娶 days of 2028 but those that clash with 马 (子 days) or 猴 (寅 days).
        List<String> expected = new ArrayList<String>();
        // The first 20 matching days fill the first page.
        for (Solar s = Solar.fromYmd(2028, 1, 1); expected.size() < 20; s = s.next(1)) {
            // A day is kept when 嫁娶 is in its 宜 list and its day branch is neither 子 nor 寅.
            // contains on the two-character string tests both branches at once.
            if (s.getLunar().getDayYi().contains("嫁娶") && !"子寅".contains(s.getLunar().getDayZhi())) {
                expected.add(s.getYear() + "-" + s.getMonth() + "-" + s.getDay());
            }
        }
        assertEquals(expected, listed(result));
        android.view.ViewGroup head = (android.view.ViewGroup) activity.findViewById(R.id.alc_zeri_result_item_head_layout);
        // Each person's header is compared without the hour pillar, as header strips it.
        assertEquals("生肖: 马 命卦: 坎命（东四命） 乾造: 庚午 庚辰 己巳", header(head.getChildAt(0)));
        assertEquals("生肖: 猴 命卦: 兑命（西四命） 坤造: 壬申 戊申 戊辰", header(head.getChildAt(1)));
    }

    /** A person's header card without the hour pillar (which depends on the time zone). */
    private static String header(View card) {
        // The hour pillar is the last space-separated part of the bazi text, and substring up to
        // the last space drops it. If there is no space, lastIndexOf gives -1 and substring
        // throws.
        String bazi = ((TextView) card.findViewById(R.id.alc_zeri_result_head_ganzhi)).getText().toString();
        return ((TextView) card.findViewById(R.id.alc_zeri_result_head_shengxiao)).getText() + " "
                + ((TextView) card.findViewById(R.id.alc_zeri_result_head_minggong)).getText() + " "
                + bazi.substring(0, bazi.lastIndexOf(' '));
    }

    @Test
    public void theLocalSearchFindsTheDaysInTraditional() {
        unlockAndBuy();
        // The language pref is changed, then the locale broadcast is sent and handled on the main
        // looper. The day data is reset so it is rebuilt in the new language.
        AlmanacPrefs.setLanguage(context, 2);
        context.sendBroadcast(new Intent("oms.mmc.almanac.ACTION_LOCALE_CHANGED"));
        ShadowLooper.idleMainLooper();
        AlmanacDataLoader.reset(context);
        Calendar start = Calendar.getInstance();
        start.clear();
        start.set(2027, Calendar.MARCH, 1);
        Calendar end = (Calendar) start.clone();
        end.set(Calendar.DAY_OF_MONTH, 31);
        // 纳采 is item 0 of almanac_yiji_list, 納采 in traditional
        ZeriType type = new ZeriType(context.getResources().getStringArray(R.array.almanac_yiji_list)[0], 0, true, false);
        assertEquals("納采", type.name);
        ZeriResultListActivity activity = start(ZeriResultListActivity.class,
                ZeriResultListActivity.newIntent(context, type, start.getTimeInMillis(), end.getTimeInMillis(), 0, 0));
        // Expected days use the simplified name, so the search must find the same days when given
        // the traditional one.
        assertEquals(daysWithYi(2027, 3, "纳采"), listed((ZeriResultFragment) home(activity)));
    }

    @Test
    public void marriageBookOpensForACoupleAndADay() throws Exception {
        LockPrefs.disableLock(context);
        Calendar male = Calendar.getInstance();
        // clear() zeroes every field, so both births fall at midnight, and only the day below
        // carries an hour.
        male.clear();
        male.set(1990, Calendar.MAY, 4);
        Calendar female = Calendar.getInstance();
        female.clear();
        female.set(1992, Calendar.AUGUST, 20);
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(2027, Calendar.JANUARY, 18, 9, 0);
        HunJiaAdditionalActivity form = start(HunJiaAdditionalActivity.class, HunJiaAdditionalActivity.newIntent(context,
                male.getTimeInMillis(), female.getTimeInMillis(), day.getTimeInMillis()));
        // The form screen's page is HunjiaAdditionFragment.
        assertTrue(home(form) instanceof HunjiaAdditionFragment);
        ((EditText) form.findViewById(R.id.alc_zeri_hunjia_addition_name_male_edit)).setText("张三");
        ((EditText) form.findViewById(R.id.alc_zeri_hunjia_addition_name_female_edit)).setText("李四");
        // Building the book starts HunjiashuActivity with the names and times as extras.
        form.findViewById(R.id.alc_zeri_hunjia_addition_build_text).performClick();

        Intent toBook = shadowOf(form).getNextStartedActivity();
        assertEquals(HunjiashuActivity.class.getName(), toBook.getComponent().getClassName());
        assertEquals("张三", toBook.getStringExtra("ext_data_1"));
        // The birth times are passed on unchanged, in milliseconds.
        assertEquals(male.getTimeInMillis(), toBook.getLongExtra("ext_data_3", 0));
        assertEquals(female.getTimeInMillis(), toBook.getLongExtra("ext_data_4", 0));
        com.velviria.alg.lunar.Lunar lunar = (com.velviria.alg.lunar.Lunar) toBook.getSerializableExtra("ext_data_5");
        // ext_data_5 holds a Lunar of the chosen day, whose solar day must be the 18th.
        assertEquals(18, lunar.getSolarDay());

        HunjiashuActivity book = start(HunjiashuActivity.class, toBook);
        // The book view must actually be shown, not just present.
        assertTrue(book.findViewById(R.id.alc_zeri_huanjiashu_view).isShown());
        save(book, new File("target/screens/zeri-hunjiashu.png"));
    }

    private static void save(Activity activity, File file) throws Exception {
        file.getParentFile().mkdirs();
        View root = activity.getWindow().getDecorView();
        // Lays the decor view out at a fixed 1080 × 1920 so the image does not depend on the
        // test's window. Native graphics mode makes the drawing produce real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        try {
            // The PNG is written at quality 100, and finally closes the stream even when compress
            // throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
