/*
 * Checks the alarms the app arms, finding each through the shadow AlarmManager by the receiver its
 * intent targets. The first test resets the JishiDBUtils singleton, saves a schedule that starts
 * an hour later and calls RemindReceiver.remind. It then expects a wake-up alarm for
 * DateRemindReciver at least a minute ahead, and DateRemindService among the started services. The
 * second test calls nothing: the application's own start must already have armed a daily
 * NotifyReceiver alarm in the morning.
 */
package oms.mmc.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import oms.mmc.app.almanac.module.db.jishi.JishiDBUtils;
import oms.mmc.app.almanac.module.remind.RemindCache;
import oms.mmc.app.almanac.receiver.NotifyReceiver;
import oms.mmc.app.almanac.receiver.DateRemindReciver;
import oms.mmc.app.almanac.service.DateRemindService;

/**
 * Scheduling reminders at start arms the once-a-minute reminder alarm and runs a first check (J12), and the
 * morning almanac notice.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindReceiverTest {

    @Test
    public void remindArmsTheReminderAlarmForASavedSchedule() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the database singleton may keep an earlier test's application
        java.lang.reflect.Field instance = JishiDBUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clears the static instance, so getInstance builds a new one on this test's application
        // rather than on one left by an earlier test.
        instance.set(null, null);
        // In seconds, not milliseconds: one hour past now, so the schedule is still ahead when
        // remind runs.
        long start = System.currentTimeMillis() / 1000 + 3600;
        JishiDBUtils.getInstance(app).addSchedule(null, "开会", start, 0);
        assertTrue(RemindCache.loadRemindList(app).isValid());

        long before = System.currentTimeMillis();
        RemindReceiver.remind(app, new Intent());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (ShadowAlarmManager.ScheduledAlarm each : alarms.getScheduledAlarms()) {
            // the app's start arms other alarms too (the widgets' UitHelper, the morning notice)
            Intent sent = shadowOf(each.operation).getSavedIntent();
            // Skips intents without a component. If several alarms target the receiver, the last
            // one found is kept.
            if (sent.getComponent() != null && DateRemindReciver.class.getName().equals(sent.getComponent().getClassName())) {
                alarm = each;
            }
        }
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // With before = T, the alarm must go off at T + 59,000 ms or later: one minute, less a
        // second of slack.
        assertTrue(alarm.getTriggerAtMs() >= before + 60 * 1000 - 1000);
        assertEquals(DateRemindReciver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // the app starts its own services as it starts; the reminder's is among those started
        Intent started = shadowOf(app).getNextStartedService();
        // getNextStartedService removes each intent it returns. This loop therefore discards the
        // app's other services until the reminder's appears, or until the queue runs out and gives
        // null.
        while (started != null && !DateRemindService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);
    }

    @Test
    public void theStartArmsTheMorningAlmanacNotice() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager.ScheduledAlarm morning = null;
        for (ShadowAlarmManager.ScheduledAlarm each : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent sent = shadowOf(each.operation).getSavedIntent();
            if (sent.getComponent() != null && NotifyReceiver.class.getName().equals(sent.getComponent().getClassName())) {
                morning = each;
            }
        }
        assertNotNull(morning);
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.setTimeInMillis(morning.getTriggerAtMs());
        // Calendar.getInstance reads the hour in the default time zone. Any time from 6:00 to 8:59
        // passes.
        assertTrue(at.get(java.util.Calendar.HOUR_OF_DAY) >= 6 && at.get(java.util.Calendar.HOUR_OF_DAY) < 9);
        assertEquals(AlarmManager.INTERVAL_DAY, morning.getIntervalMs());
    }
}
