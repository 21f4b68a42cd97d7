/*
 * Drives AlcDataReporter.report against the server that ServerTest provides. It reads the outcome
 * from the key_upload_alcdata_success preference, which must stay 0 until the upload succeeds and
 * then hold the app's version code. The stored push token is removed first, so the report has to
 * wait until PushUtil.register supplies one.
 */
package oms.mmc.app.almanac.data.alcdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.velviria.push.core.util.PushUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.util.AlmanacConfig;
import oms.mmc.util.AppInfoUtil;
import oms.mmc.app.almanac.ServerTest;

/**
 * J38: the device report waits for the push token, then reaches the server, whose answer marks
 * this version as reported.
 */
@RunWith(RobolectricTestRunner.class)
public class AlcDataReporterTest extends ServerTest {

    /**
     * Polls at most 100 times, 50 ms apart, running the main looper each time, so about five
     * seconds in all; it returns 0 if the flag never gets set.
     */
    private static int reported(Context context) throws InterruptedException {
        for (int i = 0; i < 100 && AlmanacPrefs.getIntPref(context, "key_upload_alcdata_success", 0) == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return AlmanacPrefs.getIntPref(context, "key_upload_alcdata_success", 0);
    }

    @Test
    public void reportWaitsForThePushTokenAndReachesTheServer() throws Exception {
        AlmanacConfig.setBaseUrl(server.baseUrl());
        Context context = RuntimeEnvironment.getApplication();
        // The device's id, as Android gives one to every device.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b8c01d9e3a7b4");
        // The application registers push as it starts; until the push service has given the
        // token (here: none stored yet), there is none.
        context.getSharedPreferences("velviria_push", Context.MODE_PRIVATE).edit().remove("token").commit();
        assertNull(PushUtil.getToken(context));

        // Until the launch registers the push token, the report waits.
        AlcDataReporter.report(context);
        // A real sleep lets background threads work, then the looper runs what they posted; the
        // flag must still read 0.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, AlmanacPrefs.getIntPref(context, "key_upload_alcdata_success", 0));

        PushUtil.register(context);
        // Advances the main looper's clock by five seconds, so delayed work from register and from
        // the waiting report can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(AppInfoUtil.getVersionCode(context), reported(context));
    }
}
