/*
 * Checks the fortune reminder at 22:00. The default zone is shifted so that "now" is 22:00:00, two
 * minute ticks are broadcast to the application's receiver, and the test checks that
 * YunshiRemindService was started only once with ACTION_FIXED. It then runs the service by hand
 * and checks the notification's text and the screen it opens. The zone is restored before the
 * checks, since the service's own run does not depend on it.
 */
package oms.mmc.app.almanac.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import oms.mmc.app.almanac.ui.SettingActivityTest;
import oms.mmc.app.almanac.ui.date.calendar.YunshiDetailActivity;
import oms.mmc.app.almanac.util.YunshiStore;

/** The fortune card's 22:00 reminder: on the minute tick the receiver asks for it once, the service posts tomorrow's fortune. */
@RunWith(RobolectricTestRunner.class)
public class YunshiRemindServiceTest {

    @Test
    public void at22TheReceiverRemindsOnceOfTomorrowsFortune() {
        Application app = RuntimeEnvironment.getApplication();
        SettingActivityTest.pickSimplified();
        // The contact is given as a JSON string, in the form YunshiStore stores it.
        YunshiStore.setContacts(app, "{\"name\":\"张三\",\"birth\":631152000000}");
        // the receiver reads the clock itself: run it in a zone where it is 22:00:00 now
        long day = 86400000L;
        // The same offset arithmetic as the weather test, for 22:00: (target − ms into the UTC
        // day) is brought into 0..day, and anything over half a day becomes negative.
        long offset = ((22 * 3600000L - System.currentTimeMillis() % day) % day + day) % day;
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "at22"));
        // Empties the queue of the services started at launch, so that only starts caused by the
        // ticks are read below.
        while (shadowOf(app).getNextStartedService() != null) {
            // the application's own services at start
        }
        try {
            // the application's receiver gets the minute ticks
            app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            // Idling the main looper delivers the tick to the receiver before the next one is
            // sent.
            shadowOf(Looper.getMainLooper()).idle();
            // A second tick in the same minute, to show that the receiver does not ask again.
            app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            TimeZone.setDefault(zone);
        }
        List<Intent> reminders = new ArrayList<Intent>();
        // Keeps only YunshiRemindService starts; other services may also have been started by the
        // ticks.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (YunshiRemindService.class.getName().equals(i.getComponent().getClassName())) {
                reminders.add(i);
            }
        }
        assertEquals(1, reminders.size()); // not again within 12 hours
        Intent started = reminders.get(0);
        assertEquals(YunshiRemindService.ACTION_FIXED, started.getAction());

        Robolectric.buildService(YunshiRemindService.class, started).create().get().onHandleIntent(started);
        // The notification is looked up by the id the service posts it under.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1031);
        assertEquals("明天运势已出炉，点击查看", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(YunshiDetailActivity.class.getName(), open.getComponent().getClassName());
        // ext_data is in seconds and points one day (86,400 s) ahead; the 60 s delta allows for
        // time passing during the test.
        assertEquals(System.currentTimeMillis() / 1000 + 86400, open.getLongExtra("ext_data", 0), 60);
    }
}
