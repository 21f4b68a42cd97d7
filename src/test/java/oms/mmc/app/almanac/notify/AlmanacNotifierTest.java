/*
 * Notices are built through NotifyReceiver and AlmanacNotifier, taken from the shadow
 * NotificationManager by id, and their contentView is inflated into a FrameLayout. Every
 * TextView's text is joined with '|', and the result is compared with AlmanacDataLoader.load for
 * the same day, so what the notice shows must match the almanac data. The App subclass, set
 * through @Config, does the setup the notices need. Two tests swap shared state, the location
 * singleton and the default time zone, and restore the time zone, language mode and loader in
 * finally.
 */
package oms.mmc.app.almanac.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import com.velviria.alg.lunar.Lunar;
import com.velviria.alg.lunar.LunarUtils;
import com.velviria.common.ChineseConverter;
import com.velviria.util.StringResources;

import oms.mmc.app.MMCApplication;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.module.lbs.bd.BdLocationClient;
import oms.mmc.app.almanac.module.lbs.LocationClientManager;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.receiver.NotifyReceiver;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.ui.SplashActivity;
import oms.mmc.app.almanac.ui.date.HomeActivity;
import oms.mmc.app.almanac.ui.date.calendar.YunshiContactsActivity;
import oms.mmc.app.almanac.util.LocaleUtils;

/**
 * The morning almanac notice and the ongoing week notification carry the day's almanac (J14, J15).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AlmanacNotifierTest.App.class)
public class AlmanacNotifierTest {

    /** What AlmanacApplication sets up for the notices: resources and the location client of the city list. */
    public static class App extends MMCApplication {
        @Override
        public void onCreate() {
            // StringResources.init runs before any notice is built, and the location client class
            // is registered under "alc_key_lbs_client" on the stats helper.
            super.onCreate();
            StringResources.init(this);
            getStatsHelper().register("alc_key_lbs_client", BdLocationClient.class);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Every text the notification's layout shows. */
    private String texts(Notification n) {
        StringBuilder sb = new StringBuilder();
        collect(n.contentView.apply(app, new FrameLayout(app)), sb);
        return sb.toString();
    }

    private void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    @Test
    public void dailyNoticeCarriesTodaysAlmanac() {
        NotifyReceiver.showAlmanacNotification(app);

        // This notice is looked up by the layout resource id, which serves as its notification id.
        Notification n = shadowOf(notifications()).getNotification(R.layout.almanac_notify_layout);
        AlmanacData today = AlmanacDataLoader.load(app, Calendar.getInstance());
        String shown = texts(n);
        // The yi and ji lists are held with '#' between items and shown with spaces, so the stored
        // text is converted before the search.
        assertTrue(shown, shown.contains(today.yidata.toString().replace("#", " ")));
        assertTrue(shown, shown.contains(today.jidata.toString().replace("#", " ")));
        // the year's animal (丙午 马), not the day's
        assertTrue(shown, shown.contains(today.cyclicalYearStr + "(" + Lunar.getAnimal(today.cyclicalYear % 12) + ")"));
        // getSavedIntent reads the intent wrapped in contentIntent, so tapping the notice must
        // start SplashActivity.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void morningServiceNoticeWithoutCityCarriesTodaysAlmanac() throws Exception {
        // what DailyService runs; no city saved, so the notice goes out without weather.
        // The location manager is a singleton: one an earlier test's app located would give a city.
        java.lang.reflect.Field instance = LocationClientManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AlmanacNotifier.refreshWeatherNotification(app);

        Notification n = shadowOf(notifications()).getNotification(R.layout.almanac_notify_layout);
        AlmanacData today = AlmanacDataLoader.load(app, Calendar.getInstance());
        String shown = texts(n);
        assertTrue(shown, shown.contains(today.yidata.toString().replace("#", " ")));
        // The label must appear with its colon, and no doubled colon may appear anywhere in the
        // shown text.
        assertTrue(shown, shown.contains("宜：") && !shown.contains("：："));
        // the fortune card is on and no fortune is set yet: the notice opens the contacts screen
        assertEquals(YunshiContactsActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void morningNoticeOfADragonDayShowsTheFirstRunScript() {
        // the first-run language, on the next day of the dragon (as 2027-01-01): 冬月廿四 屬龍沖狗
        LocaleUtils.languageMode = 2;
        // The loader is reset so the almanac data is loaded again under language mode 2.
        AlmanacDataLoader.reset(app);
        TimeZone zone = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        Calendar day = Calendar.getInstance();
        // Steps forward one day at a time until the cyclical day mod 12 is 4, so at most 11 steps;
        // for example, a start index of 10 mod 12 takes 6 steps.
        while (LunarUtils.toLunar(day).getCyclicalDay() % 12 != 4) {
            day.add(Calendar.DATE, 1);
        }
        // The new zone's offset is the real offset plus the distance to the found day, so
        // Calendar.getInstance() reads that day while the real instant stays unchanged; three days
        // ahead adds 259,200,000 ms, and 11 days still fits in an int.
        TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(now) + (int) (day.getTimeInMillis() - now), "dragon"));
        try {
            AlmanacNotifier.refreshWeatherNotification(app);
            String shown = texts(shadowOf(notifications()).getNotification(R.layout.almanac_notify_layout));
            assertTrue(shown, shown.contains("屬龍沖狗"));
            // Converting to simplified and back must give the same string, which holds only if
            // shown already uses traditional script throughout.
            assertEquals(ChineseConverter.toTraditional(ChineseConverter.toSimplified(shown)), shown);
        } finally {
            // The zone, the language mode and the loader's data are all restored here, so later
            // tests load in the default setting even when an assert fails.
            TimeZone.setDefault(zone);
            LocaleUtils.languageMode = 0;
            AlmanacDataLoader.reset(app);
        }
    }

    @Test
    public void ongoingWeekNotificationShowsTodayAndOpensHome() {
        AlmanacPrefs.setBooleanPref(app, "enable_show_local_notify", true);
        AlmanacNotifier.showWeekSticky(app);

        // The week notice must carry FLAG_ONGOING_EVENT, so it stays in the shade as an ongoing
        // notification.
        Notification n = shadowOf(notifications()).getNotification(1021);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        AlmanacData today = AlmanacDataLoader.load(app, Calendar.getInstance());
        // The trailing '|' makes the lunar day string match a whole text view rather than part of
        // a longer one.
        assertTrue(texts(n).contains(today.lunarDayStr + "|"));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void switchedOffNotificationSettingShowsNoWeek() {
        AlmanacPrefs.setBooleanPref(app, "enable_show_local_notify", false);
        AlmanacNotifier.showWeekSticky(app);

        // With the setting off, showWeekSticky must post no notification at all.
        assertEquals(0, shadowOf(notifications()).size());
    }
}
