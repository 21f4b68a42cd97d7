/*
 * Checks the message box and push routing against the server from ServerTest, under an application
 * that also initialises StringResources. The first test fetches the notices itself, caches them
 * and sets the unread count. It then opens the box through ActivityLauncher and taps rows whose
 * action codes lead to the in-app browser, a module screen or a market link, and each tap lowers
 * the unread count. The push tests register a PushHandler with PushCore, send ACTION_MESSAGE
 * broadcasts carrying an action code and its content, and read the activity each one starts.
 */
package oms.mmc.app.almanac.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velviria.base.http.error.HttpError;
import com.velviria.core.callback.RequestCallback;
import com.velviria.push.core.PushCore;
import com.velviria.util.StringResources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import oms.mmc.app.MMCApplication;
import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.module.api.ApiClient;
import oms.mmc.app.almanac.push.PushHandler;
import oms.mmc.app.almanac.settings.AlmanacPrefs;
import oms.mmc.app.almanac.ui.AlcWebBrowserActivity;
import oms.mmc.app.almanac.ui.BaishiTongActivity;
import oms.mmc.app.almanac.ui.message.action.MessageRepository;
import oms.mmc.app.almanac.util.ActivityLauncher;
import oms.mmc.app.almanac.ServerTest;

/**
 * J25/J26: the message box with the server's notices and their actions; push messages routed by PushHandler.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MessageJobTest.App.class)
public class MessageJobTest extends ServerTest {
    private Application app;

    /**
     * Runs the base application's onCreate and then initialises StringResources, so that code
     * reading strings through it has them from the start.
     */
    public static class App extends MMCApplication {
        @Override
        public void onCreate() {
            super.onCreate();
            StringResources.init(this);
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void messageListShowsNoticesAndRunsTheirActions() throws Exception {
        // what MessageRepository.fetchMessages does at splash (its non-GM branch; this VIP build skips it)
        final String[] body = new String[1];
        // The callback may run later, so the body goes into a one-item array; an error stores an
        // empty string, which also ends the wait below.
        ApiClient.requestNotice(app, new RequestCallback(app) {
            @Override
            public void onSuccess(String result) {
                body[0] = result;
            }

            @Override
            public void onError(HttpError error) {
                body[0] = "";
            }
        });
        // Polls for up to 10 seconds, idling the main looper between sleeps so that a callback
        // posted there can run.
        long end = System.currentTimeMillis() + 10000;
        while (body[0] == null && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        AlmanacPrefs.setMessageCache(app, body[0]);
        // Parsing the cached body and updating the unread count from it gives 3, one for each
        // notice the box then lists.
        MessageRepository.updateUnreadCount(app, MessageRepository.parseMessages(app, body[0]));
        assertEquals(3, AlmanacPrefs.getMessageCount(app));

        // ActivityLauncher needs an activity to start from, so a plain one is built; the box's
        // intent is then taken from the application's started-activity queue.
        ActivityLauncher.openMessage(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        Intent started = shadowOf(app).getNextStartedActivity();
        MessageAcitivty box = Robolectric.buildActivity(MessageAcitivty.class, started).setup().get();
        idle();
        ListView list = (ListView) box.findViewById(R.id.alc_base_listview);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("新版百事通上线", title(list, 0));

        // 102: the notice's page in the in-app browser, titled with the notice
        click(list, 1);
        // Opening a notice marks it read: the count drops from 3 to 2 here and reaches 0 once all
        // three are opened.
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(AlcWebBrowserActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("ext_data").startsWith(server.baseUrl() + "/web/notice/2.html"));
        assertEquals(2, AlmanacPrefs.getMessageCount(app));

        // 110: the in-app module the notice names (9 = BaiShiTong)
        click(list, 0);
        assertEquals(BaishiTongActivity.class.getName(), nextStarted().getComponent().getClassName());

        // 103: the market
        click(list, 2);
        assertEquals("market://details?id=com.example.almanac", nextStarted().getDataString());
        assertEquals(0, AlmanacPrefs.getMessageCount(app));
    }

    @Test
    public void pushMessagesOpenTheirTargets() {
        // The handler has to be set before any broadcast, or push() would reach no handler.
        PushCore.getInstance().configure(app, "oms.mmc.app.almanac");
        PushCore.getInstance().setHandler(new PushHandler());

        push("102", server.baseUrl() + "/web/notice/2.html");
        Intent web = nextStarted();
        assertEquals(AlcWebBrowserActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("ext_data").startsWith(server.baseUrl() + "/web/notice/2.html"));

        // Action 108 opens its content as a plain URI.
        push("108", "https://example.com/page");
        assertEquals("https://example.com/page", nextStarted().getDataString());

        // no Play Store app here: the store's web page
        push("103", null);
        // With null content, the store page is the one for this app's own package name.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), nextStarted().getDataString());

        push("110", "9");
        assertEquals(BaishiTongActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void pushMarketOpensTheNamedAppsStorePage() {
        PushCore.getInstance().configure(app, "oms.mmc.app.almanac");
        PushCore.getInstance().setHandler(new PushHandler());
        // no Play Store app here: the named app's page on the store's web site
        push("103", "com.example.almanac");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.almanac", nextStarted().getDataString());
    }

    private void push(String action, String content) {
        // The action code and its content ride as the "action" and "actioncontent" extras; idling
        // runs the receiver and anything it posts, so the started activity can be read right
        // after.
        app.sendBroadcast(new Intent(PushCore.ACTION_MESSAGE).putExtra("action", action).putExtra("actioncontent", content));
        idle();
    }

    private Intent nextStarted() {
        // Each call takes the oldest intent not yet read, so the checks have to follow the order
        // in which the activities were started; an empty queue fails here instead of with a null
        // pointer later.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static String title(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.alc_message_title)).getText().toString();
    }

    private static void click(ListView list, int position) {
        // The click uses a freshly built row and passes the position as the id too; idling then
        // runs what the click posts.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
