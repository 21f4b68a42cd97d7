/*
 * Loads a page from a local server into AlcWebBrowserActivity and checks its lingjiWebApp bridge,
 * sharing and the "open in browser" menu. The server is started and the base URL pointed at it
 * before every test, and the server is stopped after it. The bridge is fetched from the
 * WebBrowserFragment's WebView, and its methods are called directly with JSON arguments, as a
 * page's script would call them.
 */
package oms.mmc.app.almanac.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.module.ad.home.HomeAdBean;
import oms.mmc.app.almanac.module.ad.home.HomeAdDialog;
import oms.mmc.app.almanac.ui.date.HomeActivity;
import oms.mmc.app.almanac.ui.fragment.WebBrowserFragment;
import oms.mmc.app.almanac.util.AlmanacConfig;
import oms.mmc.app.almanac.web.WebJavascript;
import standin.StandInServer;

/**
 * J27: a page of the local server in the in-app browser, its lingjiWebApp bridge, "open in browser".
 */
@RunWith(RobolectricTestRunner.class)
public class AlcWebBrowserActivityTest {
    /**
     * Started anew in every test so that each page load goes to this test's server.
     */
    private StandInServer server;
    private AlcWebBrowserActivity activity;
    /**
     * The page address, kept to compare with what the view loaded, shared or opened.
     */
    private String url;

    @Before
    public void openPage() throws Exception {
        // Clears the SHARED list, so shares from earlier tests do not count in
        // shareReachesTheShareSdk.
        ShareSDK.reset();
        server = StandInServer.start(0, new File("stubs/server/data"));
        // Set before the URL is built, so getBaseUrl returns this server's address.
        AlmanacConfig.setBaseUrl(server.baseUrl());
        url = AlmanacConfig.getBaseUrl() + "/web/zixun?channel=android_app";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // ext_data carries the page address and ext_data_1 the title shown on the action bar.
        intent.putExtra("ext_data", url);
        intent.putExtra("ext_data_1", "资讯");
        activity = Robolectric.buildActivity(AlcWebBrowserActivity.class, intent).setup().get();
        // Runs work posted to the main looper during setup, so the page load has been issued
        // before a test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() {
        server.stop();
    }

    private WebJavascript bridge() {
        WebBrowserFragment fragment = (WebBrowserFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        // The object registered under lingjiWebApp is the one a page reaches as
        // window.lingjiWebApp.
        return (WebJavascript) shadowOf(fragment.getWebView()).getJavascriptInterface("lingjiWebApp");
    }

    @Test
    public void loadsTheServersPage() throws Exception {
        WebBrowserFragment fragment = (WebBrowserFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        assertEquals(url, shadowOf(fragment.getWebView()).getLastLoadedUrl());
        // online: the "no content" view stays hidden under the page
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.alc_webview_error_view).getVisibility());
        InputStream in = new URL(url).openStream();
        // The \A delimiter makes the whole stream one token, so next() returns the full page.
        String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        // The served page itself calls the bridge's share method.
        assertTrue(page.contains("lingjiWebApp.MMCShare"));
    }

    @Test
    public void copyPutsTheTitleOnTheClipboard() {
        bridge().MMCCopy("{\"title\":\"今日宜嫁娶\"}", "");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("今日宜嫁娶", clipboard.getText().toString());
    }

    @Test
    public void gotoDispatchesTheAction() {
        // Controller 2 leads to HomeActivity on the t_h_huangli tab.
        bridge().MMCGoto("{\"controller\":2}", "");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("t_h_huangli", next.getStringExtra("action_tab_type"));
    }

    @Test
    public void shareReachesTheShareSdk() {
        bridge().MMCShare("{\"type\":\"2\",\"title\":\"黄历\",\"description\":\"今日宜忌\",\"shareLink\":\"" + url + "\"}", "");
        shadowOf(Looper.getMainLooper()).idle();
        Intent send = shadowOf(activity).getNextStartedActivity();
        // The share opens a chooser whose EXTRA_INTENT wraps the ACTION_SEND intent.
        assertEquals(Intent.ACTION_SEND, ((Intent) send.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The first item of the dialog goes to WeChat friends, as the platform check below shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(1, ShareSDK.SHARED.size());
        Platform.ShareParams shared = ShareSDK.SHARED.get(0);
        assertEquals(Wechat.NAME, shared.getPlatform());
        // The title is built as title, colon, description.
        assertEquals("黄历:今日宜忌", shared.getTitle());
        // The text is the description, a space, then the share link.
        assertEquals("今日宜忌 " + url, shared.getText());
    }

    @Test
    public void openInBrowserSendsAViewIntent() {
        // the menu stands on the window's action bar, shown with the page's title
        Toolbar bar = (Toolbar) activity.findViewById(R.id.action_bar);
        assertTrue(bar.isShown());
        assertEquals("资讯", bar.getTitle().toString());
        // The menu item is passed straight to onOptionsItemSelected instead of being tapped.
        activity.onOptionsItemSelected(bar.getMenu().findItem(R.id.alc_menu_default_browser));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
    }

    @Test
    public void theHomeAdsPageCarriesTheCommonParametersOnce() {
        HomeAdBean bean = new HomeAdBean();
        bean.setKey("home_ad_4");
        bean.setAction_type(1);
        bean.setLink(AlmanacConfig.getBaseUrl() + "/web/promo/4");
        new HomeAdDialog(activity, bean).findViewById(R.id.alc_home_dialog_ad_img).performClick();
        // The ad's link arrives in the started activity's ext_data extra.
        String opened = shadowOf(activity).getNextStartedActivity().getStringExtra("ext_data");
        // indexOf equal to lastIndexOf allows no second copy; for "channel=" it also holds when
        // absent, as both return −1, whereas utdid= must appear once.
        assertTrue(opened, opened.contains("utdid=") && opened.indexOf("channel=") == opened.lastIndexOf("channel=")
                && opened.indexOf("utdid=") == opened.lastIndexOf("utdid="));
    }
}
