/*
 * Robolectric tests that drive the discovery tab, the BaiShiTong screen, the sign-in web page, the
 * APK download and the top cards against the local server reached through the inherited server
 * field. Each test builds its activities with Robolectric and drains the main looper with idle().
 * It reads what is on screen by walking the view tree with texts() and collect(). setUp runs
 * before every test to reset the shared static state these screens read: the language mode,
 * DiscoverFactory's holders and the process-wide ImageLoader. The one test that changes
 * CONFIG_PARAMS puts it back in a finally block.
 */
package oms.mmc.app.almanac.home.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.home.discovery.bean.TopCardBean;
import oms.mmc.app.almanac.home.discovery.data.TopCardFactory;
import oms.mmc.app.almanac.module.bean.AppItem;
import oms.mmc.app.almanac.service.AlcDowloadApkService;
import oms.mmc.app.almanac.ui.AlcWebBrowserActivity;
import oms.mmc.app.almanac.ui.BaishiTongActivity;
import oms.mmc.app.almanac.ui.date.HomeActivity;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.util.LocaleUtils;
import oms.mmc.app.almanac.util.PackageUtils;
import oms.mmc.app.almanac.ServerTest;

/**
 * J23: the discovery tab, BaiShiTong, the sign-in page and the APK download, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscoverJobTest extends ServerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LocaleUtils.languageMode = 1;
        // the factory keeps its holders (and their activity) until its list is destroyed
        DiscoverFactory.getInstance().clearHolders();
        // ImageLoader is a singleton that outlives a single test, so it is initialised only while
        // isInited() is still false.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        }
    }

    @Test
    public void discoveryTabShowsTheServersGroups() throws Exception {
        // The extra makes HomeActivity open straight on the discover tab rather than its default
        // tab.
        Intent intent = new Intent(app, HomeActivity.class).putExtra("action_tab_type", HomeActivity.TAB_DISCOVER);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        idle();
        // the bundled groups first; the server's answer is cached for the next showing
        assertTrue(texts(home).contains("常用工具"));
        // a group's "more" (to BaiShiTong) has its label to tap
        assertTrue(texts(home).contains("更多"));
        // The click must start BaishiTongActivity; getNextStartedActivity takes that intent off
        // the application's shadow, so it is asserted right after the click.
        home.findViewById(R.id.alc_home_dc_baishitong_more_tv).performClick();
        assertEquals(BaishiTongActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        File cache = new File(app.getFilesDir(), "file_cesuan_cache.txt" + LocaleUtils.languageMode);
        // The server's answer is written off the main thread, so this loop drains the main looper
        // in 10 ms steps until the cache file exists or 10 seconds pass; on timeout the later
        // asserts fail rather than the test hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!cache.exists() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        home.showTab(HomeActivity.TAB_DISCOVER, true);
        idle();
        List<String> texts = texts(home);
        // The whole text list is the failure message, so a failing run prints everything that was
        // on screen.
        assertTrue(texts.toString(), texts.contains("便民查询") && texts.contains("出行服务"));
        assertFalse(texts.contains("常用工具"));
        // With the NATIVE graphics mode the decor view is really drawn, so the PNG written under
        // target/screens shows the tab as laid out.
        save(home, "target/screens/discover-tab.png");
    }

    @Test
    public void baiShiTongOpensWithItsGroups() {
        // A bare activity is enough to launch from; the started intent is reused to build
        // BaishiTongActivity, so the screen gets exactly what the launcher put in it.
        ActivityLauncher.dispatchAction(anActivity(), 9, null, null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BaishiTongActivity.class.getName(), started.getComponent().getClassName());
        Activity bst = Robolectric.buildActivity(BaishiTongActivity.class, started).setup().get();
        idle();
        assertTrue(texts(bst).contains("常用工具"));
    }

    @Test
    public void signInPageOpensTheServersPage() throws Exception {
        ActivityLauncher.dispatchAction(anActivity(), 6, null, null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AlcWebBrowserActivity.class.getName(), started.getComponent().getClassName());
        // The launched browser intent carries the page address in "ext_data"; it must point at the
        // server's sign-in path, and the page is then fetched over plain HTTP.
        String url = started.getStringExtra("ext_data");
        assertTrue(url, url.startsWith(server.baseUrl() + "/credits/duiba/signin?dt="));
        InputStream in = new URL(url).openStream();
        // Scanner with the "\A" delimiter returns the whole stream as one token, so page holds the
        // complete body.
        String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        assertTrue(page.contains("每日签到"));
    }

    @Test
    public void apkDownloadIsQueued() {
        AppItem item = new AppItem();
        item.setTitle("万年历");
        item.setUrl(server.baseUrl() + "/apk/wannianli.apk");
        // Without this, getNextStartedService would first return a service the application started
        // at launch rather than the download service.
        shadowOf(app).clearStartedServices(); // the ones the application starts itself
        AppItem.startApkDownload(app, item);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AlcDowloadApkService.class.getName(), service.getComponent().getClassName());
        // Only startCommand makes the service enqueue the download, and exactly one request with
        // the item's URL must reach DownloadManager.
        Robolectric.buildService(AlcDowloadApkService.class, service).create().startCommand(0, 1);
        ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, dm.getRequestCount());
        assertEquals(item.getUrl(), shadowOf(dm.getRequest(0)).getUri().toString());
    }

    @Test
    public void topCardsNewMarkGoesOnceTapped() {
        // One card with flag true is put into CONFIG_PARAMS as JSON; the test reads it back as the
        // last card that buildTopCards returns.
        MobclickAgent.CONFIG_PARAMS.put("alc_discover_top_data", "{\"data\":[{\"version\":473,\"isCN\":false,"
                + "\"enable\":true,\"extra\":{\"title\":\"新功能\",\"action\":102,\"path\":\"\","
                + "\"content\":\"" + server.baseUrl() + "/new\",\"flag\":true}}]}");
        try {
            List<TopCardBean> cards = TopCardFactory.buildTopCards(app, PackageUtils.isGmPackage(app));
            TopCardBean top = cards.get(cards.size() - 1);
            assertTrue(top.isFlag());
            // Tapping must clear the new mark in a way a fresh build sees, so the rebuilt last
            // card has isFlag false even though it is a new object.
            top.onClick(anActivity(), false);
            cards = TopCardFactory.buildTopCards(app, PackageUtils.isGmPackage(app));
            assertFalse(cards.get(cards.size() - 1).isFlag());
        } finally {
            // Removing the key in finally means later tests get the default cards even when an
            // assert above fails.
            MobclickAgent.CONFIG_PARAMS.remove("alc_discover_top_data");
        }
    }

    @Test
    public void theDefaultTopCardOpensItsStorePageAsItIs() {
        // Without CONFIG_PARAMS data, the last default card's tap must start a store link whose id
        // and referrer prefix are kept exactly as given.
        List<TopCardBean> cards = TopCardFactory.buildTopCards(app, PackageUtils.isGmPackage(app));
        Activity from = anActivity();
        cards.get(cards.size() - 1).onClick(from, false);
        String link = shadowOf(from).getNextStartedActivity().getDataString();
        assertTrue(link, link.startsWith("https://play.google.com/store/apps/details?id=oms.mmc.fortunetelling_gm2&referrer="));
    }

    private static Activity anActivity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Runs every task already queued on the main looper, so posted UI updates take effect before
     * the next assert.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first walk from the decor view; visibility is not checked, so hidden TextViews are
     * listed too, in view-tree order.
     */
    static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /**
     * mkdirs creates target/screens when missing; the bitmap takes the decor view's laid-out size,
     * so the activity must already be set up, because a zero width or height makes createBitmap
     * throw.
     */
    private static void save(Activity activity, String path) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        View root = activity.getWindow().getDecorView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        // PNG is lossless, so the quality argument of 100 has no effect on the file.
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
