/*
 * Checks the WeChat follow helper. WXService.start queues the service, the test finds that start
 * among the ones made at launch, and runs it through startCommand. It then checks that the account
 * name is on the clipboard and that the latest toast holds the search hint.
 */
package oms.mmc.app.almanac.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import oms.mmc.app.almanac.ui.SettingActivityTest;

/**
 * Following the WeChat account: once WeChat is open, the account's name is on the clipboard and
 * the hint says to search for it.
 */
@RunWith(RobolectricTestRunner.class)
public class WXServiceTest {

    @Test
    public void accountNameIsCopiedForTheSearchInWeChat() {
        Application app = RuntimeEnvironment.getApplication();
        // Switches to simplified Chinese so that the toast's text matches the simplified string
        // below.
        SettingActivityTest.pickSimplified();
        WXService.start(app, "example_account");
        // The application starts its own services as it launches; take the one started here.
        Intent started = shadowOf(app).getNextStartedService();
        // Skips the services the application started at launch until the WXService intent is
        // reached.
        while (!WXService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        // Its work runs in onStartCommand, with flags 0 and startId 1, unlike the reminder
        // services, which the tests drive through onHandleIntent.
        Robolectric.buildService(WXService.class, started).create().startCommand(0, 1);

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("example_account", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The hint embeds the account name given to start.
        assertEquals("已复制公众号“example_account”，在微信中搜索并关注", ShadowToast.getTextOfLatestToast());
    }
}
