package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The discovery list (/content/discovery), the message box's notices (/content/notices), the
 * sign-in / points page (/credits/duiba/signin) and the promoted APK files (/apk/NAME.apk), from
 * discovery.tsv and notices.tsv. Paths in the tables are turned into this server's URLs.
 */
class DiscoverApi {
    private final Data data;
    private final StandInServer server;

    DiscoverApi(Data data, StandInServer server) {
        this.data = data;
        this.server = server;
    }

    boolean handles(String path) {
        return path.equals("/content/discovery") || path.equals("/content/notices")
                || path.equals("/credits/duiba/signin") || path.startsWith("/apk/");
    }

    StandInServer.Reply handle(StandInServer.Request r) {
        switch (r.path) {
            case "/content/discovery":
                return StandInServer.Reply.json(Json.map("lists", groups()));
            case "/content/notices":
                return StandInServer.Reply.json(Json.map("list", notices()));
            case "/credits/duiba/signin":
                return new StandInServer.Reply(200, "text/html", "<html><head><title>每日签到</title></head><body>"
                        + "<h1>每日签到</h1><p>今日签到得 5 积分</p></body></html>");
            default:
                if (!r.path.endsWith(".apk")) {
                    return StandInServer.Reply.error(404, "no such file: " + r.path);
                }
                return new StandInServer.Reply(200, "application/vnd.android.package-archive", "PK stand-in " + r.path);
        }
    }

    /** Groups in table order, each with its entries: {group, id, child: [{id, name, url, img, flag}]}. */
    private List<Object> groups() {
        Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
        for (Map<String, String> row : data.table("discovery")) {
            Map<String, Object> group = groups.get(row.get("group_id"));
            if (group == null) {
                group = Json.map("group", row.get("group"), "id", Integer.parseInt(row.get("group_id")),
                        "child", new ArrayList<Object>());
                groups.put(row.get("group_id"), group);
            }
            String img = row.get("img");
            ((List<Object>) group.get("child")).add(Json.map("id", Integer.parseInt(row.get("id")), "name", row.get("name"),
                    "url", server.baseUrl() + row.get("path"), "img", img.isEmpty() ? "" : server.baseUrl() + img,
                    "flag", Integer.parseInt(row.get("flag"))));
        }
        return new ArrayList<Object>(groups.values());
    }

    /** {id, url, title, content, create_at (seconds), type, extra: {action, actioncontent}}, newest first as stored. */
    private List<Object> notices() {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> row : data.table("notices")) {
            String content = row.get("actioncontent");
            if (content.startsWith("/")) {
                content = server.baseUrl() + content;
            }
            out.add(Json.map("id", Integer.parseInt(row.get("id")), "url", content, "title", row.get("title"),
                    "content", row.get("content"), "create_at", Long.parseLong(row.get("create_at")), "type", 1,
                    "extra", Json.map("action", Integer.parseInt(row.get("action")), "actioncontent", content)));
        }
        return out;
    }
}
