/*
 * Builds the card feeds from the history, food and news tables of Data, turning rows into links
 * under the server's base URL. History and food answer hand-built XML, and the hot and pooled news
 * lists answer JSON. serves tells the caller which paths belong here. handle treats any path it
 * does not name as a news pool that needs a type parameter.
 */
package standin;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The calendar cards' feeds that ContentApi does not answer: today in history for a day (XML),
 * food news by page (XML), hot news and the news pool by type (JSON).
 */
class CardsApi {
    private final Data data;
    private final StandInServer server;

    CardsApi(Data data, StandInServer server) {
        this.data = data;
        this.server = server;
    }

    boolean serves(String path) {
        return path.equals("/content/history") || path.equals("/content/food") || path.equals("/content/hotnews")
                || path.startsWith("/newspool/");
    }

    StandInServer.Reply handle(StandInServer.Request r) {
        switch (r.path) {
            case "/content/history":
                return history(r);
            case "/content/food":
                return food(r);
            case "/content/hotnews":
                return StandInServer.Reply.json(Json.map("data", news("hot")));
            default:
                return StandInServer.Reply.json(Json.map("data", news(r.need("type"))));
        }
    }

    /** The first size events of the day "MMdd" in years before the present one (Beijing time). */
    private StandInServer.Reply history(StandInServer.Request r) {
        String day = r.need("date");
        if (!day.matches("\\d{4}")) {
            return StandInServer.Reply.error(400, "date is MMdd: " + day);
        }
        int size = (int) r.number("size", 1, 3);
        int thisYear = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai")).get(Calendar.YEAR);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><events>");
        int n = 0;
        for (Map<String, String> row : data.table("history")) {
            if (row.get("date").equals(day) && Integer.parseInt(row.get("year")) < thisYear && n < size) {
                n++;
                xml.append("<event><eventYear>").append(row.get("year")).append("</eventYear><eventTitle><![CDATA[")
                        .append(row.get("title")).append("]]></eventTitle><eventURL>").append(server.baseUrl())
                        .append("/web/history/").append(day).append("-").append(row.get("year")).append(".html?d=")
                        .append(day).append("</eventURL><eventImg></eventImg></event>");
            }
        }
        return xml(xml.append("</events>").toString());
    }

    /** Page page (from 1) of the food news, one item a page. */
    private StandInServer.Reply food(StandInServer.Request r) {
        int page = (int) r.number("page", 1, 1);
        List<Map<String, String>> rows = data.table("food");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss><channel>");
        if (page <= rows.size()) {
            Map<String, String> row = rows.get(page - 1);
            xml.append("<item><keyid>").append(row.get("id")).append("</keyid><title><![CDATA[").append(row.get("title"))
                    .append("]]></title><description><![CDATA[").append(row.get("text")).append("]]></description><newslink>")
                    .append(server.baseUrl()).append("/web/food/").append(row.get("id")).append(".html</newslink><image>")
                    .append(server.baseUrl()).append("/web/food/").append(row.get("id")).append(".png</image></item>");
        }
        return xml(xml.append("</channel></rss>").toString());
    }

    private List<Object> news(String type) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> row : data.table("news")) {
            if (row.get("type").equals(type)) {
                String url = server.baseUrl() + "/web/news/" + type + "-" + row.get("id") + ".html";
                out.add(Json.map("title", row.get("title"), "url", url,
                        "img", server.baseUrl() + "/web/news/" + type + "-" + row.get("id") + ".png"));
            }
        }
        return out;
    }

    private static StandInServer.Reply xml(String body) {
        return new StandInServer.Reply(200, "text/xml; charset=utf-8", body);
    }
}
