/*
 * Checks that the application's start queues WethUpdateService and that the service's alarm
 * follows the auto-update switch in AlmanacPrefs. The service reads the clock itself, so each test
 * moves the default time zone until "now" falls at a chosen hour, and it restores the old zone in
 * finally. firstRunInAZoneAt must run before the service, because it clears the stored weather
 * settings and calls WeatherFormatter.setup in the new zone. updateAlarms then counts the
 * service's scheduled alarms.
 */
package oms.mmc.app.almanac.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.util.WeatherFormatter;

/** The weather's automatic update (J17): the app's start runs it, and it keeps its alarm while the settings' switch is on. */
@RunWith(RobolectricTestRunner.class)
public class WethUpdateServiceTest {

    /**
     * Counts instead of testing presence, so a second alarm for the service would show as 2.
     */
    private static int updateAlarms(Application app) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        int count = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Alarms with no component are skipped before the class name is compared.
            if (intent.getComponent() != null && WethUpdateService.class.getName().equals(intent.getComponent().getClassName())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void theStartRunsItAndTheSettingsSwitchKeepsOrDropsItsAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = null;
        // Drains the whole started-service queue and keeps the last WethUpdateService intent; the
        // other services started at launch are passed over.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (WethUpdateService.class.getName().equals(i.getComponent().getClassName())) {
                started = i;
            }
        }
        assertNotNull(started);
        // the service reads the clock itself: run it in a zone where it is noon now, inside the 7:00-22:00 window
        TimeZone zone = firstRunInAZoneAt(app, 12);
        try {
            AlmanacPrefs.setAutoUpdate(app, true);
            Robolectric.buildService(WethUpdateService.class, started).create().get().onHandleIntent(started);
            assertEquals(1, updateAlarms(app));
            AlmanacPrefs.setAutoUpdate(app, false);
            Robolectric.buildService(WethUpdateService.class, started).create().get().onHandleIntent(started);
            // The same run with the switch off cancels the alarm set by the run before.
            assertEquals(0, updateAlarms(app));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aRunBeforeTheStartTimeSetsItsAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        // a zone where it is 5:00 now, before the 7:00-22:00 window
        TimeZone zone = firstRunInAZoneAt(app, 5);
        try {
            AlmanacPrefs.setAutoUpdate(app, true);
            // A plain explicit intent, not the one the application's start queued.
            Intent run = new Intent(app, WethUpdateService.class);
            Robolectric.buildService(WethUpdateService.class, run).create().get().onHandleIntent(run);
            assertEquals(1, updateAlarms(app));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Moves to a zone where it is the given hour now and returns the zone before. The 7:00-22:00 window
     * is stored at the first run, in that run's zone: it is stored anew, as a first run in this one would.
     */
    private static TimeZone firstRunInAZoneAt(Application app, int hour) {
        long day = 86400000L;
        // Java's % keeps the sign of the dividend, so the second % and the added day bring the
        // result into 0..day. Example for hour 12 at 20:00 UTC: 43,200,000 − 72,000,000 =
        // −28,800,000, which becomes 57,600,000 (16 h).
        long offset = ((hour * 3600000L - System.currentTimeMillis() % day) % day + day) % day;
        TimeZone zone = TimeZone.getDefault();
        // Offsets over 12 h become negative, so 16 h becomes −8 h, a zone within ±12 h where it is
        // 12:00.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "at" + hour));
        // commit writes synchronously, so setup finds no stored window and stores one for the new
        // zone.
        app.getSharedPreferences("alc_weather_settings", Context.MODE_PRIVATE).edit().clear().commit();
        WeatherFormatter.setup(app);
        return zone;
    }
}
