/*
 * Turns a hot-news JSON answer into a list of headline objects, each holding a title and a link.
 * The static parser builds a new object per array element and fills its two public fields
 * directly, so callers read them without getters.
 */
package oms.mmc.app.almanac.ui.date.calendar.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One hot-news headline: the answer is {"data":[{"title":..,"url":..}, ...]}.
 */
public class HotNews {
    /**
     * Holds the headline text read from the title key; the field name is kept as is, and callers
     * refer to it by this spelling.
     */
    public String titile;
    public String url;

    /** The headlines of the answer; an unreadable answer gives an empty list. */
    public static List<HotNews> getHotNewsList(String json) {
        List<HotNews> list = new ArrayList<>();
        try {
            // A null or malformed answer, or one without a data array, throws here and is caught
            // below. The result is then an empty list, or it keeps the entries parsed before a bad
            // element.
            JSONArray array = new JSONObject(json).getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                HotNews news = new HotNews();
                // optString returns an empty string for a missing key, so titile and url are never
                // null for parsed entries.
                news.titile = o.optString("title");
                news.url = o.optString("url");
                list.add(news);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
