/*
 * Checks that intents the app builds reach components the manifest declares, and that a push opens
 * a module from the application context. PackageManager lookups decide delivery here, since an
 * undeclared target resolves to nothing. StandInServer comes from ServerTest.
 */
package oms.mmc.app.almanac;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.velviria.push.core.PushCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;


import oms.mmc.app.almanac.push.InfoPushManager;
import oms.mmc.app.almanac.push.PushHandler;
import oms.mmc.app.almanac.ui.SettingActivity;
import oms.mmc.app.almanac.weather.WeatherDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Where the app's intents go: the screens and receivers they name are declared, so Android delivers
 * them; a push naming a module that opens for a result opens it without an activity to return to.
 */
@RunWith(RobolectricTestRunner.class)
public class IntentTargetsTest extends ServerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void accountEntryAndMessageFetchAlarmReachDeclaredComponents() throws Exception {
        PackageManager pm = app.getPackageManager();
        // setup runs the activity through create, start and resume, so its views exist and clicks
        // work.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_user_info).performClick();
        // The click's intent is recorded rather than launched. resolveActivity returns null when
        // no declared activity matches it.
        Intent account = shadowOf(settings).getNextStartedActivity();
        assertNotNull(pm.resolveActivity(account, 0));

        // Scheduling sets alarms whose PendingIntents wrap the intents they will send.
        InfoPushManager.schedule(InfoPushManager.defaultConfig);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent fetch = null;
        // Keeps the last alarm whose intent explicitly names InfoPushManager.Receiver. If there is
        // none, fetch stays null and the next line throws.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent sent = shadowOf(alarm.operation).getSavedIntent();
            if (sent.getComponent() != null && sent.getComponent().getClassName().equals(InfoPushManager.Receiver.class.getName())) {
                fetch = sent;
            }
        }
        // getReceiverInfo throws NameNotFoundException when the manifest does not declare the
        // receiver.
        assertNotNull(pm.getReceiverInfo(fetch.getComponent(), 0));
    }

    @Test
    public void pushOpensTheWeatherModule() {
        PushCore.getInstance().configure(app, "oms.mmc.app.almanac");
        // Uses the app's own PushHandler, unlike the inline handler in PushCoreTest.
        PushCore.getInstance().setHandler(new PushHandler());
        // Action 110 with content 8 is expected to open WeatherDetailActivity.
        app.sendBroadcast(new Intent(PushCore.ACTION_MESSAGE).putExtra("action", "110").putExtra("actioncontent", "8"));
        shadowOf(Looper.getMainLooper()).idle();
        // Read from the application's started activities, since no activity started it.
        assertEquals(WeatherDetailActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
