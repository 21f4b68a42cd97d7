/*
 * Opens HuangliActivity for a day passed as epoch milliseconds. It then checks the day shown,
 * swiping, the date popup, the toolbar's share and date items, and the dialogs and pages that taps
 * open. launch stores the language and animation preferences and rebuilds the cached day data
 * before the activity is built; tearDown rebuilds that data again because it is kept statically
 * across tests. Some views appear in more than one day layout, so lookups go through visible,
 * which collects only views that are actually shown.
 */
package oms.mmc.app.almanac.ui.date.huangli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nlf.calendar.Solar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.ui.ShareActivity;
import oms.mmc.app.almanac.ui.date.huangli.base.BaseHuangliFragment;
import oms.mmc.app.almanac.ui.date.huangli.base.DayFragment;
import oms.mmc.app.almanac.ui.date.huangli.base.FlipFragment;
import oms.mmc.app.almanac.ui.date.huangli.base.HuangliFragmentFactory;
import oms.mmc.app.almanac.ui.date.huangli.base.JazzyFragment;
import oms.mmc.app.almanac.util.AlmanacConfig;
import oms.mmc.app.almanac.ui.luopan.LuoPanActivity;
import oms.mmc.app.almanac.view.DatePickerView;
import standin.StandInServer;

/**
 * Job J4: the day's almanac screen opened for a date, turned by swipe, moved by the date popup, with
 * its detail dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class HuangliActivityTest {

    /**
     * Local midnight of the given day; month is a zero-based Calendar constant, and clear drops
     * the current time so two calls for the same day compare equal.
     */
    private static long millis(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day);
        return c.getTimeInMillis();
    }

    private HuangliActivity launch(int animation, long date) {
        // the user has picked simplified Chinese in the settings (the GM build starts in traditional)
        return launch(1, animation, date);
    }

    /**
     * The language is stored and announced first, and the looper is idled so receivers react. The
     * day data is then reset so it is rebuilt in that language, and only then is the activity
     * built.
     */
    private HuangliActivity launch(int language, int animation, long date) {
        AlmanacPrefs.setLanguage(RuntimeEnvironment.application, language);
        RuntimeEnvironment.application.sendBroadcast(new Intent("oms.mmc.almanac.ACTION_LOCALE_CHANGED"));
        // Lets receivers of the locale broadcast run before the data is reset.
        ShadowLooper.idleMainLooper();
        // as SettingActivity does on a language change: the day data is made again
        AlmanacDataLoader.reset(RuntimeEnvironment.application);
        AlmanacPrefs.setAnimation(RuntimeEnvironment.application, animation);
        Intent intent = new Intent(RuntimeEnvironment.application, HuangliActivity.class);
        // The date travels as epoch milliseconds under the fragment's key.
        intent.putExtra(BaseHuangliFragment.KEY_EXT_DATA, date);
        HuangliActivity activity = Robolectric.buildActivity(HuangliActivity.class, intent).setup().get();
        // Lets work posted during the first layout finish before the test reads any views.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @After
    public void tearDown() {
        // the day data is kept statically: the next test makes it in its own language
        AlmanacDataLoader.reset(RuntimeEnvironment.application);
    }

    private static BaseHuangliFragment fragmentOf(HuangliActivity activity) {
        // Null if no fragment carries this tag.
        return (BaseHuangliFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_home_tag");
    }

    /** The text of view id in the day view shown (the red or the green one). */
    private static String text(BaseHuangliFragment fragment, int id) {
        List<TextView> found = visible(fragment.getView(), id);
        // Returns null when no shown view has the id.
        return found.isEmpty() ? null : found.get(0).getText().toString();
    }

    private static List<TextView> visible(View root, int id) {
        List<TextView> out = new ArrayList<TextView>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View v, int id, List<TextView> out) {
        // A hidden view hides its whole subtree, so the walk stops there and a layout that is not
        // shown contributes nothing.
        if (!v.isShown()) {
            return;
        }
        // Matches are collected depth-first, so the first one found comes first in tree order.
        if (v.getId() == id && v instanceof TextView) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), id, out);
            }
        }
    }

    @Test
    public void showsTheDayGivenByTheIntent() {
        HuangliActivity activity = launch(2, millis(2024, Calendar.FEBRUARY, 10));
        BaseHuangliFragment fragment = fragmentOf(activity);
        // Expected values come from the lunar library for the same day, so the test follows the
        // library instead of fixed strings.
        com.nlf.calendar.Lunar l = Solar.fromYmd(2024, 2, 10).getLunar();

        assertEquals("2024年02月", ((TextView) activity.findViewById(R.id.alc_calendar_toobar_date_text)).getText().toString());
        assertEquals("10", text(fragment, R.id.alc_home_hl_top_day_text));
        assertEquals("星期六", text(fragment, R.id.alc_home_hl_top_week_text));
        assertEquals("农历正月初一", text(fragment, R.id.alc_home_hl_top_date_text));
        assertEquals(l.getYearInGanZhi(), text(fragment, R.id.alc_home_hl_todaybazi_ganzhi_year));
        assertEquals(l.getMonthInGanZhi(), text(fragment, R.id.alc_home_hl_todaybazi_ganzhi_month));
        assertEquals(l.getDayInGanZhi(), text(fragment, R.id.alc_home_hl_todaybazi_ganzhi_day));
        assertEquals(join(l.getDayYi()), text(fragment, R.id.alc_home_hl_yi_tv));
        assertEquals(join(l.getDayJi()), text(fragment, R.id.alc_home_hl_ji_tv));
        // The day's animal, the 日冲 joiner, then the clashing animal.
        assertEquals(l.getDayShengXiao() + "日冲" + l.getDayChongShengXiao(), text(fragment, R.id.alc_home_hl_shengxiao_chong_tv));
    }

    private static String join(List<String> items) {
        StringBuilder sb = new StringBuilder();
        for (String s : items) {
            // Items are joined by single spaces, with no leading space.
            sb.append(sb.length() == 0 ? "" : " ").append(s);
        }
        return sb.toString();
    }

    @Test
    public void swipingMovesOneDay() {
        HuangliActivity activity = launch(0, millis(2024, Calendar.FEBRUARY, 10));
        BaseHuangliFragment fragment = fragmentOf(activity);
        ViewPager pager = (ViewPager) fragment.getView().findViewById(R.id.almanac_controller);
        // Without smooth scrolling the page change is applied at once; one page to the right is
        // the following day.
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        ShadowLooper.idleMainLooper();

        assertEquals(millis(2024, Calendar.FEBRUARY, 11), fragment.getSelectedDate().getTimeInMillis());
        assertEquals("星期日", ((TextView) activity.findViewById(R.id.alc_calendar_toobar_week_text)).getText().toString());
    }

    @Test
    public void datePopupJumpsToTheChosenDay() {
        HuangliActivity activity = launch(2, millis(2024, Calendar.FEBRUARY, 10));
        BaseHuangliFragment fragment = fragmentOf(activity);
        // Opens the date popup starting at the current date; the shadow application then hands
        // back the latest popup.
        fragment.onDateChanging(fragment.getCurrentDate());
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.application).getLatestPopupWindow();
        View content = popup.getContentView();
        ((DatePickerView) content.findViewById(R.id.alc_datepicker_view)).setDateTime(2025, 10, 1, 0, 0);
        content.findViewById(R.id.alc_datepicker_confirm).performClick();
        ShadowLooper.idleMainLooper();

        Calendar shown = fragment.getSelectedDate();
        assertEquals(2025, shown.get(Calendar.YEAR));
        assertEquals(Calendar.OCTOBER, shown.get(Calendar.MONTH));
        assertEquals(1, shown.get(Calendar.DAY_OF_MONTH));
        assertEquals("1", text(fragment, R.id.alc_home_hl_top_day_text));
    }

    @Test
    public void aLunarLeapMonthTurnsIntoTheSameMonthOfAYearWithoutIt() {
        HuangliActivity activity = launch(2, millis(2024, Calendar.FEBRUARY, 10));
        BaseHuangliFragment fragment = fragmentOf(activity);
        fragment.onDateChanging(fragment.getCurrentDate());
        View content = Shadows.shadowOf(RuntimeEnvironment.application).getLatestPopupWindow().getContentView();
        // Switches the picker to lunar dates before they are set.
        content.findViewById(R.id.alc_datepicker_datetype_lunar).performClick();
        DatePickerView picker = (DatePickerView) content.findViewById(R.id.alc_datepicker_view);
        // the leap 2nd month of 2023, then the year wheel turned to 2024
        picker.setDateTime(2023, 14, 5, 0, 0);
        // The year wheel's items start at 1901, so the index is the year minus 1901: 2024 gives
        // 123.
        picker.getYearWheelView().setCurrentItem(2024 - 1901);
        content.findViewById(R.id.alc_datepicker_confirm).performClick();
        ShadowLooper.idleMainLooper();

        Calendar shown = fragment.getSelectedDate();
        // The new year has no such leap month, so the ordinary month of the same number is used,
        // and the result is its solar day.
        assertEquals(Calendar.MARCH, shown.get(Calendar.MONTH));
        assertEquals(14, shown.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void theToolbarsShareItemStartsTheShare() throws Exception {
        HuangliActivity activity = launch(2, millis(2024, Calendar.FEBRUARY, 10));
        Toolbar bar = (Toolbar) activity.findViewById(R.id.toolbar);
        activity.onOptionsItemSelected(bar.getMenu().findItem(R.id.alc_menu_add));
        // Advances the main looper's clock by 200 ms, running tasks posted with delays up to that.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // the day's picture is made off the main thread, then handed to ShareActivity
        Intent share = null;
        // Polls for up to 100 × 50 ms, or five seconds. If nothing starts, share stays null and
        // the assertion line throws.
        for (int i = 0; i < 100 && share == null; i++) {
            Thread.sleep(50);
            share = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
    }

    @Test
    public void theToolbarsDateOpensTheDatePicker() {
        HuangliActivity activity = launch(2, millis(2024, Calendar.FEBRUARY, 10));
        activity.findViewById(R.id.alc_calendar_toobar_date_text).performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.application).getLatestPopupWindow();
        // A click on the toolbar date alone shows the picker popup.
        assertTrue(popup.isShowing());
        assertNotNull(popup.getContentView().findViewById(R.id.alc_datepicker_view));
    }

    @Test
    public void tappingYiOpensTheDetailDialog() {
        HuangliActivity activity = launch(2, millis(2024, Calendar.FEBRUARY, 10));
        BaseHuangliFragment fragment = fragmentOf(activity);
        // Only the shown copy is clicked, so the dialog belongs to the visible day.
        visible(fragment.getView(), R.id.alc_home_hl_yi_tv).get(0).performClick();
        ShadowLooper.idleMainLooper();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        TextView title = (TextView) dialog.findViewById(R.id.dialog_title_text);
        // The dialog title is compared with the resource string, so the check holds in any
        // language.
        assertEquals(activity.getString(R.string.almanac_huangli_yi_title), title.getText().toString());
    }

    @Test
    public void tappedSolarTermOpensItsPageOnTheServer() throws Exception {
        // Port 0 lets the system pick a free port, and files are served from the given directory;
        // finally stops the server even when an assert fails.
        StandInServer server = StandInServer.start(0, new File("stubs/server/data"));
        try {
            AlmanacConfig.setBaseUrl(server.baseUrl());
            HuangliActivity activity = launch(2, millis(2026, Calendar.DECEMBER, 22)); // 冬至
            // A click on the day's solar-term label starts a page whose URL is in ext_data.
            visible(fragmentOf(activity).getView(), R.id.alc_home_hl_top_fes_jieqi_text).get(0).performClick();
            String url = Shadows.shadowOf(activity).getNextStartedActivity().getStringExtra("ext_data");
            assertTrue(url, url.startsWith(server.baseUrl() + "/h5/jieqi/dongzhi.html"));
            // The built URL must also resolve on the server, not only carry the right prefix.
            assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        } finally {
            server.stop();
        }
    }

    /** A finger on the view: the tap goes to the nearest view that takes it. */
    private static void tap(View view) {
        // Climbs the parents until one has a click listener, as a real touch would reach the
        // clickable row; the text view itself may take no clicks.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    @Test
    public void tappingTheLuckyDirectionsOpensTheCompass() {
        HuangliActivity activity = launch(2, millis(2024, Calendar.FEBRUARY, 10));
        tap(visible(fragmentOf(activity).getView(), R.id.alc_home_hl_luopan_jishen_xi_tv).get(0));
        assertEquals(LuoPanActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingTheChongshaRowOpensItsDialog() {
        HuangliActivity activity = launch(2, millis(2024, Calendar.FEBRUARY, 10));
        tap(visible(fragmentOf(activity).getView(), R.id.alc_home_hl_shengxiao_chong_tv).get(0));
        ShadowLooper.idleMainLooper();
        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title_text);
        assertEquals(activity.getString(R.string.almanac_huangli_zhengchong), title.getText().toString());
    }

    @Test
    public void theYiDialogExplainsTheDaysItemsInTraditional() {
        // Language 2 makes the dialog show item names in traditional characters, as the expected
        // strings below show.
        HuangliActivity activity = launch(2, 2, millis(2024, Calendar.FEBRUARY, 10));
        visible(fragmentOf(activity).getView(), R.id.alc_home_hl_yi_tv).get(0).performClick();
        ShadowLooper.idleMainLooper();

        String text = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_analysis_text)).getText().toString();
        // The analysis texts are read from the resources, so only the pairing of name and text is
        // checked, not their wording.
        String[] analysis = activity.getResources().getStringArray(R.array.almanac_yiji_analysis);
        // 开光 and 会亲友 are items 2 and 36 of almanac_yiji_list
        assertTrue(text, text.contains("開光\n" + analysis[2]));
        // Each item appears as its name, a newline, then its analysis.
        assertTrue(text, text.contains("會親友\n" + analysis[36]));
    }

    @Test
    public void eachAnimationSettingGivesItsFragment() {
        long day = millis(2024, Calendar.FEBRUARY, 10);
        HuangliFragmentFactory factory = HuangliFragmentFactory.getInstance();
        // Animation settings 0, 1 and 2 map to three fragment classes.
        assertEquals(JazzyFragment.class, factory.createFragment(day, 0).getClass());
        assertEquals(FlipFragment.class, factory.createFragment(day, 1).getClass());
        assertEquals(DayFragment.class, factory.createFragment(day, 2).getClass());
        // Launching with animation 1 gives the same class the factory returns for 1.
        assertEquals(FlipFragment.class, fragmentOf(launch(1, day)).getClass());
    }
}
