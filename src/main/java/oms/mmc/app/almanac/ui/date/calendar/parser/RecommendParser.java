/*
 * Reads football match entries from two JSON shapes into FootballData: parseRecommend takes an
 * object with an optional recommend array, parseMatches a bare array. Both map the same keys onto
 * the same setters and return whatever was read before any JSON error, so the result is never
 * null.
 */
package oms.mmc.app.almanac.ui.date.calendar.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import oms.mmc.app.almanac.ui.date.calendar.bean.FootballData;

/**
 * 推荐解析
 */
public class RecommendParser {
    
    public static List<FootballData> parseRecommend(String result) {
        List<FootballData> list = new ArrayList<FootballData>();
        try {
            JSONObject object = new JSONObject(result);
            JSONArray recommend = object.optJSONArray("recommend");
            // A missing or non-array recommend key leaves the array null and yields an empty list.
            for (int i = 0; recommend != null && i < recommend.length(); i++) {
                FootballData data = new FootballData();
                JSONObject json = recommend.getJSONObject(i);
                data.setIssue(json.optString("issue"));
                data.setHome(json.optString("home"));
                // Several keys go into differently named fields: homeLogo as time, guestLogo as
                // score, matchTime as status, displayIssue as halfTime, live as valid and url as
                // halfScore.
                data.setTime(json.optString("homeLogo"));
                data.setGuest(json.optString("guest"));
                data.setScore(json.optString("guestLogo"));
                data.setLeague(json.optString("league"));
                data.setStatus(json.optString("matchTime"));
                data.setHalfTime(json.optString("displayIssue"));
                data.setValid(json.optBoolean("live"));
                data.setHalfScore(json.optString("url"));
                list.add(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
    
    /**
     * 解析赛事推荐
     */
    public static List<FootballData> parseMatches(String result) {
        List<FootballData> list = new ArrayList<FootballData>();
        try {
            // Throws, and so gives an empty list, when the text is not a JSON array.
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                FootballData data = new FootballData();
                JSONObject json = array.getJSONObject(i);
                data.setIssue(json.optString("issue"));
                data.setHome(json.optString("home"));
                // Uses the same key-to-field mapping as parseRecommend, so both lists hold data in
                // matching fields.
                data.setTime(json.optString("homeLogo"));
                data.setGuest(json.optString("guest"));
                data.setScore(json.optString("guestLogo"));
                data.setLeague(json.optString("league"));
                data.setStatus(json.optString("matchTime"));
                data.setHalfTime(json.optString("displayIssue"));
                data.setValid(json.optBoolean("live"));
                data.setHalfScore(json.optString("url"));
                list.add(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

}
