package standin;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stands in for the subscriptions (订阅) service behind oms.mmc.app.almanac.dingyue.data.DyApiManager,
 * paths under /api/v2 and the image upload /api/v1/image. Channels (shares), their author, their
 * dated entries (agendas), who subscribes to what and uploaded images live in memory. The token a
 * request carries is checked against the account stand-in; a bad one answers HTTP 401 with
 * {"code": 30026}. Times are epoch seconds; days and months are read in the server's time zone.
 */
public class DingyueApi {
    static final int PAGE_SIZE = 10;

    private final StandInServer server;
    private final AccountApi account;
    private final Map<String, Map<String, Object>> shares = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> authors = new HashMap<>();
    private final Map<String, Map<String, Object>> agendas = new LinkedHashMap<>();
    private final Map<String, Set<String>> subscribed = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private int nextId = 1000;

    DingyueApi(StandInServer server, AccountApi account, HttpServer http) {
        this.server = server;
        this.account = account;
        http.createContext("/api/v1/image/files/", files());
    }

    synchronized StandInServer.Reply handle(StandInServer.Request r) {
        switch (r.path) {
            case "/api/v1/image":
                return image(r);
            case "/api/v2/shares/recommend.json":
                return list(recommend(r.get("type"), (int) r.number("page", 1, 1)));
            case "/api/v2/share.json": {
                Map<String, Object> share = share(r);
                return list(Collections.singletonList(share));
            }
            case "/api/v2/shares/create.json": {
                String sid = String.valueOf(nextId++);
                Map<String, Object> share = new LinkedHashMap<>();
                share.put("sid", sid);
                share.put("owner", user(r));
                share.put("created_at", String.valueOf(System.currentTimeMillis() / 1000));
                put(share, r, "title", "desc", "img", "type", "pass");
                shares.put(sid, share);
                return status(1, "sid", sid);
            }
            case "/api/v2/shares/edit.json":
                put(owned(r), r, "title", "desc", "img", "type", "pass");
                return status(1);
            case "/api/v2/shares/del.json": {
                String sid = (String) owned(r).get("sid");
                shares.remove(sid);
                authors.remove(sid);
                agendas.values().removeAll(agendasOf(sid, Long.MIN_VALUE, Long.MAX_VALUE));
                for (Set<String> sids : subscribed.values()) {
                    sids.remove(sid);
                }
                return status(1);
            }
            case "/api/v2/shares/uid.json": {
                String user = user(r);
                List<Map<String, Object>> mine = new ArrayList<>();
                for (Map<String, Object> share : shares.values()) {
                    if (user.equals(share.get("owner"))) {
                        mine.add(share);
                    }
                }
                return list(mine);
            }
            case "/api/v2/shares/subscribe.json": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (String sid : subscriptions(user(r))) {
                    list.add(shares.get(sid));
                }
                return list(list);
            }
            case "/api/v2/shares/isBelongTo.json":
                return status(share(r).get("owner").equals(user(r)) ? 1 : 0);
            case "/api/v2/subscribe.json":
                return status(subscriptions(user(r)).contains(share(r).get("sid")) ? 1 : 0);
            case "/api/v2/subscribe/modify.json": {
                Set<String> sids = subscriptions(user(r));
                String sid = (String) share(r).get("sid");
                if ("1".equals(r.get("type"))) {
                    sids.add(sid);
                } else if ("2".equals(r.get("type"))) {
                    sids.remove(sid);
                } else {
                    throw new StandInServer.Reply.Failure(StandInServer.Reply.error(400, "type must be 1 or 2"));
                }
                return status(1);
            }
            case "/api/v2/author.json": {
                Map<String, Object> author = authors.get(share(r).get("sid"));
                return StandInServer.Reply.json(author != null ? author : new LinkedHashMap<String, Object>());
            }
            case "/api/v2/authors/create.json": {
                Map<String, Object> author = new LinkedHashMap<>();
                author.put("sid", share(r).get("sid"));
                put(author, r, "name", "desc", "img");
                authors.put(r.get("sid"), author);
                return status(1);
            }
            case "/api/v2/agendas.json":
                return list(agendasOf((String) share(r).get("sid"), r.number("start", 0, 0),
                        r.number("end", 0, Long.MAX_VALUE)));
            case "/api/v2/agendas/everyday.json":
                return list(everyday((String) share(r).get("sid"), r.need("month")));
            case "/api/v2/agendas/create.json": {
                Map<String, Object> agenda = new LinkedHashMap<>();
                String aid = String.valueOf(nextId++);
                agenda.put("aid", aid);
                agenda.put("sid", share(r).get("sid"));
                agenda.put("r_type", 0);
                setAgenda(agenda, r);
                agendas.put(aid, agenda);
                return status(1, "aid", aid);
            }
            case "/api/v2/agendas/edit.json":
                setAgenda(agenda(r), r);
                return status(1);
            case "/api/v2/agendas/del.json":
                agendas.remove(agenda(r).get("aid"));
                return status(1);
            default:
                return StandInServer.Reply.error(404, "no such endpoint: " + r.path);
        }
    }

    /** Type 0 推荐: channels with an author, most entries first; 1 热门: most subscribers first; 2 最新: newest first. */
    private List<Map<String, Object>> recommend(String type, int page) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> share : shares.values()) {
            if (!"0".equals(type) || authors.containsKey(share.get("sid"))) {
                list.add(share);
            }
        }
        final String by = "0".equals(type) ? "entries" : "1".equals(type) ? "subscribers" : "created_at";
        Collections.sort(list, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare(rank(b, by), rank(a, by));
            }
        });
        int from = Math.min(list.size(), (page - 1) * PAGE_SIZE);
        return list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }

    private long rank(Map<String, Object> share, String by) {
        if ("entries".equals(by)) {
            return agendasOf((String) share.get("sid"), Long.MIN_VALUE, Long.MAX_VALUE).size();
        } else if ("subscribers".equals(by)) {
            return subscribers((String) share.get("sid"));
        }
        return Long.parseLong((String) share.get(by));
    }

    private int subscribers(String sid) {
        int n = 0;
        for (Set<String> sids : subscribed.values()) {
            n += sids.contains(sid) ? 1 : 0;
        }
        return n;
    }

    private List<Map<String, Object>> agendasOf(String sid, long start, long end) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> agenda : agendas.values()) {
            long time = (Long) agenda.get("r_time");
            if (sid.equals(agenda.get("sid")) && time >= start && time <= end) {
                list.add(agenda);
            }
        }
        Collections.sort(list, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare((Long) a.get("r_time"), (Long) b.get("r_time"));
            }
        });
        return list;
    }

    /** The days of the month ("yyyy-MM") that have entries: {"date": "yyyy-MM-dd", "num"}. */
    private List<Map<String, Object>> everyday(String sid, String month) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        TreeMap<String, Integer> counts = new TreeMap<>();
        for (Map<String, Object> agenda : agendasOf(sid, Long.MIN_VALUE, Long.MAX_VALUE)) {
            String date = day.format(new Date((Long) agenda.get("r_time") * 1000));
            if (date.startsWith(month + "-")) {
                counts.put(date, counts.containsKey(date) ? counts.get(date) + 1 : 1);
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            list.add(Json.map("date", e.getKey(), "num", e.getValue()));
        }
        return list;
    }

    private void setAgenda(Map<String, Object> agenda, StandInServer.Request r) {
        put(agenda, r, "title", "desc", "img");
        agenda.put("r_time", r.number("r_time", 0, 0));
        if (r.get("r_type") != null) {
            agenda.put("r_type", (int) r.number("r_type", 0, 0));
        }
    }

    /** The image file field "image", kept and served under /api/v1/image/files/. */
    private StandInServer.Reply image(StandInServer.Request r) {
        byte[] image = AccountApi.multipart(r).get("image");
        if (image == null) {
            return StandInServer.Reply.error(400, "missing image");
        }
        String name = (nextId++) + ".jpg";
        images.put(name, image);
        return StandInServer.Reply.json(Json.map("url", server.baseUrl() + "/api/v1/image/files/" + name));
    }

    private HttpHandler files() {
        return AccountApi.files(this, images, "/api/v1/image/files/");
    }

    /** The user the request's token belongs to; a missing or unknown token answers 401 with code 30026. */
    private String user(StandInServer.Request r) {
        String user = account.userOf(r.get("token"));
        if (user == null) {
            throw new StandInServer.Reply.Failure(new StandInServer.Reply(401, "application/json",
                    Json.write(Json.map("code", AccountApi.BAD_TOKEN, "msg", "token invalid"))));
        }
        return user;
    }

    private Set<String> subscriptions(String user) {
        if (!subscribed.containsKey(user)) {
            subscribed.put(user, new LinkedHashSet<String>());
        }
        return subscribed.get(user);
    }

    private Map<String, Object> share(StandInServer.Request r) {
        Map<String, Object> share = shares.get(r.need("sid"));
        if (share == null) {
            throw new StandInServer.Reply.Failure(StandInServer.Reply.error(404, "no such channel: " + r.get("sid")));
        }
        return share;
    }

    /** The channel, which must belong to the token's user (403 otherwise). */
    private Map<String, Object> owned(StandInServer.Request r) {
        String user = user(r);
        Map<String, Object> share = share(r);
        if (!user.equals(share.get("owner"))) {
            throw new StandInServer.Reply.Failure(StandInServer.Reply.error(403, "not your channel"));
        }
        return share;
    }

    private Map<String, Object> agenda(StandInServer.Request r) {
        Map<String, Object> agenda = agendas.get(r.need("aid"));
        if (agenda == null || !agenda.get("sid").equals(share(r).get("sid"))) {
            throw new StandInServer.Reply.Failure(StandInServer.Reply.error(404, "no such entry: " + r.get("aid")));
        }
        return agenda;
    }

    private static void put(Map<String, Object> target, StandInServer.Request r, String... names) {
        for (String name : names) {
            if (r.get(name) != null) {
                target.put(name, r.get(name));
            } else if (!target.containsKey(name)) {
                target.put(name, "");
            }
        }
    }

    /** {"data": [...]}; a channel also shows its subscriber count "num", never its owner or password. */
    private StandInServer.Reply list(List<Map<String, Object>> list) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> item : list) {
            Map<String, Object> copy = new LinkedHashMap<>(item);
            copy.remove("owner");
            copy.remove("pass");
            if (copy.containsKey("created_at")) {
                copy.put("num", String.valueOf(subscribers((String) copy.get("sid"))));
            }
            out.add(copy);
        }
        return StandInServer.Reply.json(Json.map("data", out));
    }

    private static StandInServer.Reply status(int status, Object... more) {
        Map<String, Object> map = Json.map("status", status);
        for (int i = 0; i + 1 < more.length; i += 2) {
            map.put((String) more[i], more[i + 1]);
        }
        return StandInServer.Reply.json(map);
    }
}
