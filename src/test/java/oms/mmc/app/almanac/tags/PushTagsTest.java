/*
 * Checks that PushTags builds its tag list from the build mode and from the language and region
 * stored in AlmanacPrefs. The second test delays the application's creation, so that the mode set
 * first is the one in force when the application's start registers the tags.
 */
package oms.mmc.app.almanac.tags;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.Arrays;

import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.util.LocaleUtils;

/**
 * The push tags follow the build and the language and region the user chose.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTagsTest {

    @Test
    public void tagsFollowTheSettings() {
        Context context = RuntimeEnvironment.getApplication();
        AlmanacPrefs.setLanguage(context, 2);
        AlmanacPrefs.setRegion(context, 1);
        // as AlmanacApplication.updateLocale loads them
        LocaleUtils.languageMode = AlmanacPrefs.getLanguage(context);
        LocaleUtils.regionIndex = AlmanacPrefs.getRegion(context);
        PushTags.setMode(PushTags.MODE_GM);

        String[] tags = PushTags.getTags();
        // Order matters: mode first, then language, then region.
        assertArrayEquals(new String[]{"gm", "lang_2", "region_1"}, tags);
        // Every tag produced must be one of ALL_TAGS.
        assertTrue(Arrays.asList(PushTags.ALL_TAGS).containsAll(Arrays.asList(tags)));
    }

    @Test
    @LazyApplication(LazyLoad.ON)
    public void theFirstStartOfThisBuildNeverRegistersCn() {
        // a fresh process: the mode the class starts with
        PushTags.setMode(PushTags.MODE_CN);
        Context app = RuntimeEnvironment.getApplication();
        // The tag set the start stored under "velviria_push" must not hold "cn".
        assertFalse(app.getSharedPreferences("velviria_push", 0).getStringSet("tags", null).contains("cn"));
    }
}
