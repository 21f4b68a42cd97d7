package oms.mmc.app.almanac.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import oms.mmc.app.almanac.receiver.YunshiRemindReceiver;
import oms.mmc.app.almanac.ui.date.calendar.YunshiDetailActivity;
import oms.mmc.app.almanac.util.YunshiStore;

/** The fortune card's 22:00 reminder: the receiver asks for it once, the service posts tomorrow's fortune. */
@RunWith(RobolectricTestRunner.class)
public class YunshiRemindServiceTest {

    @Test
    public void at22TheReceiverRemindsOnceOfTomorrowsFortune() {
        Application app = RuntimeEnvironment.getApplication();
        YunshiStore.setContacts(app, "{\"name\":\"张三\",\"birth\":631152000000}");
        // the receiver reads the clock itself: run it in a zone where it is 22:00:00 now
        long day = 86400000L;
        long offset = ((22 * 3600000L - System.currentTimeMillis() % day) % day + day) % day;
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "at22"));
        while (shadowOf(app).getNextStartedService() != null) {
            // the application's own services at start
        }
        try {
            new YunshiRemindReceiver().onReceive(app, new Intent());
            new YunshiRemindReceiver().onReceive(app, new Intent());
        } finally {
            TimeZone.setDefault(zone);
        }
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(YunshiRemindService.ACTION_FIXED, started.getAction());
        assertNull(shadowOf(app).getNextStartedService()); // not again within 12 hours

        Robolectric.buildService(YunshiRemindService.class, started).create().get().onHandleIntent(started);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1031);
        assertEquals("明天运势已出炉，点击查看", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(YunshiDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(System.currentTimeMillis() / 1000 + 86400, open.getLongExtra("ext_data", 0), 60);
    }
}
