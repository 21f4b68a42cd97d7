/*
 * Checks FootballMoreActivity against the ServerTest server. schedule fetches a day's matches
 * straight from the server, so expected counts and names come from the same data the page loads.
 * rows waits until a page's RecyclerView holds that many items, then lays it out at a fixed size
 * so its row views exist. The first test reads today's and yesterday's pages of the ViewPager,
 * then follows a match and checks the subscription in JishiDBUtils and the reminder in
 * RemindCache. The second checks that a followed row's holder, rebound to another match, shows the
 * follow button unset.
 */
package oms.mmc.app.almanac.ui.date.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Scanner;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.module.db.jishi.JishiDBUtils;
import oms.mmc.app.almanac.module.remind.RemindBean;
import oms.mmc.app.almanac.module.remind.RemindCache;
import oms.mmc.app.almanac.util.AlmanacConfig;
import oms.mmc.app.almanac.ServerTest;

/** The football "more" page: today's and yesterday's matches of the server, and following one saves its reminder. */
@RunWith(RobolectricTestRunner.class)
public class FootballMoreActivityTest extends ServerTest {

    /** The server's matches of the day, as the page asks for them. */
    private static JSONArray schedule(Calendar day) throws Exception {
        // Locale.US keeps the digits ASCII whatever the default locale is: 10 February 2024 gives
        // date=2024-02-10.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
        // With "\A" as the delimiter, Scanner returns the whole response body as one token.
        return new JSONArray(new Scanner(new URL(server.baseUrl() + "/content/football/schedule?date=" + date)
                .openStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** The page's list once it shows count rows, laid out. */
    private static RecyclerView rows(View page, int count) throws InterruptedException {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.alc_football_more_item_recycleview);
        // Polls for up to five seconds; idling the main looper delivers loaded results, and the
        // sleep gives the loading thread time to finish.
        long end = System.currentTimeMillis() + 5000;
        while (list.getAdapter().getItemCount() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Measuring and laying out at 720 by 4000 pixels makes the RecyclerView create its row
        // views, so getChildAt returns rows; a count that never arrived is still returned here and
        // fails the next assertion.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list;
    }

    @Test
    public void pagesShowTheDaysMatchesAndFollowingOneSavesItsReminder() throws Exception {
        // The base URL must point at the test server before the activity is built, because
        // building it starts the loads.
        AlmanacConfig.setBaseUrl(server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // the database singleton may keep an earlier test's application
        ReflectionHelpers.setStaticField(JishiDBUtils.class, "instance", null);
        // as the football card's "more" opens it
        FootballMoreActivity activity = Robolectric.buildActivity(FootballMoreActivity.class).setup().visible().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.alc_football_more_viewpager);

        Calendar today = Calendar.getInstance();
        JSONArray todays = schedule(today);
        // Pager child 0 is today's page.
        RecyclerView list = rows(pager.getChildAt(0), todays.length());
        assertEquals(todays.length(), list.getAdapter().getItemCount());
        // "no content" is the failed load's only
        assertEquals(View.GONE, pager.getChildAt(0).findViewById(R.id.alc_card_error_view).getVisibility());
        View row = list.getChildAt(0);
        JSONObject first = todays.getJSONObject(0);
        assertEquals(first.getString("home"), ((TextView) row.findViewById(R.id.alc_card_football_home_name)).getText());

        // the next page: yesterday's matches, over and not to be followed
        pager.setCurrentItem(1);
        // Idling after the page switch lets the second page create its list and start its load.
        shadowOf(Looper.getMainLooper()).idle();
        Calendar yesterday = Calendar.getInstance();
        // Calendar arithmetic crosses month ends: on 1 March 2024 this gives 29 February.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        JSONArray yesterdays = schedule(yesterday);
        RecyclerView past = rows(pager.getChildAt(1), yesterdays.length());
        CheckedTextView over = (CheckedTextView) past.getChildAt(0).findViewById(R.id.alc_card_football_dingyue_checked);
        assertEquals(yesterdays.getJSONObject(0).getString("home"),
                ((TextView) past.getChildAt(0).findViewById(R.id.alc_card_football_home_name)).getText());
        // A finished match's follow button is disabled.
        assertFalse(over.isEnabled());

        // following today's first match keeps it as a subscription with its page and a reminder at kick-off
        row.findViewById(R.id.alc_card_football_dingyue_checked).performClick();
        // matchTime is parsed in the default time zone and cut to whole seconds, the unit the key
        // and the reminder time use.
        long kickOff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(first.getString("matchTime")).getTime() / 1000;
        // The key is the issue string followed directly by the kick-off seconds, with no
        // separator.
        String key = first.getString("issue") + kickOff;
        JishiDBUtils db = JishiDBUtils.getInstance(app);
        assertTrue(db.queryCidSet().contains(key));
        assertEquals(first.getString("url"), db.getSubscriptionUrl(key));
        boolean armed = false;
        for (RemindBean bean : RemindCache.loadRemindList(app).list) {
            // ORing over every saved reminder means any one with this key and kick-off time sets
            // the flag.
            armed |= bean.id.equals(key) && bean.time == kickOff;
        }
        assertTrue(armed);
    }

    @Test
    public void aFollowedRowReusedForAnotherMatchSaysSubscribe() throws Exception {
        // Clearing the singleton makes the database open with this test's application.
        ReflectionHelpers.setStaticField(JishiDBUtils.class, "instance", null);
        FootballMoreActivity activity = Robolectric.buildActivity(FootballMoreActivity.class).setup().visible().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.alc_football_more_viewpager);
        RecyclerView list = rows(pager.getChildAt(0), schedule(Calendar.getInstance()).length());
        View row = list.getChildAt(0);
        CheckedTextView follow = (CheckedTextView) row.findViewById(R.id.alc_card_football_dingyue_checked);
        follow.performClick();
        assertEquals(activity.getString(R.string.alc_card_football_subscribed), follow.getText().toString());
        // scrolled away, the row's holder now shows the second match, which is not followed
        list.getAdapter().bindViewHolder(list.getChildViewHolder(row), 1);
        assertFalse(follow.isChecked());
        assertEquals(activity.getString(R.string.alc_card_football_subscribe), follow.getText().toString());
    }
}
