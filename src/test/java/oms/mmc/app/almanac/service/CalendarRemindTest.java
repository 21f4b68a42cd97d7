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

import com.velviria.alg.lunar.LunarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Method;
import java.util.Calendar;

import oms.mmc.app.almanac.settings.AlmanacPrefs;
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
        next.setTimeInMillis(alarms().getNextScheduledAlarm().getTriggerAtMs());
        assertTrue(next.after(springFestival));
        assertEquals(9, next.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void lunarReminderIsArmedForTheNextFirstOrFifteenth() {
        AlmanacPrefs.setBooleanPref(app, "notify_lunar_1_15", true);
        LunarRemindService service = Robolectric.buildService(LunarRemindService.class).create().get();
        service.onHandleIntent(new Intent());

        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms().getNextScheduledAlarm().getTriggerAtMs());
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        int lunarDay = LunarUtils.solarToLunar(at).getLunarDay();
        assertTrue("lunar day " + lunarDay, lunarDay == 1 || lunarDay == 15);
    }

    @Test
    public void switchedOffSettingGivesNoNotice() {
        AlmanacPrefs.setBooleanPref(app, "notify_lunar_1_15", false);
        AlmanacPrefs.setBooleanPref(app, "notify_jeiri_jieqi", false);
        Robolectric.buildService(LunarRemindService.class).create().get().onHandleIntent(new Intent());
        Robolectric.buildService(PublicHolidayRemindService.class).create().get().onHandleIntent(new Intent());

        assertNull(alarms().getNextScheduledAlarm());
        assertEquals(0, shadowOf(notifications()).size());
    }
}
