/*
 * The festival-day and lunar 1st/15th reminders are checked through PublicHolidayRemindService,
 * LunarRemindService and PublicRemindReceiver. Each check reads the shadow NotificationManager for
 * notices 1201 and 1301 and the shadow AlarmManager for the next armed alarm. Fixed days are
 * reached in two ways: by calling the private scheduleNext by reflection, or by moving the default
 * time zone with clockOn so the real instant reads as the wanted local date. The festival list is
 * also checked for regions 1 to 3, and so is the pop-up dialog. Tests that change the zone or
 * LocaleUtils restore them in finally.
 */
package oms.mmc.app.almanac.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.widget.TextView;

import com.velviria.alg.lunar.LunarUtils;
import com.velviria.util.StringResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.receiver.PublicRemindReceiver;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.ui.desktopnotify.DesktopNotifyJieRiJieQiDialog;
import oms.mmc.app.almanac.ui.note.bean.JieriJieqi;
import oms.mmc.app.almanac.util.FestivalHelper;
import oms.mmc.app.almanac.util.LocaleUtils;

/**
 * Festival-day and lunar 1st/15th notices come from the calendar and follow their settings (J13).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // only the alarms and notices of these services, none armed at start
public class CalendarRemindTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void festivalDayGivesItsNotice() throws Exception {
        // Language mode 1 and region 0 give the festival list and the wording that the expected
        // text "2月6日 春节" relies on.
        LocaleUtils.languageMode = 1;
        LocaleUtils.regionIndex = 0; // 大陆; an earlier test's app may have set another region
        PublicHolidayRemindService service = Robolectric.buildService(PublicHolidayRemindService.class).create().get();
        Calendar springFestival = Calendar.getInstance();
        springFestival.clear();
        springFestival.set(2027, Calendar.FEBRUARY, 6, 9, 0, 0);
        // the service runs at "now"; the day is handed to its calendar step directly
        Method scheduleNext = PublicHolidayRemindService.class.getDeclaredMethod("scheduleNext", Calendar.class);
        scheduleNext.setAccessible(true);
        scheduleNext.invoke(service, springFestival);

        Notification n = shadowOf(notifications()).getNotification(1201);
        assertEquals("2月6日 春节", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // and the next notice is armed for a later festival or solar term at 9:00
        Calendar next = Calendar.getInstance();
        // The next alarm must fall after the festival day and at hour 9 in the default zone.
        next.setTimeInMillis(alarms().getNextScheduledAlarm().getTriggerAtMs());
        assertTrue(next.after(springFestival));
        assertEquals(9, next.get(Calendar.HOUR_OF_DAY));
    }

    /**
     * Puts the local clock the service reads (Calendar.getInstance(): now in the default zone) on the
     * nearest solar date whose lunar day is lunarDay, at 09:00:10. The zone's offset is the gap
     * (under 16 days); the instant itself stays the real now.
     */
    private static Calendar clockOn(int lunarDay) {
        long now = System.currentTimeMillis();
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        day.setTimeInMillis(now);
        // A lunar month has 29 or 30 days, so starting 15 days back always meets the wanted lunar
        // day within 30 steps, never more than about 15 days from today.
        day.add(Calendar.DAY_OF_MONTH, -15);
        while (LunarUtils.solarToLunar(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
                day.get(Calendar.DAY_OF_MONTH)).getLunarDay() != lunarDay) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        day.set(Calendar.HOUR_OF_DAY, 9);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 10);
        // The offset is the gap from now to 09:00:10 UTC on the found date, so now read in this
        // zone shows that date and time; 3 days and 2 hours ahead gives 266,400,000 ms, and 16
        // days stays below the int limit.
        TimeZone.setDefault(new SimpleTimeZone((int) (day.getTimeInMillis() - now), "lunar-" + lunarDay));
        return Calendar.getInstance();
    }

    /** A date change reaches LunarRemindService through PublicRemindReceiver, and the service runs. */
    private void dateChanges() {
        // The receiver only starts services; the loop pops every started intent, runs
        // onHandleIntent on this thread for LunarRemindService alone, and drops the rest.
        new PublicRemindReceiver().onReceive(app, new Intent(Intent.ACTION_DATE_CHANGED));
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(LunarRemindService.class.getName())) {
                Robolectric.buildService(LunarRemindService.class, started).create().get().onHandleIntent(started);
            }
        }
    }

    @Test
    public void lunarFirstAndFifteenthGiveTheirNoticeAtNine() {
        AlmanacPrefs.setBooleanPref(app, "notify_lunar_1_15", true);
        TimeZone zone = TimeZone.getDefault();
        try {
            // Each lunar day must post notice 1301 with its own string; cancelAll clears it so the
            // 15th is not confused with the notice left from the 1st.
            for (int lunarDay : new int[] {1, 15}) {
                clockOn(lunarDay);
                dateChanges();
                Notification n = shadowOf(notifications()).getNotification(1301);
                assertEquals(app.getString(lunarDay == 1 ? R.string.alc_lunar_1 : R.string.alc_lunar_15),
                        n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
                notifications().cancelAll();
            }
            // on another day: no notice, the next one is armed for the coming 15th at 9:00
            Calendar today = clockOn(2);
            dateChanges();
            assertNull(shadowOf(notifications()).getNotification(1301));
            Calendar next = Calendar.getInstance();
            next.setTimeInMillis(alarms().getNextScheduledAlarm().getTriggerAtMs());
            assertEquals(9, next.get(Calendar.HOUR_OF_DAY));
            assertEquals(15, LunarUtils.solarToLunar(next).getLunarDay());
            assertTrue(next.after(today));
        } finally {
            // The default zone is put back even when an assert fails, since clockOn changes it for
            // the whole process.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void festivalListOfEachRegionHasItsOwnHolidays() {
        LocaleUtils.languageMode = 1;
        String[] own = {"香港特别行政区成立纪念日", "澳门特别行政区成立纪念日", "和平纪念日"};
        try {
            // Region index i must list the name own[i - 1]; only that one name is checked per
            // region.
            for (int region = 1; region <= 3; region++) { // 香港, 澳门, 台湾 of the settings' region list
                LocaleUtils.regionIndex = region;
                boolean listed = false;
                for (JieriJieqi j : FestivalHelper.getUpcomingFestivals(app)) {
                    // Using |= keeps listed true once any upcoming festival's name matches.
                    listed |= own[region - 1].equals(j.getName());
                }
                assertTrue(own[region - 1], listed);
            }
        } finally {
            // Region 0 is restored so later tests see the default list.
            LocaleUtils.regionIndex = 0;
        }
    }

    @Test
    public void switchedOffSettingGivesNoNotice() {
        AlmanacPrefs.setBooleanPref(app, "notify_lunar_1_15", false);
        AlmanacPrefs.setBooleanPref(app, "notify_jeiri_jieqi", false);
        // Both settings are off, so neither service may post a notice or arm an alarm, even when
        // started with an empty intent.
        Robolectric.buildService(LunarRemindService.class).create().get().onHandleIntent(new Intent());
        Robolectric.buildService(PublicHolidayRemindService.class).create().get().onHandleIntent(new Intent());

        assertNull(alarms().getNextScheduledAlarm());
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void festivalPopUpShowsTheFestival() {
        StringResources.init(app); // as the application does
        JieriJieqi next = FestivalHelper.getUpcomingFestivals(app).get(0);
        // the notification sound it plays
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        // as AlcPublicService starts it on the festival's day
        Intent intent = new Intent(app, DesktopNotifyJieRiJieQiDialog.class).putExtra("ext_data", next);
        // The dialog gets the first upcoming festival in "ext_data" and must show that festival's
        // name in its title view.
        DesktopNotifyJieRiJieQiDialog dialog = Robolectric.buildActivity(DesktopNotifyJieRiJieQiDialog.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(next.getName(), ((TextView) dialog.findViewById(R.id.alc_desktop_jieri_tv)).getText().toString());
    }
}
