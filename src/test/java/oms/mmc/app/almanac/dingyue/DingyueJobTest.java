/*
 * Runs the subscription (订阅) screens as real activities under Robolectric against the server that
 * ServerTest provides. Each test logs in a fresh user, creates a channel and its entries through
 * the add screens, and opens the channel's month calendar. It then checks what shows, what the
 * menu does and which screen a tap starts. Every screen goes through launch, which sets its theme
 * and records its controller for tearDown. Every asynchronous step goes through waitFor, and call
 * reads the server's data back through DyApiManager.request.
 */
package oms.mmc.app.almanac.dingyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import com.velviria.util.StringResources;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.dingyue.data.DyApiManager;
import oms.mmc.app.almanac.dingyue.entity.DatedItem;
import oms.mmc.app.almanac.dingyue.model.AuthorBean;
import oms.mmc.app.almanac.dingyue.model.DingYueBean;
import oms.mmc.app.almanac.dingyue.model.RiChengBean;
import oms.mmc.app.almanac.dingyue.ui.DingYueFragment;
import oms.mmc.app.almanac.dingyue.ui.YueLiFragment;
import oms.mmc.app.almanac.ui.date.calendar.layout.YueLiGridView;
import oms.mmc.app.almanac.module.db.jishi.JishiDBUtils;
import oms.mmc.app.almanac.ui.OpenPluginActivity;
import oms.mmc.liba_login.LoginActivity;
import oms.mmc.liba_login.http.ApiListener;
import oms.mmc.liba_login.http.ApiResult;
import oms.mmc.liba_login.http.UserApi;
import oms.mmc.liba_login.model.UserSession;
import oms.mmc.liba_login.util.Md5Util;
import oms.mmc.app.almanac.ServerTest;

/**
 * J24: subscriptions (订阅) against the subscriptions stand-in (stubs/server DingyueApi). A tall screen,
 * so the channel's list lays out its entry rows below the month grid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DingyueJobTest extends ServerTest {
    /**
     * Counts logins across all tests of the class, so every registered username is new, even when
     * one test logs in twice.
     */
    private static int users;
    private Context context;
    /**
     * Controllers of every activity that launch created; tearDown closes them.
     */
    private final List<org.robolectric.android.controller.ActivityController<?>> launched = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        StringResources.init(context);
        // Sets UserSession's static instance field to null by reflection, dropping the session
        // object that an earlier test's login left there.
        Field instance = UserSession.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Each screen a test launched is destroyed, so none of them answers the next test's events. */
    @After
    public void tearDown() {
        for (org.robolectric.android.controller.ActivityController<?> controller : launched) {
            controller.close();
        }
    }

    @Test
    public void channelIsCreatedSeenSubscribedLinkedAndRecommended() throws Exception {
        logIn("owner");
        String sid = createChannel("家族日历");
        AuthorAddActivity authorAdd = launch(AuthorAddActivity.class, new Intent(context, AuthorAddActivity.class)
                .putExtra("ext_data", author(sid)));
        save(authorAdd, "张三", "家里管日历的人");
        // Entries are timed two hours ahead, and the second one a day later unless that would
        // leave the month, so both stay on one month page. dayOfMonth is read after the two hours
        // are added, since they may cross midnight.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.HOUR_OF_DAY, 2);
        int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);
        addEntry(sid, "祭祖", day);
        if (dayOfMonth < day.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        addEntry(sid, "团圆饭", day);

        // the owner's month calendar lists both entries and offers the add bar
        DyRichengYueLiActivity channel = openChannel(sid);
        pickDay(channel, day);
        waitForText(channel, "祭祖");
        waitForText(channel, "团圆饭");
        assertEquals(View.VISIBLE, channel.findViewById(R.id.alc_dy_richeng_bottom_ll).getVisibility());

        // another user subscribes, sees the channel in his list and copies an entry into his reminders
        logIn("reader");
        DyRichengYueLiActivity readerView = openChannel(sid);
        pickDay(readerView, day);
        waitForText(readerView, "祭祖");
        shadowOf(readerView).clickMenuItem(R.id.alc_menu_dy_dingyue);
        // The toast text is the sign that the subscribe request came back.
        waitForToast(R.string.alc_dy_richeng_subscribed);
        // reopened, the channel shows him subscribed once its month pages are made
        DyRichengYueLiActivity reopened = openChannel(sid);
        pickDay(reopened, day);
        waitForText(reopened, "祭祖");
        // The third entry of alc_dy_richeng_sub_state is the text expected for a subscribed
        // reader.
        waitForText(reopened, context.getResources().getStringArray(R.array.alc_dy_richeng_sub_state)[2]);
        AppCompatActivity host = launch(AppCompatActivity.class, null);
        // commitNow attaches DingYueFragment at once, so its list request has started before
        // waitForText polls.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DingYueFragment()).commitNow();
        waitForText(host, "家族日历");
        // Clicks the first check box in the reader's channel screen; after that, exactly one
        // reminder must exist on the day of 祭祖's r_time.
        CheckBox first = find(readerView.getWindow().getDecorView(), CheckBox.class).get(0);
        first.performClick();
        assertEquals(1, JishiDBUtils.getInstance(context).queryByDayOfTimestamp(entryTime(sid, "祭祖")).size());

        // unsubscribing empties his list on the server
        shadowOf(readerView).clickMenuItem(R.id.alc_menu_dy_dingyue);
        waitForToast(R.string.alc_dy_richeng_subscribe_cancel);
        // After cancelling, the reader's token lists no subscriptions.
        assertEquals(0, call("/api/v2/shares/subscribe.json", "token", token()).getJSONArray("data").length());

        // the link almanac://schedule?sid=... opens the channel
        OpenPluginActivity link = launch(OpenPluginActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("almanac://schedule?sid=" + sid)));
        // OpenPluginActivity must turn the link into a start of DyRichengYueLiActivity whose
        // DingYueBean carries the channel's title.
        Intent opened = waitForStart(link);
        assertEquals(DyRichengYueLiActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("家族日历", ((DingYueBean) opened.getSerializableExtra("ext_data")).title);

        // the recommended tabs: 推荐 (channels with an author), 热门, 最新
        DyTuiJianActivity recommend = launch(DyTuiJianActivity.class, null);
        ViewPager pager = (ViewPager) recommend.findViewById(R.id.alc_dy_tuijian_viewpager);
        // Three pages; the channel must appear on the page first shown and again on page index 2.
        assertEquals(3, pager.getAdapter().getCount());
        waitForText(recommend, "家族日历");
        pager.setCurrentItem(2);
        waitForText(recommend, "家族日历");
    }

    @Test
    public void theAuthorsAddBarOpensTheEntryScreen() throws Exception {
        logIn("author");
        String sid = createChannel("班级日历");
        final DyRichengYueLiActivity channel = openChannel(sid);
        pickDay(channel, Calendar.getInstance());
        // isShown needs the bar and every parent visible, so the wait lasts until the screen has
        // actually shown it.
        waitFor("the add bar", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return channel.findViewById(R.id.alc_dy_richeng_bottom_ll).isShown();
            }
        });
        channel.findViewById(R.id.alc_dy_richeng_bottom_ll).performClick();
        // The started intent must carry a RiChengBean for this channel, so the entry screen saves
        // into it.
        Intent entry = waitForStart(channel);
        assertEquals(RiChengAddActivity.class.getName(), entry.getComponent().getClassName());
        assertEquals(sid, ((RiChengBean) entry.getSerializableExtra("ext_data")).sid);
    }

    @Test
    public void anEntryCopiedFromALaterDayShowsAsAddedWhenTheChannelReopens() throws Exception {
        logIn("planner");
        String sid = createChannel("行程日历");
        Calendar day = Calendar.getInstance();
        // One entry today and one tomorrow, unless today ends the month, so both land on the month
        // page in view.
        addEntry(sid, "开学", day);
        if (day.get(Calendar.DAY_OF_MONTH) < day.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        addEntry(sid, "班会", day);
        DyRichengYueLiActivity channel = openChannel(sid);
        pickDay(channel, day);
        waitForText(channel, "班会");
        // Finds the TextView reading 班会 and clicks the alc_dy_richeng_checked view in the same
        // row, the row being the text's parent.
        for (TextView text : find(channel.getWindow().getDecorView(), TextView.class)) {
            if ("班会".equals(text.getText().toString())) {
                ((View) text.getParent()).findViewById(R.id.alc_dy_richeng_checked).performClick();
            }
        }

        DyRichengYueLiActivity reopened = openChannel(sid);
        pickDay(reopened, day);
        waitForText(reopened, "班会");
        // A new screen for the same channel must mark that entry with the alc_dy_richeng_added
        // text, so the copy is remembered across screens.
        waitForText(reopened, context.getString(R.string.alc_dy_richeng_added));
    }

    @Test
    public void editingAnEntryKeepsItsRepeat() throws Exception {
        logIn("editor");
        String sid = createChannel("值日日历");
        RiChengBean bean = new RiChengBean();
        bean.sid = sid;
        // r_time is in seconds, the same unit addEntry sends.
        bean.r_time = Calendar.getInstance().getTimeInMillis() / 1000;
        RiChengAddActivity add = launch(RiChengAddActivity.class, new Intent(context, RiChengAddActivity.class).putExtra("ext_data", bean));
        // what picking the third repeat option calls
        add.onSelected(null, 2);
        save(add, "值日", "");
        // The entry is read back from the server, so r_type 2 proves that the chosen repeat
        // reached it.
        RiChengBean entry = entry(sid, "值日");
        assertEquals(2, entry.r_type);

        // The server's own bean is passed back in, so the edit screen starts from r_type 2; the
        // entry renamed to 扫地 must keep it.
        save(launch(RiChengAddActivity.class, new Intent(context, RiChengAddActivity.class).putExtra("ext_data", entry)),
                "扫地", "");
        assertEquals(2, entry(sid, "扫地").r_type);
    }

    @Test
    public void tappingTheAuthorRowWithoutAProfileOpensTheAuthorScreen() throws Exception {
        logIn("writer");
        String sid = createChannel("社团日历");
        DyRichengYueLiActivity channel = openChannel(sid);
        // The empty-author tip must show, and the row must have a height above zero, so the click
        // below hits a laid-out row.
        waitForText(channel, context.getString(R.string.alc_dy_author_empty_tip));
        View row = channel.findViewById(R.id.alc_dy_yueli_top_view);
        assertTrue(row.getHeight() > 0);
        row.performClick();
        Intent author = waitForStart(channel);
        assertEquals(AuthorAddActivity.class.getName(), author.getComponent().getClassName());
        assertEquals(sid, ((AuthorBean) author.getSerializableExtra("ext_data")).sid);
    }

    @Test
    public void subscribingWithoutLoginOpensTheLoginScreen() throws Exception {
        DingYueBean bean = new DingYueBean();
        // A bean built locally, with no login, and setUp has cleared the session.
        bean.sid = "1";
        bean.title = "无名";
        DyRichengYueLiActivity channel = launch(DyRichengYueLiActivity.class,
                new Intent(context, DyRichengYueLiActivity.class).putExtra("ext_data", bean));
        shadowOf(channel).clickMenuItem(R.id.alc_menu_dy_dingyue);
        // Without a login, the subscribe menu item must start LoginActivity.
        assertEquals(LoginActivity.class.getName(), waitForStart(channel).getComponent().getClassName());
    }

    /** Receives what the month grid reports. */
    public static class DayListener {
        DatedItem day;

        /**
         * Once the listener is registered, EventBus calls this on the main thread for every posted
         * DatedItem; day keeps the latest one.
         */
        public void onEventMainThread(DatedItem item) {
            day = item;
        }
    }

    @Test
    public void theMonthGridReportsTodayAndTheTitleOpensTheChannelPage() throws Exception {
        DingYueBean bean = new DingYueBean();
        bean.sid = "1";
        bean.title = "无名";
        final DayListener listener = new DayListener();
        // Registered before the screen launches, so the grid's first report isn't missed, and
        // unregistered in finally, so later tests' posts don't reach it.
        de.greenrobot.event.EventBus.getDefault().register(listener);
        try {
            final DyRichengYueLiActivity channel = launch(DyRichengYueLiActivity.class,
                    new Intent(context, DyRichengYueLiActivity.class).putExtra("ext_data", bean));
            // this channel's grid, the whole month in rows of seven, and today's cell reported
            waitFor("today's cell", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    android.widget.GridView grid = (android.widget.GridView) channel.findViewById(R.id.alc_yueli_gridview);
                    // 28 cells is the smallest grid of whole seven-day rows that a month can need,
                    // so fewer means the month isn't laid out yet; the reported day must also be
                    // today.
                    return grid != null && grid.getChildCount() >= 28 && listener.day != null
                            && oms.mmc.app.almanac.util.DateUtils.isSameDay(Calendar.getInstance(), listener.day.calendar);
                }
            });
            channel.findViewById(R.id.alc_dy_richeng_actionbar_title).performClick();
            Intent page = waitForStart(channel);
            assertEquals(DingYueDescActivity.class.getName(), page.getComponent().getClassName());
            // The channel page must receive the screen's start time as ext_data_2.
            assertEquals(channel.getStartTime(), page.getLongExtra("ext_data_2", 0));
        } finally {
            de.greenrobot.event.EventBus.getDefault().unregister(listener);
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp-xhdpi")
    public void aChannelsDecember2026ShowsItsFiveWeeksUnderTheWeekLabels() throws Exception {
        DingYueBean bean = new DingYueBean();
        bean.sid = "1";
        bean.title = "无名";
        // the channel's calendar opens on the month it was created in
        bean.created_at = String.valueOf(new java.util.GregorianCalendar(2026, Calendar.DECEMBER, 15).getTimeInMillis() / 1000);
        final DyRichengYueLiActivity channel = launch(DyRichengYueLiActivity.class,
                new Intent(context, DyRichengYueLiActivity.class).putExtra("ext_data", bean));
        pickDay(channel, Calendar.getInstance());
        final ViewPager pager = (ViewPager) channel.findViewById(R.id.al_dy_yueli_viewpagper);
        // the month's grid, its cells from 29 November (Sunday) to 2 January: a tap on the 1st lays it out again
        waitFor("December 2026 in five whole weeks", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (YueLiGridView grid : find(pager, YueLiGridView.class)) {
                    // Position 10 always lies inside the month: at most six cells lead in, so it
                    // holds a day from the 4th to the 11th, which picks December's grid out of the
                    // pager's pages.
                    Calendar day = grid.getCount() > 10 ? ((YueLiFragment.DayItem) grid.getItemAtPosition(10)).solar : null;
                    if (day != null && day.get(Calendar.YEAR) == 2026 && day.get(Calendar.MONTH) == Calendar.DECEMBER
                            && grid.getChildCount() > 2) {
                        // Done when there are 35 cells, five rows of seven from 29 November to 2
                        // January, and the last cell's bottom fits within the grid's height.
                        if (grid.getChildCount() == 35 && grid.getChildAt(34).getBottom() <= grid.getHeight()) {
                            return true;
                        }
                        // Position 2 is 1 December, after the two November cells.
                        grid.getChildAt(2).findViewById(R.id.alc_calendar_item_background).performClick();
                    }
                }
                return false;
            }
        });
        View labels = channel.findViewById(R.id.alc_calendar_weeklayout);
        // The week-label row must end where the pager begins or above it.
        assertTrue(labels.getBottom() <= pager.getTop());
    }

    /**
     * Saves a channel through DingYueAddActivity, then takes the sid of the last channel in the
     * user's list from uid.json; a failed save fails inside save first.
     */
    private String createChannel(String title) throws Exception {
        DingYueAddActivity add = launch(DingYueAddActivity.class, new Intent(context, DingYueAddActivity.class)
                .putExtra("ext_data", new DingYueBean()));
        save(add, title, "家里的大事");
        JSONArray mine = call("/api/v2/shares/uid.json", "token", token()).getJSONArray("data");
        return mine.getJSONObject(mine.length() - 1).getString("sid");
    }

    private void addEntry(String sid, String title, Calendar time) throws Exception {
        RiChengBean bean = new RiChengBean();
        bean.sid = sid;
        // r_time is sent in seconds.
        bean.r_time = time.getTimeInMillis() / 1000;
        save(launch(RiChengAddActivity.class, new Intent(context, RiChengAddActivity.class).putExtra("ext_data", bean)),
                title, "");
    }

    private long entryTime(String sid, String title) throws Exception {
        // Start 0 and end 9999999999 seconds span every time an entry can have. The first entry
        // with a matching title wins, and no match raises an AssertionError.
        JSONArray all = call("/api/v2/agendas.json", "sid", sid, "start", "0", "end", "9999999999").getJSONArray("data");
        for (int i = 0; i < all.length(); i++) {
            if (title.equals(all.getJSONObject(i).getString("title"))) {
                return all.getJSONObject(i).getLong("r_time");
            }
        }
        throw new AssertionError("no entry " + title);
    }

    private RiChengBean entry(String sid, String title) throws Exception {
        JSONArray all = call("/api/v2/agendas.json", "sid", sid, "start", "0", "end", "9999999999").getJSONArray("data");
        for (int i = 0; i < all.length(); i++) {
            if (title.equals(all.getJSONObject(i).getString("title"))) {
                // Maps the matching JSON object onto a RiChengBean, so the test can hand it back
                // to the edit screen.
                return oms.mmc.app.almanac.util.JsonUtils.fromJson(all.getJSONObject(i).toString(), RiChengBean.class);
            }
        }
        throw new AssertionError("no entry " + title);
    }

    private DyRichengYueLiActivity openChannel(String sid) throws Exception {
        // The title and created_at come from the server, as a channel list would supply them;
        // created_at decides the month the calendar opens on.
        JSONObject share = call("/api/v2/share.json", "sid", sid).getJSONArray("data").getJSONObject(0);
        DingYueBean bean = new DingYueBean();
        bean.sid = sid;
        bean.title = share.getString("title");
        bean.created_at = share.getString("created_at");
        return launch(DyRichengYueLiActivity.class, new Intent(context, DyRichengYueLiActivity.class)
                .putExtra("ext_data", bean));
    }

    /** What tapping a day of the month grid sends: the day and the page of the month pager. */
    private static void pickDay(final Activity channel, Calendar day) throws Exception {
        waitFor("month pager", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return channel.findViewById(R.id.al_dy_yueli_viewpagper) != null;
            }
        });
        // The current page is read only after the wait, once the pager exists. The day is cloned,
        // so later changes the caller makes to its Calendar don't reach the posted item.
        ViewPager pager = (ViewPager) channel.findViewById(R.id.al_dy_yueli_viewpagper);
        de.greenrobot.event.EventBus.getDefault().post(new DatedItem((Calendar) day.clone(), pager.getCurrentItem()));
    }

    private static AuthorBean author(String sid) {
        AuthorBean author = new AuthorBean();
        author.sid = sid;
        return author;
    }

    /** Fills the title and text of an add screen and taps save; the screen closes once the server answered. */
    private static void save(final Activity screen, String title, String text) throws Exception {
        ((EditText) screen.findViewById(R.id.titleEdit)).setText(title);
        ((EditText) screen.findViewById(R.id.contentEdit)).setText(text);
        shadowOf(screen).clickMenuItem(R.id.action_save);
        waitFor("saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        // The screen must also report RESULT_OK, so closing without it fails the save.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    private void logIn(String name) throws Exception {
        // The counter makes each username unique within the run: the first logIn("owner") gives
        // owner1, and a following logIn("reader") gives reader2.
        final String username = name + (++users) + "@example.com";
        final boolean[] done = new boolean[1];
        // Registration goes through UserApi directly; onFail throws, so a refused registration
        // doesn't pass unnoticed.
        UserApi.getInstance().register("1", username, Md5Util.toMd5("secret1<PASSWORD_SALT>"), "", new ApiListener() {
            @Override
            public void onSuccess(ApiResult result) {
                done[0] = true;
            }

            @Override
            public void onFail(ApiResult result) {
                throw new AssertionError(result.toString());
            }
        });
        waitFor("register", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
        // The token from before the login is kept, so the wait below needs a new token rather than
        // one left by an earlier user.
        final String before = token();
        LoginActivity login = launch(LoginActivity.class, null);
        ((EditText) login.findViewById(oms.mmc.liba_login.R.id.userEdit)).setText(username);
        ((EditText) login.findViewById(oms.mmc.liba_login.R.id.passEdit)).setText("secret1");
        login.findViewById(oms.mmc.liba_login.R.id.button).performClick();
        waitFor("login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserSession.getInstance(RuntimeEnvironment.getApplication()).isLogin() && !token().equals(before);
            }
        });
    }

    private static String token() {
        // A missing token becomes an empty string, so logIn's comparison and the request
        // parameters never meet null.
        String token = UserSession.getInstance(RuntimeEnvironment.getApplication()).getToken();
        return token == null ? "" : token;
    }

    /** A POST to the stand-in through the app's own DyApiManager.request. */
    private JSONObject call(String path, String... params) throws Exception {
        java.util.Map<String, Object> map = new java.util.HashMap<>();
        // params are read as key, value pairs; an odd count overruns the array on the last key.
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        final String[] body = new String[1];
        // Only onSuccess fills body, so a failed request ends in waitFor's timeout.
        DyApiManager.request(context, path, map, new com.velviria.core.callback.RequestCallback(context) {
            @Override
            public void onSuccess(String result) {
                body[0] = result;
            }
        });
        waitFor(path, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return body[0] != null;
            }
        });
        return new JSONObject(body[0]);
    }

    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // Recorded before setup, so tearDown closes the screen even when setup throws.
        launched.add(controller);
        // The theme is set before setup, which runs onCreate: the three listed screens get
        // AppTheme, and every other one gets AppTheme_NoActionBar.
        controller.get().setTheme(type == DyRichengYueLiActivity.class || type == DyTuiJianActivity.class
                || type == OpenPluginActivity.class ? R.style.AppTheme : R.style.AppTheme_NoActionBar);
        return controller.setup().get();
    }

    private static Intent waitForStart(final Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor("an activity started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so each call to
                // waitForStart yields the next start.
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    private static void waitForToast(final int text) throws Exception {
        waitFor("toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares against the latest toast only.
                return RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static void waitForText(final Activity activity, final String text) throws Exception {
        waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (TextView view : find(activity.getWindow().getDecorView(), TextView.class)) {
                    // Only views that are on screen count, so text in a hidden view doesn't end
                    // the wait.
                    if (view.isShown() && text.equals(view.getText().toString())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Ten seconds of real time bound the wait. Each round advances the main looper's clock by
        // 50 ms and then sleeps 10 ms, so background threads can post their results.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // the screens post work with delays (the calendar sends its day after 200 ms)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        // what names the awaited thing in the failure message.
        throw new AssertionError("timed out: " + what);
    }

    private static <V extends View> List<V> find(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <V extends View> void collect(View view, Class<V> type, List<V> found) {
        // Depth-first and pre-order, root included, so the list keeps tree order; find(...).get(0)
        // is the first match in that order.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
