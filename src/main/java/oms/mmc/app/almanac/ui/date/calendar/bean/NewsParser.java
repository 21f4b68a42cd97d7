/*
 * Turns a JSON object whose "list" array holds news entries into NewsItem objects, copying cat,
 * content, id and update_at into category, content, id and updateTime.
 */
package oms.mmc.app.almanac.ui.date.calendar.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsParser {

	public static List<NewsItem> parseNews(String news) {
		List<NewsItem> items = new ArrayList<NewsItem>();
		try {
			JSONObject json = new JSONObject(news);
			JSONArray array = json.getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				NewsItem item = new NewsItem();
				JSONObject it = array.getJSONObject(i);
				item.category = it.optString("cat");
				item.content = it.optString("content");
				item.id = it.optString("id");
				item.updateTime = it.optString("update_at");
				items.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return items;
	}

	public static class NewsItem {
		private String id;
		private String category;
		private String summary;
		private String content;
		private String updateTime;

		public String getSummary() {
			return summary;
		}

		public String getContent() {
			return content;
		}
	}
}
