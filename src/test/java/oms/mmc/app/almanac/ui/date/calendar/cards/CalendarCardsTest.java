/*
 * Checks the calendar's content cards against the test server, whose base URL the tests read. Each
 * test asks CardViewManager for the card of one type and builds and binds its view for one fixed
 * day. It then polls the main looper until the card's text shows the data. Where a test first
 * fetches the reply itself, the expected values come from that same reply, so the checks follow
 * whatever the server holds. Taps are checked through the next activity the host activity started.
 * The last tests point the base URL at "/missing" to reach the cache and error paths.
 */
package oms.mmc.app.almanac.ui.date.calendar.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;
import java.util.Calendar;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.data.AlmanacData;
import oms.mmc.app.almanac.data.AlmanacDataLoader;
import oms.mmc.app.almanac.ui.SettingActivityTest;
import oms.mmc.app.almanac.ui.date.calendar.FootballMoreActivity;
import oms.mmc.app.almanac.ui.date.calendar.YunshiContactsActivity;
import oms.mmc.app.almanac.ui.date.calendar.YunshiDetailActivity;
import oms.mmc.app.almanac.ui.date.calendar.ad.cache.AdCardCache;
import oms.mmc.app.almanac.util.AlmanacConfig;
import oms.mmc.app.almanac.ServerTest;

/**
 * The server-fed cards as CalendarFragment builds them (CardViewManager, createView, bindView),
 * answered by the local stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarCardsTest extends ServerTest {
    /**
     * A plain set-up activity that hosts the cards and records the activities they start.
     */
    private Activity activity;
    /**
     * Almanac data of the fixed day, bound to every card these tests show.
     */
    private AlmanacData day;

    @Before
    public void setUp() {
        // The language is set before any card is made, because the assertions compare fixed
        // Chinese texts.
        SettingActivityTest.pickSimplified();
        // Cards an earlier test made belong to that test's application: start with none.
        ReflectionHelpers.setStaticField(CardViewManager.class, "instance", null);
        // Taken through its whole start, so cards can inflate views and start activities from it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Calendar c = Calendar.getInstance();
        // Hour, minute and second are set to zero; milliseconds keep the current value.
        c.set(2026, Calendar.MARCH, 7, 0, 0, 0);
        day = AlmanacDataLoader.load(activity, c);
    }

    /**
     * Follows a list building one row. getCardView picks the card for the type, createView
     * inflates it with no parent at position 0, and bindView fills it for the day.
     */
    private View show(Card.CType type) {
        BaseCard card = CardViewManager.getInstance().getCardView(activity, new Card(type));
        View view = card.createView(LayoutInflater.from(activity), null, 0, day);
        card.bindView(view, null, 0, day);
        return view;
    }

    /**
     * Polls for up to 5 s, idling the main looper each round so that posted results are applied,
     * until the TextView has non-empty text containing the wanted value. On timeout it returns
     * quietly, leaving the next assertions to fail. Because contains("") is always true,
     * waitFor(view, id, "") waits for any text at all.
     */
    private static void waitFor(View view, int id, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            TextView tv = (TextView) view.findViewById(id);
            if (tv != null && tv.getText().length() > 0 && tv.getText().toString().contains(text)) {
                return;
            }
            Thread.sleep(10);
        }
    }

    /** The server's answer to a request of a card. */
    private static String fetch(String path) throws Exception {
        // The "\\A" delimiter makes next() return the whole reply as one token.
        return new Scanner(new URL(server.baseUrl() + path).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private static String text(View view, int id) {
        // A missing id gives a NullPointerException, which turns an absent row into a test error.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void footballShowsTheServersNextTwoMatchesAndOpensTheMorePage() throws Exception {
        // Expected names come from the same reply the card fetches, not from fixed strings.
        JSONArray next = new JSONObject(fetch("/content/football")).getJSONArray("recommend");
        View view = show(Card.CType.FOOTBALL);
        // Seeing the first match's home team shows the reply has been bound.
        waitFor(view, R.id.alc_card_football_home_name, next.getJSONObject(0).getString("home"));
        LinearLayout rows = (LinearLayout) view.findViewById(R.id.alc_card_football_container);
        // Two rows, one per match shown.
        assertEquals(2, rows.getChildCount());
        assertEquals(next.getJSONObject(0).getString("home"), text(rows.getChildAt(0), R.id.alc_card_football_home_name));
        assertEquals(next.getJSONObject(1).getString("guest"), text(rows.getChildAt(1), R.id.alc_card_football_guest_name));
        TextView follow = (TextView) rows.getChildAt(0).findViewById(R.id.alc_card_football_dingyue_checked);
        assertEquals("订阅", follow.getText().toString()); // the follow toggle shows its label before the first tap
        // The tap switches the toggle to its followed label at once, with no wait.
        follow.performClick();
        assertEquals("已订阅", follow.getText().toString());
        // The card's more button must start FootballMoreActivity.
        view.findViewById(R.id.alc_home_hl_more_btn).performClick();
        assertEquals(FootballMoreActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lotteryShowsEachGamesLatestDrawAndOpensItsPage() throws Exception {
        // The ssq entry of the server's reply: its issue, numbers and game page.
        JSONObject ssq = new JSONObject(fetch("/content/lottery")).getJSONObject("ssq");
        View view = show(Card.CType.CAIPIAO);
        waitFor(view, R.id.alc_card_caipiao_issue, ssq.getString("issue"));
        LinearLayout rows = (LinearLayout) view.findViewById(R.id.alc_card_caipiao_rootview);
        // One row per lottery game, with ssq as the first.
        assertEquals(3, rows.getChildCount());
        assertEquals("双色球", text(rows.getChildAt(0), R.id.alc_card_caipiao_name));
        // Index 6 is the seventh number of the draw, shown in alc_card_caipiao_item_6.
        assertEquals(ssq.getJSONArray("numbers").getString(6), text(rows.getChildAt(0), R.id.alc_card_caipiao_item_6));
        rows.getChildAt(0).performClick();
        String url = shadowOf(activity).getNextStartedActivity().getStringExtra("ext_data");
        // The opened page's URL begins with the game's url and has further query parameters added.
        assertTrue(url, url.startsWith(ssq.getJSONObject("game").getString("url")));
        assertEquals("almanac", Uri.parse(url).getQueryParameter("fr")); // the IMEI is a parameter of its own
    }

    @Test
    public void lotteryShowsTheNewDrawOverTheCachedOne() throws Exception {
        JSONObject reply = new JSONObject(fetch("/content/lottery"));
        String issue = reply.getJSONObject("ssq").getString("issue");
        reply.getJSONObject("ssq").put("issue", "2000001"); // an earlier draw, kept from a past day
        // The reply is saved through the same card with its cacheKey, so it lands where the card
        // reads its cache before the server answers.
        BaseCard card = CardViewManager.getInstance().getCardView(activity, new Card(Card.CType.CAIPIAO));
        card.save(card.cacheKey(Card.CType.CAIPIAO), reply.toString());
        View view = show(Card.CType.CAIPIAO);
        // Waiting for the server's issue shows that the fresh reply replaces the cached draw once
        // it arrives.
        waitFor(view, R.id.alc_card_caipiao_issue, issue);
        String shown = text(view, R.id.alc_card_caipiao_issue);
        assertTrue(shown, shown.contains(issue));
    }

    @Test
    public void hotNewsShowsThreeOfTheServersHeadlines() throws Exception {
        // Every server headline goes into a set, since the card may show any three of them.
        JSONArray hot = new JSONObject(fetch("/content/hotnews")).getJSONArray("data");
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < hot.length(); i++) {
            titles.add(hot.getJSONObject(i).getString("title"));
        }
        View view = show(Card.CType.HOTNEWS);
        // An empty value matches any text, so this only waits for the first row to be filled.
        waitFor(view, R.id.alc_card_content_tv, "");
        LinearLayout rows = (LinearLayout) view.findViewById(R.id.alc_news_rootview);
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            shown.add(text(rows.getChildAt(i), R.id.alc_card_content_tv));
        }
        // Three distinct titles are required; a repeated headline would shrink the set below
        // three.
        assertEquals(3, shown.size());
        assertTrue(shown.toString(), titles.containsAll(shown));
    }

    @Test
    public void jokeShowsTheFirstPageOneAtATime() throws Exception {
        View view = show(Card.CType.JOKE);
        // Waits for the first joke of the first page.
        waitFor(view, R.id.alc_card_joke_content, "上课睡觉");
        assertTrue(text(view, R.id.alc_card_joke_content).startsWith("老师：“你为什么上课睡觉？”"));
        assertEquals("换一个", text(view, R.id.alc_card_joke_next_tv));
        assertTrue(view.findViewById(R.id.alc_card_joke_share_ll).getVisibility() == View.VISIBLE
                && ((LinearLayout) view.findViewById(R.id.alc_card_joke_share_ll)).getChildCount() > 0);
        // The next button replaces the shown joke in place with the second one.
        view.findViewById(R.id.alc_card_joke_next_tv).performClick();
        assertTrue(text(view, R.id.alc_card_joke_content).startsWith("儿子问爸爸"));
    }

    @Test
    public void foodShowsTheServersDish() throws Exception {
        View view = show(Card.CType.TODAYFOOD);
        // Waits for the dish's title, then checks the title and the text as the server gives them.
        waitFor(view, R.id.alc_card_food_title_tv, "山药排骨汤");
        assertEquals("山药排骨汤", text(view, R.id.alc_card_food_title_tv));
        assertEquals("冬日暖身，山药健脾养胃，排骨炖足一小时。", text(view, R.id.alc_card_food_text_tv));
    }

    @Test
    public void booksShowBatchesOfFourWithTheBigPictureOnTop() throws Exception {
        View view = show(Card.CType.XIAOSHUO);
        // Waits for the top book's title, which is the first of the batch.
        waitFor(view, R.id.alc_card_xiaoshou_top_title, "山海经");
        assertEquals("山海经", text(view, R.id.alc_card_xiaoshou_top_title));
        ImageView cover = (ImageView) view.findViewById(R.id.alc_card_xiaoshou_top_image);
        // The cover loads after the text, so it is polled for separately, for up to 5 s.
        for (long end = System.currentTimeMillis() + 5000; cover.getDrawable() == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the cover the server serves", cover.getDrawable() != null);
        LinearLayout rows = (LinearLayout) view.findViewById(R.id.alc_xiaoshou_card_center);
        // Three rows under the big picture make a batch of four.
        assertEquals(3, rows.getChildCount());
        assertEquals("论语", text(rows.getChildAt(2), R.id.alc_card_content_tv));
        assertEquals("换一批", text(view, R.id.alc_xiaoshou_card_bottom));
        view.findViewById(R.id.alc_xiaoshou_card_bottom).performClick(); // the next four
        // After the tap, both the top book and the rows show the second batch.
        assertEquals("孙子兵法", text(view, R.id.alc_card_xiaoshou_top_title));
        assertEquals("史记", text(rows.getChildAt(2), R.id.alc_card_content_tv));
    }

    @Test
    public void healthNewsShowsTheFirstFiveOfItsType() throws Exception {
        View view = show(Card.CType.HEALTHINFO);
        // The first two items fill the top titles; the next three fill the rows.
        waitFor(view, R.id.alc_card_health_top_title_1, "冬季养生");
        assertEquals("每天走路六千步的好处", text(view, R.id.alc_card_health_top_title_2));
        LinearLayout rows = (LinearLayout) view.findViewById(R.id.alc_health_card_center);
        assertEquals(3, rows.getChildCount());
        assertEquals("睡前一杯温牛奶助眠", text(rows.getChildAt(2), R.id.alc_card_content_tv));
        assertEquals("换一批", text(view, R.id.alc_health_card_bottom));
    }

    @Test
    public void todayHistoryShowsEachDaysOwnPastEvents() throws Exception {
        View view = show(Card.CType.TODAYHISTORY);
        // The fixed day has one event, so only the first slot is filled.
        waitFor(view, R.id.alc_card_history_0, "1876");
        assertTrue(text(view, R.id.alc_card_history_0).startsWith("1876")); // 3-7's one event
        assertEquals(View.GONE, view.findViewById(R.id.alc_card_history_1).getVisibility());
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.DECEMBER, 22, 0, 0, 0);
        BaseCard card = CardViewManager.getInstance().getCardView(activity, new Card(Card.CType.TODAYHISTORY));
        // The same card rebinds the same view for another day. The old text must be replaced, and
        // slots that are not used must be hidden.
        card.bindView(view, null, 0, AlmanacDataLoader.load(activity, c));
        waitFor(view, R.id.alc_card_history_0, "1978");
        assertTrue(text(view, R.id.alc_card_history_0).startsWith("1978") && text(view, R.id.alc_card_history_1).startsWith("1989"));
        // Two events this time, so the third slot stays hidden.
        assertEquals(View.GONE, view.findViewById(R.id.alc_card_history_2).getVisibility());
    }

    @Test
    public void cardAdsOfTheServerAreKeptForTheCardList() throws Exception {
        String reply = fetch("/content/card-ads");
        // requestAds works in the background. The loop waits up to 5 s for the saved cache to
        // equal the server's reply.
        AdCardCache.requestAds(activity);
        for (long end = System.currentTimeMillis() + 5000; !reply.equals(AdCardCache.loadCache(activity)) && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(reply, AdCardCache.loadCache(activity));
        // parseAds yields one ad per entry of the reply's lists array.
        assertEquals(new JSONObject(reply).getJSONArray("lists").length(), AdCardCache.parseAds(reply).size());
    }

    @Test
    public void yunshiCardAddsAContactThenShowsScoresAndOpensDetail() throws Exception {
        View view = show(Card.CType.YUNSHI);
        // With no contact saved, the card shows its empty layout, and a tap on the card opens the
        // contacts screen.
        assertEquals(View.VISIBLE, view.findViewById(R.id.alc_card_yunshi_null_layout).getVisibility());
        view.performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(YunshiContactsActivity.class.getName(), add.getComponent().getClassName());

        YunshiContactsActivity contacts = Robolectric.buildActivity(YunshiContactsActivity.class, add).setup().get();
        ((EditText) contacts.findViewById(R.id.alc_yunshi_contacts_name)).setText("张三");
        contacts.findViewById(R.id.alc_yunshi_contacts_save).performClick();
        // Saving a contact with a name finishes the contacts screen.
        assertTrue(contacts.isFinishing());

        // A new card view is built now that the contact exists.
        view = show(Card.CType.YUNSHI);
        waitFor(view, R.id.alc_yunshi_user_name_tv, "分");
        String title = ((TextView) view.findViewById(R.id.alc_yunshi_user_name_tv)).getText().toString();
        // The title starts with the contact's name and ends with digits followed by 分.
        assertTrue(title, title.startsWith("张三的今日运势") && title.matches(".*\\d+分"));
        // The work bar draws its score as text. Drawing the bar onto a canvas and reading the
        // first drawn text event checks that label.
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 40, Bitmap.Config.ARGB_8888));
        view.findViewById(R.id.alc_yunshi_work_pb).draw(canvas);
        String bar = shadowOf(canvas).getDrawnTextEvent(0).text;
        assertTrue(bar, bar.matches("\\d+分"));
        view.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(YunshiDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen is given the bound day's time in whole seconds.
        assertEquals(day.solar.getTimeInMillis() / 1000, detail.getLongExtra("ext_data", 0));

        // a failed refresh brings the saved scores back
        AlmanacConfig.setBaseUrl(server.baseUrl() + "/missing");
        // Every request now fails, so only the saved scores can make the score layout visible.
        view = show(Card.CType.YUNSHI);
        View scores = view.findViewById(R.id.alc_yunshi_ll);
        for (long end = System.currentTimeMillis() + 5000; scores.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, scores.getVisibility());
    }

    @Test
    public void hotNewsErrorLeavesTheRetryState() throws Exception {
        // Every card request now fails.
        AlmanacConfig.setBaseUrl(server.baseUrl() + "/missing");
        View view = show(Card.CType.HOTNEWS);
        long end = System.currentTimeMillis() + 5000;
        View fail = view.findViewById(R.id.alc_item_loading_fali_view);
        while (fail.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The failure view must become visible within about 5 s.
        assertEquals(View.VISIBLE, fail.getVisibility());
        // No headline rows are added when the request fails.
        assertEquals(0, ((LinearLayout) view.findViewById(R.id.alc_news_rootview)).getChildCount());
    }
}
