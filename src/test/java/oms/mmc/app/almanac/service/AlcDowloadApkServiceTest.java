/*
 * Starts AlcDowloadApkService with the app title in "ext_data" and the APK URL in "ext_data_1". It
 * then checks that DownloadManager got one request for that URL whose description is built from
 * the title. The download id is found through the service's "downloadfile" preferences. A
 * broadcast of ACTION_DOWNLOAD_COMPLETE with that id must then start an install intent for the
 * stored file name.
 */
package oms.mmc.app.almanac.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import oms.mmc.app.almanac.ui.SettingActivityTest;

/**
 * J37: a promoted app's APK is fetched by DownloadManager, and when that download completes the
 * installer opens on the file.
 */
@RunWith(RobolectricTestRunner.class)
public class AlcDowloadApkServiceTest {

    @Test
    public void apkIsDownloadedAndTheInstallerOpens() {
        Application app = RuntimeEnvironment.getApplication();
        // The language is picked first because the request description is checked for its
        // simplified Chinese wording.
        SettingActivityTest.pickSimplified();
        Intent start = new Intent(app, AlcDowloadApkService.class);
        start.putExtra("ext_data", "八字排盘");
        start.putExtra("ext_data_1", "http://127.0.0.1:8866/files/bazi.apk");
        Robolectric.buildService(AlcDowloadApkService.class, start).create().startCommand(0, 1);

        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        // The service remembers its download by id.
        SharedPreferences prefs = app.getSharedPreferences("downloadfile", Context.MODE_PRIVATE);
        // The preferences hold, for each download, a key that is the id itself and a key of the id
        // plus "_file" holding the file name; the loop takes the key without the suffix, and id
        // stays -1 if there is none.
        long id = -1;
        for (String key : prefs.getAll().keySet()) {
            if (!key.endsWith("_file")) {
                id = Long.parseLong(key);
            }
        }
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
        assertEquals("http://127.0.0.1:8866/files/bazi.apk", request.getUri().toString());
        assertEquals("正在下载：八字排盘", request.getDescription().toString());

        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        done.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        app.sendBroadcast(done);
        shadowOf(Looper.getMainLooper()).idle();

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The last path segment of the install URI must equal the file name stored under id +
        // "_file".
        String file = install.getData().getLastPathSegment();
        assertEquals(prefs.getString(id + "_file", null), file);
    }
}
