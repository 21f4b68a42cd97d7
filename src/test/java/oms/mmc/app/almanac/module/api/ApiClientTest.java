/*
 * Each test makes one ApiClient request through the real transport to the local server in the
 * inherited server field. It waits on an Answer until onFinish runs and parses the body with the
 * app's own parsers, so both the request's parameters and the parsing are checked. Answer records
 * what reached onSuccess and onFail, and await() drains the main looper while waiting. The last
 * two tests take the error path: an HTTP 400 must arrive as error code 400 and a refused
 * connection as -1, with body left null.
 */
package oms.mmc.app.almanac.module.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.nlf.calendar.Solar;
import com.velviria.base.http.error.HttpError;
import com.velviria.core.callback.RequestCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.almanac.home.common.model.CardItem;
import oms.mmc.app.almanac.module.http.fest.FestivalsDetails;
import oms.mmc.app.almanac.ui.date.calendar.bean.FootballData;
import oms.mmc.app.almanac.ui.date.calendar.bean.LotteryResult;
import oms.mmc.app.almanac.ui.date.calendar.bean.NewsParser;
import oms.mmc.app.almanac.ui.date.calendar.bean.SettingItem;
import oms.mmc.app.almanac.ui.date.calendar.bean.YunshiBean;
import oms.mmc.app.almanac.ui.date.calendar.bean.YunshiContacts;
import oms.mmc.app.almanac.ui.date.calendar.parser.FeaturedParser;
import oms.mmc.app.almanac.ui.date.calendar.parser.RecommendParser;
import oms.mmc.app.almanac.ui.zeri.bean.ResultData;
import oms.mmc.app.almanac.ui.zeri.bean.ZeriResult;
import oms.mmc.app.almanac.util.AlmanacConfig;
import oms.mmc.app.almanac.util.JsonUtils;
import oms.mmc.app.almanac.ServerTest;

/**
 * ApiClient's requests go through the real transport to the local stand-in server, and the app's
 * own parsers read the answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest extends ServerTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /** Records what reaches the callback; onFail is the last step of the error path. */
    private static class Answer extends RequestCallback {
        String body;
        HttpError error;
        boolean finished;

        Answer(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(String result) {
            body = result;
        }

        @Override
        public void onFail(HttpError e) {
            error = e;
        }

        @Override
        public void onFinish() {
            finished = true;
        }

        /**
         * The callbacks are run by idling the main looper, so await idles it in 10 ms steps for up
         * to 10 seconds; if onFinish never ran, it fails with "no answer".
         */
        Answer await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (!finished && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no answer", finished);
            return this;
        }
    }

    @Test
    public void jokesComeAPageAtATime() throws Exception {
        Answer a = new Answer(context);
        // Page 2 with size 5 must give exactly five jokes, and the server log must show those two
        // query values with status 200.
        ApiClient.requestDefaultPage(context, 2, 5, a);
        List<NewsParser.NewsItem> jokes = NewsParser.parseNews(a.await().body);
        assertEquals(5, jokes.size());
        assertTrue(jokes.get(0).getContent().startsWith("妈妈"));
        // server.requests() keeps one log line per request, so the last line belongs to this
        // request.
        assertTrue(server.requests().get(server.requests().size() - 1).contains("GET /content/jokes?page=2&size=5 -> 200"));
    }

    @Test
    public void lotteryGivesTheLatestDrawOfEachGame() throws Exception {
        Answer a = new Answer(context);
        ApiClient.requestLottery(context, a);
        List<LotteryResult> draws = LotteryResult.parseLotteries(a.await().body);
        // Three games come back; the first, 双色球, draws 7 numbers and the third draws 3.
        assertEquals(3, draws.size());
        assertEquals("双色球", draws.get(0).game.gameName);
        assertEquals(7, draws.get(0).numbers.length);
        assertEquals(3, draws.get(2).numbers.length);
    }

    @Test
    public void dateSelectionAnswersTheAskedType() throws Exception {
        java.util.Calendar c = java.util.Calendar.getInstance();
        // clear() zeroes every field, so start is exactly noon on the 1st with no stray seconds or
        // milliseconds; the end is the 31st at the same time.
        c.clear();
        c.set(2028, java.util.Calendar.MARCH, 1, 12, 0);
        long start = c.getTimeInMillis();
        c.set(java.util.Calendar.DAY_OF_MONTH, 31);
        Answer a = new Answer(context);
        ApiClient.requestChoice(context, "纳采", 0, start, c.getTimeInMillis(), 0, 0, 1, a);
        ZeriResult result = JsonUtils.fromJson(a.await().body, ZeriResult.class);
        List<String> expected = new ArrayList<String>();
        // The expected list comes from the lunar library: s.next(1) walks every day until the
        // month changes, and each day whose getDayYi() contains the asked type is kept as "day
        // type"; the server's list must match it in both content and order.
        for (Solar s = Solar.fromYmd(2028, 3, 1); s.getMonth() == 3; s = s.next(1)) {
            if (s.getLunar().getDayYi().contains("纳采")) {
                expected.add(s.getDay() + " 纳采");
            }
        }
        List<String> listed = new ArrayList<String>();
        for (ResultData.Item item : result.dates.list) {
            listed.add(item.day + " " + item.yi);
        }
        assertEquals(expected, listed);
    }

    @Test
    public void recommendedMatchesAreNotOverYet() throws Exception {
        Answer a = new Answer(context);
        ApiClient.requestFootball(context, a);
        List<FootballData> matches = RecommendParser.parseRecommend(a.await().body);
        assertFalse(matches.isEmpty());
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
        for (FootballData m : matches) {
            // A status is a start time in Shanghai time; adding two hours (7,200,000 ms) must
            // still lie after now, so no recommended match started more than two hours ago.
            assertTrue(f.parse(m.getStatus()).getTime() + 2 * 3600000L > System.currentTimeMillis());
        }
    }

    @Test
    public void scheduleHoldsTheMatchesOfTheAskedDay() throws Exception {
        Answer a = new Answer(context);
        ApiClient.requestFootballSchedule(context, "2026-12-19", a);
        List<FootballData> matches = RecommendParser.parseMatches(a.await().body);
        // Three matches for the asked day, the first having issue "20261219001" and starting at
        // 15:30.
        assertEquals(3, matches.size());
        assertEquals("20261219001", matches.get(0).getIssue());
        assertEquals("2026-12-19 15:30:00", matches.get(0).getStatus());
    }

    @Test
    public void folkNewsComeNewestFirst() throws Exception {
        Answer a = new Answer(context);
        ApiClient.requestNews(context, a);
        List<CardItem> news = CardItem.parseList(a.await().body);
        // At least three articles are needed so that positions 0 and 1 both exist for the order
        // check.
        assertTrue(news.size() >= 3);
        // the stored articles' ids grow with their publishing time
        assertTrue(news.get(0).getUrl().compareTo(news.get(1).getUrl()) > 0);
    }

    @Test
    public void festivalsComeInTheAskedOrder() throws Exception {
        Answer a = new Answer(context);
        ApiClient.requestFestivals(context, a, "2101", "4");
        // The reply is read with FestivalsDetails.toBean; the first entry is 春节, and the second
        // carries device_map_id 4, the value asked for, with an empty extra.
        FestivalsDetails details = new FestivalsDetails().toBean(a.await().body);
        assertEquals("春节", details.lists.get(0).title);
        assertEquals(4, details.lists.get(1).device_map_id);
        assertTrue(details.lists.get(1).extra.isEmpty);
    }

    @Test
    public void booksPutTheBigPicturesFirst() throws Exception {
        Answer a = new Answer(context);
        ApiClient.requestChannelList(context, a);
        List<SettingItem> books = FeaturedParser.parse(a.await().body);
        // FeaturedParser marks a big-picture book through isChecked, and positions 0 and 4 must
        // carry that mark.
        assertTrue(books.get(0).isChecked());
        assertTrue(books.get(4).isChecked());
    }

    @Test
    public void fortuneStartsOnTheAskedDay() throws Exception {
        YunshiContacts contact = new YunshiContacts();
        contact.name = "张三";
        contact.sex = true;
        contact.birth = 631152000000L;
        Answer a = new Answer(context);
        ApiClient.requestContactFortune(context, contact, 1765728000L, a);
        JSONObject first = new JSONObject(a.await().body).getJSONArray("body").getJSONObject(0);
        YunshiBean day = new YunshiBean().toBean(first.toString());
        assertEquals(1765728000L, day.date);
        // complex.index arrives as a string; it must parse as an integer between 40 and 100
        // inclusive.
        int score = Integer.parseInt(day.complex.index);
        assertTrue(score >= 40 && score <= 100);
    }

    @Test
    public void aServerErrorReachesTheErrorPath() throws Exception {
        Answer a = new Answer(context);
        // Page 0 makes the server answer 400, and that status must reach onFail as the error code
        // while onSuccess never runs.
        ApiClient.requestDefaultPage(context, 0, 10, a);
        a.await();
        assertNull(a.body);
        assertEquals(400, a.error.code);
    }

    @Test
    public void aFailedConnectionReachesTheErrorPath() throws Exception {
        // Binding port 0 makes the system pick a free port, and closing the socket leaves nothing
        // listening there, so a request to that address is refused and no HTTP status exists,
        // which gives code -1.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        AlmanacConfig.setBaseUrl("http://127.0.0.1:" + port);
        Answer a = new Answer(context);
        ApiClient.requestLottery(context, a);
        a.await();
        assertNull(a.body);
        assertEquals(-1, a.error.code);
    }
}
