/*
 * Checks that each kind of setting changed on SettingActivity reaches the code that reads it:
 * AlmanacPrefs, the locale fields, the day data, DatePicker and the screens the entries open.
 * Pickers are driven through their popup lists; switches are driven by clicks. Leaving the screen
 * with Back applies changes, broadcasting the locale change and restarting the app. pickSimplified
 * is public and static, and other tests use it to set simplified Chinese. The After hook clears
 * UmengUpdateAgent's static fields, which would otherwise carry over between tests.
 */
package oms.mmc.app.almanac.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;
import com.velviria.common.ChineseConverter;
import com.velviria.feast.core.Feast;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.listener.MonthViewListeners;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.ui.feedback.UmengConversationActivity;
import oms.mmc.app.almanac.util.LocaleUtils;
import oms.mmc.app.almanac.view.monthview.DatePicker;
import oms.mmc.app.almanac.view.monthview.bean.CalendarDay;
import oms.mmc.liba_login.AccountActivity;

/**
 * J31: each kind of setting changed on the settings screen reaches what reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @After
    public void noUpdate() {
        // answer and shown are static, so a value set in one test would otherwise be seen by the
        // next.
        UmengUpdateAgent.answer = null;
        UmengUpdateAgent.shown = null;
    }

    /** A user of this build (it starts in 繁體) who picked 简体中文 here: simplified texts and day data. */
    public static void pickSimplified() {
        Application app = RuntimeEnvironment.getApplication();
        // Language 1 is the simplified choice this helper is named for.
        AlmanacPrefs.setLanguage(app, 1);
        app.sendBroadcast(new Intent("oms.mmc.almanac.ACTION_LOCALE_CHANGED"));
        // Idling delivers the locale broadcast to the application's receiver before the day data
        // is reset.
        shadowOf(Looper.getMainLooper()).idle();
        // The day data is cached, so it is reset to be loaded again in the new script.
        AlmanacDataLoader.reset(app);
    }

    private static SettingActivity launch() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** Opens the picker of a row and picks an entry, as a tap on the popup's list does. */
    private static void pick(SettingActivity activity, int rowId, int index) {
        activity.findViewById(rowId).performClick();
        // The picker the click opened is the latest popup window of the application.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.listview);
        // The position and the id are both index; the view may be null for this list.
        list.performItemClick(null, index, index);
    }

    private static String text(SettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void languageAndRegionApplyAfterTheRestart() {
        Application app = RuntimeEnvironment.getApplication();
        SettingActivity activity = launch();
        pick(activity, R.id.setting_language_layout, 2);
        pick(activity, R.id.setting_region_layout, 1);
        // The row shows the chosen language before the restart.
        assertEquals("繁體中文", text(activity, R.id.setting_language_textview));

        // Back finishes the screen, broadcasts the locale change and starts the app again; idling
        // runs the receiver.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        boolean broadcast = false;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // |= so that any one matching broadcast among all that were sent is enough.
            broadcast |= "oms.mmc.almanac.ACTION_LOCALE_CHANGED".equals(intent.getAction());
        }
        assertTrue(broadcast);
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                restart.getComponent());
        // CLEAR_TASK restarts from the launch activity with no old screens left.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // The application took the new language and region on the broadcast.
        assertEquals(Locale.TRADITIONAL_CHINESE, app.getResources().getConfiguration().locale);
        // Language index 2 and region index 1, as picked above.
        assertEquals(2, LocaleUtils.languageMode);
        assertEquals(1, LocaleUtils.regionIndex);
        // A new screen reads the stored choices and shows them in the new locale.
        SettingActivity restarted = launch();
        assertEquals("繁體中文", text(restarted, R.id.setting_language_textview));
        assertEquals("中國香港", text(restarted, R.id.setting_region_textview));
    }

    @Test
    public void switchesReachThePreferencesTheirReadersUse() {
        SettingActivity activity = launch();
        // Each switch here starts on and one click turns it off, as the assertions below show.
        activity.findViewById(R.id.setting_international_checkbox_tv).performClick();
        activity.findViewById(R.id.setting_local_push_checkbox_tv).performClick();
        activity.findViewById(R.id.setting_push_info_enable_tv).performClick();
        activity.findViewById(R.id.setting_local_holiday_window_tv).performClick();
        activity.findViewById(R.id.setting_launch_yueli_checkbox_tv).performClick();

        assertFalse(AlmanacPrefs.isInternationalHuangli(activity));
        assertFalse(AlmanacPrefs.isLocalPush(activity));
        assertFalse(AlmanacPrefs.isPushInfoEnable(activity));
        // The default true means a missing key would also read as on, so false proves the click
        // wrote the key.
        assertFalse(AlmanacPrefs.getBooleanOr(activity, "notify_festival_window", true));
        // The launch-yueli switch sets home mode 1.
        assertEquals(1, AlmanacPrefs.getHomeMode(activity));
    }

    @Test
    public void festivalSwitchesReachTheDayData() {
        // Region 0 is set before launch, so 圣诞节 is not kept as a day off by the region.
        AlmanacPrefs.setRegion(RuntimeEnvironment.getApplication(), 0); // 中国大陆: in 澳门 圣诞节 is a day off
        SettingActivity activity = launch();
        // Turns off the international and the traditional festivals.
        activity.findViewById(R.id.setting_international_checkbox_tv).performClick();
        activity.findViewById(R.id.setting_traditional_checkbox_tv).performClick();
        // Back applies the switches before the day data is read.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        try {
            assertFalse(feasts(activity, 2026, Calendar.DECEMBER, 25).contains("圣诞节"));
            // (春节 2026 stays as the public holiday: that follows the holiday data, not this switch)
            assertFalse(feasts(activity, 2026, Calendar.MARCH, 3).contains("元宵节"));
        } finally {
            AlmanacDataLoader.reset(activity); // the day cache outlives this test
        }
    }

    private static List<String> feasts(SettingActivity activity, int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear() sets the unset fields to their base values, so the date carries no time from the
        // current clock.
        c.clear();
        // month is 0-based; callers pass Calendar constants.
        c.set(year, month, day);
        List<String> names = new ArrayList<String>();
        for (Feast f : AlmanacDataLoader.load(activity, c).festivalList) {
            // Names are turned into simplified script, so the checks hold whichever script the
            // data is in.
            names.add(ChineseConverter.toSimplified(f.name));
        }
        return names;
    }

    @Test
    public void weekStartAndAnimationReachTheirReaders() {
        SettingActivity activity = launch();
        // Entry 1 of the first-day picker is Monday and entry 2 of the animation picker is stored
        // as 2.
        pick(activity, R.id.setting_firstday_layout, 1);
        pick(activity, R.id.setting_animation_layout, 2);
        assertEquals("星期一", text(activity, R.id.setting_firstday_textview));
        assertEquals(2, AlmanacPrefs.getAnimation(activity));

        // 1 March 2026 is a Sunday: with weeks from Monday it is the last cell of the first row.
        DatePicker picker = new DatePicker(activity);
        // Any day of March shows March's grid.
        picker.setDate(2026, Calendar.MARCH, 15);
        // Exactly 700 px wide, with the height left to the view, then laid out at that size.
        picker.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        picker.layout(0, 0, 700, picker.getMeasuredHeight());
        final CalendarDay[] picked = new CalendarDay[1];
        picker.setOnDatePickedListener(new MonthViewListeners.OnMonthSelectListener() {
            @Override
            public void onDaySelected(CalendarDay day) {
                picked[0] = day;
            }
        });
        long t = SystemClock.uptimeMillis();
        // x 650 lies past six sevenths of 700 (600), so it falls in the seventh column, and y 40
        // in the first row.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 650, 40, 0));
        // Up 50 ms later at the same point completes a tap.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 650, 40, 0));
        assertNotNull(picked[0]);
        // Day 1 was picked: with weeks starting on Monday, 1 March sits at the end of the first
        // row.
        assertEquals(1, picked[0].day);
    }

    @Test
    public void entriesOpenTheirScreens() {
        SettingActivity activity = launch();
        activity.findViewById(R.id.setting_help_feedback_text).performClick();
        assertEquals(UmengConversationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.setting_help_about_text).performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The About screen shows the version string 版本 1.0.
        assertEquals("版本 1.0", ((TextView) aboutScreen.findViewById(R.id.alc_about_version)).getText().toString());
        activity.findViewById(R.id.setting_user_info).performClick();
        assertEquals(AccountActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // This build is sold through the market: the version entry opens the market and the
        // in-app update check does not run, even with an update on offer.
        UmengUpdateAgent.answer = new UpdateResponse();
        activity.findViewById(R.id.setting_version_update_text).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertTrue(market.getData().toString().startsWith("market://details?id="));
        // shown staying null means no update prompt was displayed.
        assertNull(UmengUpdateAgent.shown);
    }
    @Test
    public void pickerAndHelpRowsAreShownAndLabelled() {
        SettingActivity activity = launch();
        int[] rows = {R.id.setting_language_layout, R.id.setting_region_layout, R.id.setting_firstday_layout,
                R.id.setting_animation_layout, R.id.setting_help_feedback_text, R.id.setting_help_rate_text,
                R.id.setting_help_about_text, R.id.setting_weixin_tv};
        // The resource entry name is used as the failure message, so a failing row is named.
        for (int id : rows) {
            View row = activity.findViewById(id);
            String name = activity.getResources().getResourceEntryName(id);
            // A zero width or height means the row takes no space on the laid-out screen.
            assertTrue(name, row.getWidth() > 0 && row.getHeight() > 0);
            // A row that is a TextView must have a label.
            assertFalse(name, row instanceof TextView && ((TextView) row).getText().length() == 0);
        }
    }
}
