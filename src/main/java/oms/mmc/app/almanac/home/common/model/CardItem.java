/*
 * Card entry parsed from a server JSON answer: parseList reads the array under list into items
 * with id, title, url and creation time.
 */
package oms.mmc.app.almanac.home.common.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardItem {
    private String title;

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    private int itemId;
    private long createAt;
    private String url;

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public void setTitle(String text) {
        this.title = text;
    }

    public static List<CardItem> parseList(String json) {
        List<CardItem> items = new ArrayList<>();
        try {
            JSONObject result = new JSONObject(json);
            // The list value is read as a string and parsed again as an array; when list is
            // missing, the empty string fails to parse and an empty list is returned.
            json = result.optString("list");
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObj = array.getJSONObject(i);
                CardItem item = new CardItem();
                item.setItemId(jsonObj.optInt("id"));
                item.setTitle(jsonObj.optString("title"));
                item.setUrl(jsonObj.optString("url"));
                item.setCreateAt(jsonObj.optLong("create_at"));
                items.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return items;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
