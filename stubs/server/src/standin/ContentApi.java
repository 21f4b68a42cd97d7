/*
 * Answers the content endpoints from the rows of Data's tables. handle dispatches on the path
 * after "/content", and each helper turns rows into the JSON maps the app reads, with links under
 * the server's base URL. Time-dependent results are worked out on every request against the
 * current clock in Beijing time: the latest lottery draws, live and upcoming matches, the current
 * promos and the folk news published by now. Values that would be random, such as draws and
 * fortune scores, come from a Random seeded by the request's own data, so the same question gets
 * the same answer. A malformed date ends the request with a 400 raised in parse.
 */
package standin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

/**
 * The app's content API (ApiClient, paths under /content). Days and clock times are Beijing time.
 */
class ContentApi {
    private static final TimeZone ZONE = TimeZone.getTimeZone("Asia/Shanghai");
    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private final Data data;
    private final StandInServer server;
    private final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    ContentApi(Data data, StandInServer server) {
        this.data = data;
        this.server = server;
    }

    StandInServer.Reply handle(StandInServer.Request r) {
        switch (r.path.substring("/content".length())) {
            case "/jokes":
                return jokes(r);
            case "/lottery":
                return StandInServer.Reply.json(lottery());
            case "/football":
                return StandInServer.Reply.json(Json.map("recommend", upcomingMatches(4)));
            case "/football/schedule":
                return StandInServer.Reply.json(matchesOn(day(r.need("date"))));
            case "/folk-news":
                return StandInServer.Reply.json(Json.map("list", folkNews()));
            case "/festivals":
                return StandInServer.Reply.json(Json.map("status", 1, "message", "ok", "body",
                        Json.map("lists", festivals(r.need("ids").split(",")))));
            case "/books":
                return StandInServer.Reply.json(books());
            case "/fortune":
                return StandInServer.Reply.json(Json.map("status", 200, "body", fortune(r)));
            case "/position":
                return StandInServer.Reply.json(Json.map("ip", r.remoteIp));
            case "/analytics":
                return analytics(r);
            case "/ads":
                return StandInServer.Reply.json(Json.map("status", 1, "content", ads(r.need("type"))));
            case "/card-ads":
                return StandInServer.Reply.json(Json.map("lists", cardAds()));
            case "/splash":
                Map<String, String> splash = promo("splash");
                return StandInServer.Reply.json(splash == null ? Json.map("status", 200) : Json.map("status", 200, "data",
                        Json.map("id", Integer.parseInt(splash.get("id")), "title", splash.get("title"),
                                "link", server.baseUrl() + splash.get("link"), "imageUrl", server.baseUrl() + "/images/" + splash.get("image"),
                                "beginTime", begin(splash) / 1000, "expiresTime", end(splash) / 1000 - 1,
                                "showTime", Integer.parseInt(splash.get("seconds")))));
            case "/home-ad":
                Map<String, String> home = promo("home");
                return StandInServer.Reply.json(home == null ? Json.map() : Json.map("action_type", Integer.parseInt(home.get("action")),
                        "begin_time", begin(home) / 1000, "expires_time", end(home) / 1000 - 1,
                        "show_time", Integer.parseInt(home.get("seconds")), "img", server.baseUrl() + "/images/" + home.get("image"),
                        "link", server.baseUrl() + home.get("link"), "title", home.get("title")));
            default:
                return StandInServer.Reply.error(404, "no such endpoint: " + r.path);
        }
    }

    /** A page of jokes: rows (page-1)*size up to page*size; past the end the list is empty. */
    private StandInServer.Reply jokes(StandInServer.Request r) {
        int page = (int) r.number("page", 1, 1);
        int size = (int) r.number("size", 1, 10);
        List<Map<String, String>> rows = data.table("jokes");
        List<Object> list = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
            Map<String, String> row = rows.get(i);
            list.add(Json.map("id", row.get("id"), "cat", row.get("cat"), "content", row.get("content"),
                    "update_at", row.get("updated")));
        }
        return StandInServer.Reply.json(Json.map("list", list, "page", page, "total", rows.size()));
    }

    /** For each game, its latest draw at or before now; the numbers follow from the game and the issue. */
    private Object lottery() {
        Map<String, Object> result = Json.map();
        Calendar now = calendar(System.currentTimeMillis());
        for (Map<String, String> game : data.table("lottery_games")) {
            Calendar day = startOfDay(now.getTimeInMillis());
            // Looks back at most 14 days, so a game with no draw day in that span is left out of
            // the result.
            for (int back = 0; back < 14; back++, day.add(Calendar.DAY_OF_MONTH, -1)) {
                long drawTime = at(day, game.get("time"));
                if (drawsOn(game, day) && drawTime <= now.getTimeInMillis()) {
                    result.put(game.get("id"), draw(game, day, drawTime));
                    break;
                }
            }
        }
        return result;
    }

    private Object draw(Map<String, String> game, Calendar day, long drawTime) {
        // the issue: year and the number of draws since New Year
        Calendar c = (Calendar) day.clone();
        int count = 0;
        for (c.set(Calendar.DAY_OF_YEAR, 1); !c.after(day); c.add(Calendar.DAY_OF_MONTH, 1)) {
            if (drawsOn(game, c)) {
                count++;
            }
        }
        String issue = day.get(Calendar.YEAR) + String.format(Locale.US, "%03d", count);
        // The draws are not real results. The seed is the game id plus the issue, so every request
        // for one issue gives the same numbers. For example, the 40th draw of a year has the year
        // followed by 040 as its issue.
        Random random = new Random((game.get("id") + issue).hashCode());
        List<Object> numbers = new ArrayList<>();
        boolean digits = "digits".equals(game.get("kind"));
        numbers.addAll(pick(random, Integer.parseInt(game.get("count_a")), Integer.parseInt(game.get("max_a")), digits));
        int countB = Integer.parseInt(game.get("count_b"));
        numbers.addAll(pick(random, countB, Integer.parseInt(game.get("max_b")), false));
        String luckyBlue = countB > 0 ? pick(random, 1, Integer.parseInt(game.get("max_b")), false).get(0) : "";
        return Json.map("game", Json.map("id", game.get("id"), "name", game.get("name"), "url", server.baseUrl() + game.get("url")),
                "issue", issue, "time", format("yyyy-MM-dd HH:mm", drawTime), "luckyBlue", luckyBlue, "numbers", numbers);
    }

    /** count numbers: digits 0-9 (repeats allowed, in draw order), else distinct 1..max, sorted, two digits. */
    private static List<String> pick(Random random, int count, int max, boolean digits) {
        List<String> out = new ArrayList<>();
        if (digits) {
            for (int i = 0; i < count; i++) {
                out.add(String.valueOf(random.nextInt(10)));
            }
            return out;
        }
        List<Integer> pool = new ArrayList<>();
        for (int i = 1; i <= max; i++) {
            pool.add(i);
        }
        Collections.shuffle(pool, random);
        List<Integer> chosen = new ArrayList<>(pool.subList(0, count));
        Collections.sort(chosen);
        for (int n : chosen) {
            out.add(String.format(Locale.US, "%02d", n));
        }
        return out;
    }

    private static boolean drawsOn(Map<String, String> game, Calendar day) {
        return ("," + game.get("weekdays") + ",").contains("," + isoWeekday(day) + ",");
    }

    /** The matches not yet over, from today on, by kick-off; at most max. */
    private List<Object> upcomingMatches(int max) {
        long now = System.currentTimeMillis();
        List<Object> out = new ArrayList<>();
        Calendar day = startOfDay(now);
        for (int i = 0; i < 7 && out.size() < max; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            for (Map<String, Object> match : matchesOn(day)) {
                // A match is taken to last two hours from kick-off, the same span that sets live
                // in matchesOn.
                long end = parse("yyyy-MM-dd HH:mm:ss", (String) match.get("matchTime")) + 2 * 3600000L;
                if (end > now && out.size() < max) {
                    out.add(match);
                }
            }
        }
        return out;
    }

    /** The fixtures of the day's weekday, by kick-off; issue = yyyyMMdd + number in the day. */
    private List<Map<String, Object>> matchesOn(Calendar day) {
        List<Map<String, String>> fixtures = new ArrayList<>();
        for (Map<String, String> f : data.table("football_fixtures")) {
            // Fixtures repeat weekly: a day gets the rows whose weekday matches its own, so every
            // week has the same schedule.
            if (Integer.parseInt(f.get("weekday")) == isoWeekday(day)) {
                fixtures.add(f);
            }
        }
        Collections.sort(fixtures, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> a, Map<String, String> b) {
                return a.get("time").compareTo(b.get("time"));
            }
        });
        long now = System.currentTimeMillis();
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0; i < fixtures.size(); i++) {
            Map<String, String> f = fixtures.get(i);
            long kickOff = at(day, f.get("time"));
            String number = String.format(Locale.US, "%03d", i + 1);
            String issue = format("yyyyMMdd", kickOff) + number;
            Map<String, Object> match = Json.map("issue", issue, "home", f.get("home"), "homeLogo", "",
                    "guest", f.get("guest"), "guestLogo", "", "league", f.get("league"),
                    "matchTime", format("yyyy-MM-dd HH:mm:ss", kickOff), "displayIssue", WEEK[isoWeekday(day) - 1] + number,
                    "live", now >= kickOff && now < kickOff + 2 * 3600000L,
                    "url", server.baseUrl() + "/web/football/" + issue + ".html?fr=almanac");
            out.add(match);
        }
        return out;
    }

    /** The splash or home pop-up ad (kind) whose days take in today, if any. */
    private Map<String, String> promo(String kind) {
        long now = System.currentTimeMillis();
        for (Map<String, String> row : data.table("promos")) {
            if (row.get("kind").equals(kind) && begin(row) <= now && now < end(row)) {
                return row;
            }
        }
        return null;
    }

    /** The start of an ad's first day and the end of its last, in epoch milliseconds. */
    private static long begin(Map<String, String> promo) {
        return parse("yyyy-MM-dd", promo.get("begin"));
    }

    private static long end(Map<String, String> promo) {
        return day(promo.get("end")).getTimeInMillis() + 86400000L;
    }

    /** Folk news published by now, newest first; create_at in epoch seconds. */
    /** The text ads of one ad type (the huangli page's bottom line), in their sort order. */
    private List<Object> ads(String type) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> row : data.table("ads")) {
            if (row.get("type").equals(type)) {
                out.add(Json.map("adid", row.get("adid"), "title", row.get("title"), "linkurl",
                        server.baseUrl() + row.get("link"), "picpath", "", "adtype", "0", "apptype", "0",
                        "isshow", "1", "sort", row.get("sort")));
            }
        }
        return out;
    }

    /**
     * The calendar's ad cards: the "card" rows, as text cards at their sort position; they carry no
     * showing window, so none shows.
     */
    private List<Object> cardAds() {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> row : data.table("ads")) {
            if (row.get("type").equals("card")) {
                out.add(Json.map("show_type", 1, "position", Integer.parseInt(row.get("sort")), "title", row.get("title"),
                        "link", server.baseUrl() + row.get("link")));
            }
        }
        return out;
    }

    private List<Object> folkNews() {
        List<Map<String, String>> rows = new ArrayList<>(data.table("folk_news"));
        Collections.sort(rows, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> a, Map<String, String> b) {
                return b.get("published").compareTo(a.get("published"));
            }
        });
        List<Object> out = new ArrayList<>();
        for (Map<String, String> row : rows) {
            long published = parse("yyyy-MM-dd HH:mm", row.get("published"));
            if (published <= System.currentTimeMillis()) {
                out.add(Json.map("id", Integer.parseInt(row.get("id")), "title", row.get("title"),
                        "url", server.baseUrl() + "/web/news/" + row.get("id") + ".html", "create_at", published / 1000));
            }
        }
        return out;
    }

    /** The asked festivals in the asked order; an id with no stored text comes back marked empty. */
    private List<Object> festivals(String[] ids) {
        List<Map<String, String>> rows = data.table("festivals");
        List<Object> out = new ArrayList<>();
        for (String id : ids) {
            Map<String, String> found = null;
            int rowId = 0;
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).get("device_map_id").equals(id.trim())) {
                    found = rows.get(i);
                    rowId = i + 1;
                }
            }
            int mapId = Integer.parseInt(id.trim());
            if (found == null) {
                out.add(Json.map("id", 0, "device_map_id", mapId, "title", "", "content", "", "extra", Json.map("is_empty", true)));
                continue;
            }
            long updated = parse("yyyy-MM-dd HH:mm", found.get("updated")) / 1000;
            out.add(Json.map("id", rowId, "device_map_id", mapId, "create_at", updated, "update_at", updated,
                    "img", server.baseUrl() + found.get("img"), "url", server.baseUrl() + "/web/festival/" + mapId + ".html",
                    "title", found.get("title"), "content", found.get("content"), "date_calendar", found.get("date_calendar"),
                    "date_lunar", found.get("date_lunar"), "extra", Json.map("is_empty", false)));
        }
        return out;
    }

    private List<Object> books() {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> row : data.table("books")) {
            out.add(Json.map("title", row.get("title"), "detail", row.get("detail"), "img", server.baseUrl() + row.get("img"),
                    "url", server.baseUrl() + row.get("url"), "isBigImg", "1".equals(row.get("big"))));
        }
        return out;
    }

    /**
     * Seven days of fortune from the asked day: each score 40-100 follows from the person (name,
     * sex, birth, lunar or not), the day and the kind, so the same question gets the same answer.
     * The words of each band come from the fortune table.
     */
    private List<Object> fortune(StandInServer.Request r) {
        r.need("date");
        long daySeconds = r.number("date", 0, 0);
        String person = r.need("name") + "|" + r.get("sex") + "|" + r.need("birth") + "|" + r.get("islunar");
        Calendar day = startOfDay(daySeconds * 1000);
        List<Map<String, String>> bands = data.table("fortune");
        List<Object> out = new ArrayList<>();
        String[] kinds = {"love", "work", "money", "body"};
        for (int d = 0; d < 7; d++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            Random random = new Random((person + "|" + day.getTimeInMillis()).hashCode());
            // the asked moment + d days, so the entry falls in the asker's own day
            Map<String, Object> item = Json.map("date", daySeconds + d * 86400L);
            int sum = 0;
            for (String kind : kinds) {
                int score = 40 + random.nextInt(61);
                sum += score;
                item.put(kind, Json.map("index", String.valueOf(score), "haul", band(bands, score).get("haul")));
            }
            int complex = Math.round(sum / 4f);
            item.put("complex", Json.map("index", String.valueOf(complex), "haul", band(bands, complex).get("haul")));
            item.put("analysis", band(bands, complex).get("analysis"));
            List<Object> numbers = new ArrayList<>();
            numbers.addAll(pick(random, 2, 9, false));
            item.put("number", numbers);
            out.add(item);
        }
        return out;
    }

    private static Map<String, String> band(List<Map<String, String>> bands, int score) {
        Map<String, String> best = bands.get(0);
        for (Map<String, String> b : bands) {
            if (score >= Integer.parseInt(b.get("min")) && Integer.parseInt(b.get("min")) >= Integer.parseInt(best.get("min"))) {
                best = b;
            }
        }
        return best;
    }

    /** Keeps each usage report; a report without the device, version or platform is refused. */
    private StandInServer.Reply analytics(StandInServer.Request r) {
        r.need("udid");
        r.need("version");
        r.need("platform");
        // Reports are only kept in memory, and count is the number kept since the server started.
        reports.add(r.params);
        return StandInServer.Reply.json(Json.map("status", 1, "count", reports.size()));
    }

    // ---- dates (Beijing time) ----

    private static Calendar calendar(long millis) {
        Calendar c = Calendar.getInstance(ZONE, Locale.CHINA);
        c.setTimeInMillis(millis);
        return c;
    }

    private static Calendar startOfDay(long millis) {
        Calendar c = calendar(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static Calendar day(String yyyyMMdd) {
        return startOfDay(parse("yyyy-MM-dd", yyyyMMdd));
    }

    /** The moment "HH:mm" on the day. */
    private static long at(Calendar day, String hhmm) {
        String[] hm = hhmm.split(":");
        return day.getTimeInMillis() + (Integer.parseInt(hm[0]) * 60L + Integer.parseInt(hm[1])) * 60000L;
    }

    /** 1 = Monday ... 7 = Sunday. */
    private static int isoWeekday(Calendar day) {
        int w = day.get(Calendar.DAY_OF_WEEK);
        return w == Calendar.SUNDAY ? 7 : w - 1;
    }

    private static String format(String pattern, long millis) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(ZONE);
        return f.format(new Date(millis));
    }

    private static long parse(String pattern, String text) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(ZONE);
        f.setLenient(false);
        try {
            return f.parse(text).getTime();
        } catch (ParseException e) {
            throw new StandInServer.Reply.Failure(StandInServer.Reply.error(400, "not a date (" + pattern + "): " + text));
        }
    }
}
