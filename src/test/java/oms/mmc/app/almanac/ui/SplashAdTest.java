/*
 * Writes an 8 by 8 PNG before each test, saves a splash ad that points at it with a time window
 * set relative to now, and builds SplashActivity. Each test then reads the ad view's visibility or
 * runs the splash clock. The window offsets are in seconds because beginTime and expiresTime are
 * set from now in seconds. The ten-second test moves the main looper 9 seconds and then 2 more, so
 * the hand-off to HomeActivity must fall inside that span even though the ad asks for 30.
 */
package oms.mmc.app.almanac.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.date.HomeActivity;
import oms.mmc.app.almanac.module.ad.splash.SplashADCache;
import oms.mmc.app.almanac.module.ad.splash.SplashADWrapper;

/**
 * The splash screen shows the cached ad only inside the ad's time window, and gives way to home after ten
 * seconds at most (J2); the guide it opens on a first start outside the GM build opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {
    private Context context;
    private File image;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        image = new File(context.getCacheDir(), "ad.png");
        FileOutputStream out = new FileOutputStream(image);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private void saveAd(long beginOffset, long expiresOffset) {
        // Seconds, not milliseconds: with beginOffset -60 and expiresOffset 3600, the window runs
        // from a minute ago to an hour ahead.
        long now = System.currentTimeMillis() / 1000;
        SplashADWrapper wrapper = new SplashADWrapper();
        wrapper.mAdBean.id = 7;
        wrapper.mAdBean.title = "新年";
        wrapper.mAdBean.imagePath = image.getAbsolutePath();
        wrapper.mAdBean.beginTime = now + beginOffset;
        wrapper.mAdBean.expiresTime = now + expiresOffset;
        wrapper.mAdBean.showTime = 30;
        SplashADCache.saveCache(context, wrapper.toJson());
    }

    private int adVisibility() {
        // Visibility is read right after onCreate, so the ad view's visibility must already be
        // decided there.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).create().get();
        return activity.findViewById(R.id.alc_splash_ad_iv).getVisibility();
    }

    @Test
    public void theGuideOpens() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertEquals(1, ((ViewPager) guide.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void adInsideItsWindowIsShown() {
        saveAd(-60, 3600);
        assertEquals(View.VISIBLE, adVisibility());
    }

    @Test
    public void adOutsideItsWindowIsNotShown() {
        // A window that starts an hour from now puts now before beginTime, and the view is
        // expected to be GONE rather than INVISIBLE.
        saveAd(3600, 7200);
        assertEquals(View.GONE, adVisibility());
    }

    @Test
    public void aLongAdGivesWayToHomeAfterTenSeconds() {
        saveAd(-60, 3600);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // At 9 seconds nothing has started yet, although the ad's showTime is 30. At 11 seconds
        // home has started, so the cap lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
