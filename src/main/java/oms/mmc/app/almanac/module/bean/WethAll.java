/*
 * Full weather bundle for a city: the base city_id/city/update_at fields from WethDetail, plus a
 * 24-hour list, a five-day list, current conditions and air quality. toBean lets the superclass
 * read the base fields from the same string, then parses the extra parts. toJson starts from the
 * superclass output and adds to it, so both sides share one flat object.
 */
package oms.mmc.app.almanac.module.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WethAll extends WethDetail<WethAll> {
    public List<WethHours> oneday;
    public List<WethFiveDay> fiveday;
    public WethCurrent current;
    public AirQuality airQuality;

    @Override
    public WethAll toBean(String jsonStr) {
        // Runs first so the base fields are set; the same string is then parsed a second time here
        // for the extra parts.
        super.toBean(jsonStr);
        JSONObject json = str2Json(jsonStr);
        final JSONArray one = json.optJSONArray("twenty_four");
        // A missing or empty array leaves the list null rather than empty. optString(i) gives each
        // element's text whether it is an object or a string, which matches toJson writing the
        // elements as strings.
        if (null != one && !(0 == one.length())) {
            oneday = new ArrayList<>();
            for (int i = 0; i < one.length(); i++) {
                WethHours w = new WethHours();
                oneday.add(w.toBean(one.optString(i)));
            }
        }
        JSONArray five = json.optJSONArray("five_day");
        if (null != five && !(0 == five.length())) {
            fiveday = new ArrayList<>();
            for (int i = 0; i < five.length(); i++) {
                WethFiveDay w = new WethFiveDay();
                fiveday.add(w.toBean(five.optString(i)));
            }
        }
        final String currentStr = json.optString("current");
        if (!TextUtils.isEmpty(currentStr)) {
            current = new WethCurrent();
            current.toBean(currentStr);

        }
        final String airStr = json.optString("air_quality");
        if (!TextUtils.isEmpty(airStr)) {
            airQuality = new AirQuality();
            // AirQuality.toBean returns null when none of its keys has a value, so in that case
            // airQuality ends up null.
            airQuality = airQuality.toBean(airStr);
        }
        return this;
    }

    @Override
    public String toJson() {
        String superJsonStr = super.toJson();
        JSONObject json = new JSONObject();
        // The superclass output is parsed again so the extra keys can be added to that same
        // object.
        if (!TextUtils.isEmpty(superJsonStr)) {
            json = str2Json(superJsonStr);
        }
        try {
            if (null == oneday || 0 == oneday.size()) {
                // A null or empty list is written as the string "[]". optJSONArray in toBean does
                // not treat that as an array, so the list reads back as null.
                json.putOpt("twenty_four", "[]");
            } else {
                JSONArray array = new JSONArray();

                for (WethHours f : oneday) {
                    array.put(f.toJson());
                }
                json.putOpt("twenty_four", array);
            }


            if (null == fiveday || 0 == fiveday.size()) {
                json.putOpt("five_day", "[]");
            } else {
                JSONArray array = new JSONArray();
                for (WethFiveDay f : fiveday) {
                    array.put(f.toJson());
                }
                json.putOpt("five_day", array);
            }

            if (null != current) {
                json.put("current", current.toJson());
            }
            if (null != airQuality) {
                json.put("air_quality", airQuality.toJson());
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public String toString() {
        return "WethAll{" +
                "oneday=" + oneday +
                ", fiveday=" + fiveday +
                ", current=" + current +
                ", airQuality=" + airQuality +
                '}';
    }
}
