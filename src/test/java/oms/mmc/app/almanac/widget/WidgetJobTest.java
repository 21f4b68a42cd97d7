/*
 * Places each desktop widget through the shadow AppWidgetManager and reads its RemoteViews back as
 * real views, then compares them with the almanac data loaded for today. Configure screens run as
 * activities with the widget id in their intent. Broadcasts go straight to a new receiver
 * instance, and alarms are fired through the shadow alarm manager. The calendar widget keeps its
 * shown month in a static field, which setUp clears so each test starts at the current month. A
 * WallpaperManager shadow supplies the picture that config screens draw behind their preview.
 */
package oms.mmc.app.almanac.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.velviria.alg.lunar.Lunar;
import com.velviria.util.StringResources;

import java.io.File;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.data.AlmanacTextFormatter;
import oms.mmc.app.almanac.module.lbs.LocationClientManager;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.ui.SplashActivity;
import oms.mmc.app.almanac.util.AlmanacConfig;
import oms.mmc.app.almanac.weather.api.WeatherDataManager;
import oms.mmc.app.almanac.weather.model.NowResponse;
import oms.mmc.app.almanac.widget.config.AlcLunar4x3ConfigActivity;
import oms.mmc.app.almanac.widget.config.AlcWidgetWeatherConfig;
import standin.StandInServer;

/**
 * The desktop widgets as the launcher drives them: placed through AppWidgetManager, their
 * RemoteViews read back from the views the launcher would show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetJobTest.SystemWallpaper.class)
public class WidgetJobTest {

    /**
     * The system wallpaper the config screen shows behind its preview (Robolectric's own wallpaper shadow does
     * not load on SDK 35 here).
     */
    @Implements(WallpaperManager.class)
    public static class SystemWallpaper {
        @Implementation
        protected static WallpaperManager getInstance(Context context) {
            // Every call builds a bare WallpaperManager through its constructor; the context is
            // not used.
            return ReflectionHelpers.callConstructor(WallpaperManager.class);
        }

        @Implementation
        protected Drawable getDrawable() {
            // A plain dark-gray drawable serves as the preview background.
            return new ColorDrawable(Color.DKGRAY);
        }
    }

    private Application app;
    private ShadowAppWidgetManager widgets;
    /**
     * Today's almanac data, loaded in each setUp with the current clock, gives the expected texts.
     */
    private AlmanacData today;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StringResources.init(app);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        today = AlmanacDataLoader.load(app, Calendar.getInstance());
        // Clearing currentMonth undoes a month turned by an earlier test, since the field is
        // static.
        ReflectionHelpers.setStaticField(AlcWidgetCalendar4x4.class, "currentMonth", null);
    }

    private String text(int widgetId, int viewId) {
        // getViewFor returns the view built from the widget's RemoteViews, so this reads what the
        // launcher would display.
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    private String lunarDay() {
        // The lunar month string followed by the lunar day string, the text the lunar widgets are
        // expected to show.
        return Lunar.getLunarMonthString(today.lunarMonth) + today.lunarDayStr;
    }

    @Test
    public void solar1x1ShowsTodayAndItsLunarDay() {
        int id = widgets.createWidget(AlcWidgetSolar1x1.class, R.layout.alc_wdt_solar_1x1);
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)),
                text(id, R.id.alc_wdt_day_text));
        assertEquals(lunarDay(), text(id, R.id.alc_wdt_lunar_text));
    }

    @Test
    public void lunar2x3ShowsTheDayAndItsYi() {
        int id = widgets.createWidget(AlcWidgetLunar2x3.class, R.layout.alc_wdt_lunar_work_2x3);
        assertEquals(String.valueOf(today.solarDay), text(id, R.id.alc_wdt_day_text));
        assertEquals(lunarDay(), text(id, R.id.alc_wdt_lunar_text));
        assertEquals(AlmanacTextFormatter.format(today.yidata.toString()), text(id, R.id.alc_wdt_yi_content_text));
    }

    @Test
    public void lunar4x3ShowsTheDayAndItsJi() {
        int id = widgets.createWidget(AlcWidgetLunar4x3.class, R.layout.alc_wdt_lunar_work_4x3);
        assertEquals(String.valueOf(today.solarDay), text(id, R.id.alc_wdt_day_text));
        // The lunar text continues after the cyclical year, so only its start is compared.
        assertTrue(text(id, R.id.alc_wdt_lunar_text).startsWith(lunarDay() + "\n" + today.cyclicalYearStr));
        assertEquals(AlmanacTextFormatter.format(today.jidata.toString()), text(id, R.id.alc_wdt_ji_content_text));
    }

    @Test
    public void weather4x2ShowsTheDateLunarAndYi() {
        int id = widgets.createWidget(AlcWidgetWeather4x2.class, R.layout.alc_wdt_weth_4x2);
        assertTrue(text(id, R.id.alc_widget_weth_lunar_text).endsWith(today.lunarDayStr));
        // The newline on both sides shows that the solar day sits on a line of its own within the
        // date text.
        assertTrue(text(id, R.id.alc_widget_weth_date_text).contains("\n" + today.solarDay + "\n"));
        assertEquals(AlmanacTextFormatter.format(today.yidata.toString()), text(id, R.id.alc_widget_weth_yi_text));
    }

    @Test
    public void weather4x2ShowsTheWeatherOfTheCityItsConfigLocated() throws Exception {
        // Port 0 lets the server take a free port, which baseUrl then reports; the data directory
        // holds its replies.
        StandInServer server = StandInServer.start(0, new File("stubs/server/data"));
        try {
            AlmanacConfig.setBaseUrl(server.baseUrl());
            // The singletons are cleared so they are rebuilt for this application and the new base
            // URL.
            ReflectionHelpers.setStaticField(WeatherDataManager.class, "sInstance", null);
            ReflectionHelpers.setStaticField(LocationClientManager.class, "instance", null);
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
            LocationClient.setFix(new BDLocation(31.2304, 121.4737, "上海市", "上海市", "289", "南京东路"));
            int id = widgets.createWidget(AlcWidgetWeather4x2.class, R.layout.alc_wdt_weth_4x2);

            // The launcher opens the configure screen, which locates the city; saving updates the widget,
            // which asks the server for the city's weather and shows the reply.
            Intent intent = new Intent(app, AlcWidgetWeatherConfig.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            ActivityController<AlcWidgetWeatherConfig> controller =
                    Robolectric.buildActivity(AlcWidgetWeatherConfig.class, intent).setup();
            AlcWidgetWeatherConfig config = controller.get();
            // -1 waits until the location manager has a location, so saving has a city to use.
            waitFor(id, -1);
            config.findViewById(R.id.alc_weth_save_btn).performClick();
            // The update asks the server off the main thread; waiting on the temperature text
            // covers that round trip.
            waitFor(id, R.id.alc_widget_weth_temp_text);

            // Expected values come from the manager's cache for 上海, the reply the widget itself
            // received.
            NowResponse.NowResult now = WeatherDataManager.getInstance(app).getWeatherNowCache("上海");
            assertEquals("上海\n" + now.now.text, text(id, R.id.alc_widget_weth_city_text));
            assertEquals(now.now.temperature + "°", text(id, R.id.alc_widget_weth_temp_text));
            // A late reply must not lay out this screen while the next test sets up.
            controller.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }

    /** Lets the main looper run until the widget's view has text (-1: until the location is in). */
    private void waitFor(int widgetId, int viewId) throws InterruptedException {
        // The sleep sits in the update clause, so each failed check waits 10 ms before the next
        // pass, for ten seconds in all.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            // A negative viewId switches the condition from widget text to whether a location has
            // come in.
            if (viewId < 0 ? LocationClientManager.getInstance(app).getLocation() != null : text(widgetId, viewId).length() > 0) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void theAppsUpdateInTimesAlarmUpdatesTheWidgets() {
        int id = widgets.createWidget(AlcWidgetWeather4x2.class, R.layout.alc_wdt_weth_4x2);
        TextView lunar = (TextView) widgets.getViewFor(id).findViewById(R.id.alc_widget_weth_lunar_text);
        // Emptying the text means only a fresh update can make it end with the lunar day again.
        lunar.setText("");

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Only alarms whose saved PendingIntent has this action are checked and fired; 60 *
            // 1000 ms is once a minute.
            if ("com.velviria.action.ACTION_UPDATE_IN_TIMES".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                assertEquals(60 * 1000, alarm.interval);
                alarms.fireAlarm(alarm);
            }
        }
        // Idling lets the broadcast sent by the fired alarm run, so the widget is updated before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(lunar.getText().toString().endsWith(today.lunarDayStr));
    }

    @Test
    public void calendar4x4TurnsToTheNextMonth() {
        int id = widgets.createWidget(AlcWidgetCalendar4x4.class, R.layout.alc_wdt_calendar_4x4);
        Calendar month = Calendar.getInstance();
        // The date string takes the year and a one-based month, because Calendar months count from
        // zero.
        assertEquals(app.getString(R.string.alc_widget_calendar_date, month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1),
                text(id, R.id.alc_widget_calendar_date));

        // A new receiver instance works because the shown month lives in a static field, not in
        // the instance.
        new AlcWidgetCalendar4x4().onReceive(app, new Intent("action_click_next"));

        // Calendar.add rolls over the year, so month 12 plus one becomes month 1 of the following
        // year.
        month.add(Calendar.MONTH, 1);
        assertEquals(app.getString(R.string.alc_widget_calendar_date, month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1),
                text(id, R.id.alc_widget_calendar_date));
        // The first day of the next month sits in the first row.
        boolean found = false;
        // The first-row ids are built from names and looked up at runtime, one per column from 1
        // to 7.
        for (int col = 1; col <= 7; col++) {
            int cell = app.getResources().getIdentifier("alc_grid_date_1_" + col, "id", app.getPackageName());
            View item = widgets.getViewFor(id).findViewById(app.getResources()
                    .getIdentifier("alc_widget_calendar_grid_item_1_" + col, "id", app.getPackageName()));
            // A cell counts only when its item is visible and its text is "1", so a hidden item
            // with leftover text does not count.
            found |= item.getVisibility() == View.VISIBLE && "1".equals(text(id, cell));
        }
        assertTrue(found);
    }

    @Test
    public void calendar4x4MarksNoDayOfTheNextMonthAsToday() {
        int id = widgets.createWidget(AlcWidgetCalendar4x4.class, R.layout.alc_wdt_calendar_4x4);
        new AlcWidgetCalendar4x4().onReceive(app, new Intent("action_click_next"));
        // Six rows of seven cover all 42 grid positions, and no today mark may be visible in any
        // of them.
        for (int row = 1; row <= 6; row++) {
            for (int col = 1; col <= 7; col++) {
                View mark = widgets.getViewFor(id).findViewById(app.getResources()
                        .getIdentifier("alc_grid_background_" + row + "_" + col, "id", app.getPackageName()));
                assertEquals(View.INVISIBLE, mark.getVisibility());
            }
        }
    }

    @Test
    public void tappedDayOpensTheAppOnThatDay() {
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.MARCH, 8, 0, 0, 0);
        Intent tap = new Intent("action_click_item");
        // The day travels as millis under ext_data, and the same value must reach the started
        // activity.
        tap.putExtra("ext_data", day.getTimeInMillis());

        new AlcWidgetCalendar4x4().onReceive(app, tap);

        // The receiver is given the application as its context, so the shadow application records
        // the start.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(day.getTimeInMillis(), started.getLongExtra("ext_data", 0));
    }

    @Test
    public void lunar4x3ConfigSavesTheTransparencyAndTheWidgetShowsIt() {
        int id = widgets.createWidget(AlcWidgetLunar4x3.class, R.layout.alc_wdt_lunar_work_4x3);
        Intent intent = new Intent(app, AlcLunar4x3ConfigActivity.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        ActivityController<AlcLunar4x3ConfigActivity> controller =
                Robolectric.buildActivity(AlcLunar4x3ConfigActivity.class, intent).setup();
        AlcLunar4x3ConfigActivity activity = controller.get();

        ((SeekBar) activity.findViewById(R.id.alc_weth_widget_alpha_bar)).setProgress(60);
        // The bar was set to 60 before the save button is clicked, so that value is what gets
        // stored.
        activity.findViewById(R.id.alc_weth_save_btn).performClick();

        // The stored transparency is read back under the key the config screen writes.
        assertEquals(60, AlmanacPrefs.getIntPrefDefault20(app, "alpha_lunar4x3_key"));
        assertTrue(activity.isFinishing());
        ImageView bg = (ImageView) widgets.getViewFor(id).findViewById(R.id.alc_wdt_lunar_content_bg_image);
        // Alpha is the complement of the transparency: (100 - 60) * 255 / 100 = 10200 / 100 = 102,
        // using integer division.
        assertEquals((100 - 60) * 255 / 100, bg.getImageAlpha());
    }
}
