/*
 * Checks the share screen in two ways. The first test writes a 60 by 80 JPEG to the cache and
 * passes its path, a text and a day in milliseconds to ShareActivity as intent extras. It then
 * reads the bitmap the image view shows, and the single entry ShareSDK.SHARED holds after the menu
 * share and the chooser's first item. The second test builds HuangliActivity, asks its home-tag
 * fragment to share, and polls until the share screen is launched with a non-empty picture file.
 * ShareSDK.reset runs first so that the expected count of one belongs to this test alone.
 */
package oms.mmc.app.almanac.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.ui.date.huangli.HuangliActivity;
import oms.mmc.app.almanac.ui.date.huangli.base.BaseHuangliFragment;

/**
 * J28: the day's almanac image on the share screen, and a share of it with its text; the day screen's share
 * reaches it with real bitmaps (NATIVE graphics, as the start run).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void sharesTheDaysImageAndText() throws Exception {
        ShareSDK.reset();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "daily_share.jpg");
        Bitmap day = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        // JPEG keeps the pixel size, so the checks below can compare 60 and 80 even though quality
        // 50 changes the pixels.
        day.compress(Bitmap.CompressFormat.JPEG, 50, out);
        out.close();
        Calendar date = Calendar.getInstance();
        // Only year, month and day are set and the time of day stays at now; the URL check
        // compares just the formatted day, so the hour does not matter.
        date.set(2026, Calendar.DECEMBER, 15);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
        intent.putExtra("file", file.getAbsolutePath());
        intent.putExtra("content", "今日宜嫁娶 忌动土");
        intent.putExtra("date", date.getTimeInMillis());
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();

        BitmapDrawable shown = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.share_imageview)).getDrawable();
        assertEquals(60, shown.getBitmap().getWidth());
        assertEquals(80, shown.getBitmap().getHeight());

        shadowOf(activity).clickMenuItem(R.id.alc_menu_share);
        // Item 0 of the chooser produces the recorded share. Text is added after the given content
        // and a space, so only the start of the text is compared.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(1, ShareSDK.SHARED.size());
        Platform.ShareParams shared = ShareSDK.SHARED.get(0);
        assertEquals(file.getAbsolutePath(), shared.getImagePath());
        assertTrue(shared.getText().startsWith("今日宜嫁娶 忌动土 "));
        assertTrue(shared.getUrl().endsWith("/share/huangli?date=2026-12-15"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theDayScreensShareReachesTheShareScreen() throws Exception {
        HuangliActivity day = Robolectric.buildActivity(HuangliActivity.class, new Intent().putExtra("ext_data", System.currentTimeMillis())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((BaseHuangliFragment) day.getSupportFragmentManager().findFragmentByTag("fragment_home_tag")).shareAlmanac();
        Intent share = null;
        // the picture is written on a background thread
        for (int i = 0; i < 250 && share == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            share = shadowOf(day).getNextStartedActivity();
        }
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(new File(share.getStringExtra("file")).length() > 0);
        AlmanacDataLoader.reset(day); // the day data (in this build's language) outlives this test
    }
}
