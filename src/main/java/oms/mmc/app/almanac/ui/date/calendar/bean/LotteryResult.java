/*
 * Parses a JSON reply holding three draw objects, under the keys ssq, dlt and fc3d, into a list of
 * LotteryResult entries, one per key in that order. Each entry carries its game's id, name and
 * url, plus the issue, time, luckyBlue text and the numbers array as strings.
 */
package oms.mmc.app.almanac.ui.date.calendar.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LotteryResult {
    public LotteryGame game;
    public String issue;
    public String time;
    public String luckyBlue;
    public String[] numbers;

    public static class LotteryGame {
        public String gameId;
        public String gameName;
        public String gameUrl;
    }

    public static List<LotteryResult> parseLotteries(String result) {
        List<LotteryResult> lottery = new ArrayList<LotteryResult>();
        try {
            String[] types = {"ssq", "dlt", "fc3d"};
            for (int i = 0; i < types.length; i++) {

                LotteryResult item = new LotteryResult();
                // The whole string is parsed again on each pass. Malformed input or a missing key
                // throws JSONException, which ends the loop, so the list keeps only the entries
                // built before the failure and may be empty.
                JSONObject object = new JSONObject(result);
                JSONObject draw = object.getJSONObject(types[i]);
                JSONObject game = draw.getJSONObject("game");

                LotteryGame gm = new LotteryGame();
                // optString yields an empty string for absent fields, while getJSONObject and
                // getJSONArray throw instead.
                gm.gameId = game.optString("id");
                gm.gameName = game.optString("name");
                gm.gameUrl = game.optString("url");

                String issue = draw.optString("issue");
                String date = draw.optString("time");
                String baseBall = draw.optString("luckyBlue");
                JSONArray nums = draw.getJSONArray("numbers");
                String[] balls = new String[nums.length()];

                for (int j = 0; j < nums.length(); j++) {
                    balls[j] = nums.getString(j);
                }

                item.numbers = balls;
                item.game = gm;
                item.issue = issue;
                item.time = date;
                item.luckyBlue = baseBall;
                lottery.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lottery;
    }
}
