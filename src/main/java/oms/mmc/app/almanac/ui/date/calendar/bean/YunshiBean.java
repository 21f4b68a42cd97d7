/*
 * Maps a JSON object with five nested sections (love, work, money, body, complex), an analysis
 * text, a date number and a number array onto this bean, and back. Each section is a
 * YunshiBaseItem written into the outer JSON as the string from its own toJson and read back
 * through its own toBean. toBean fills this instance and returns it; toJson rebuilds the object
 * from whichever fields are set.
 */
package oms.mmc.app.almanac.ui.date.calendar.bean;

import android.text.TextUtils;

import java.util.Arrays;

import oms.mmc.app.almanac.module.bean.AbsJsonable;
import oms.mmc.app.almanac.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运势 data 数据
 */
public class YunshiBean extends AbsJsonable<YunshiBean> {
    public YunshiBaseItem love, work, money, body, complex;
    public String analysis;
    public String[] number;
    public long date;

    @Override
    public YunshiBean toBean(String json) {
        JSONObject jsonStr = str2Json(json);
        // A section is created only when its key yields non-empty text, so an absent section
        // leaves the field as it was, null on a new bean.
        String loveJson = jsonStr.optString("love");
        if (!TextUtils.isEmpty(loveJson)) {
            love = new YunshiBaseItem();
            love.toBean(loveJson);
        }

        String workJson = jsonStr.optString("work");
        if (!TextUtils.isEmpty(workJson)) {
            work = new YunshiBaseItem();
            work.toBean(workJson);
        }

        String moneyJson = jsonStr.optString("money");
        if (!TextUtils.isEmpty(moneyJson)) {
            money = new YunshiBaseItem();
            money.toBean(moneyJson);
        }

        String bodyJson = jsonStr.optString("body");
        if (!TextUtils.isEmpty(bodyJson)) {
            body = new YunshiBaseItem();
            body.toBean(bodyJson);
        }

        String complexJson = jsonStr.optString("complex");
        if (!TextUtils.isEmpty(complexJson)) {
            complex = new YunshiBaseItem();
            complex.toBean(complexJson);
        }

        analysis = jsonStr.optString("analysis");
        // optLong gives 0 when date is missing or cannot be read as a number.
        date = jsonStr.optLong("date");

        JSONArray ja = jsonStr.optJSONArray("number");
        // A missing or non-array number key becomes an empty array, so number is never null once
        // toBean has run.
        if (ja == null) {
            ja = new JSONArray();
        }
        number = new String[ja.length()];
        for (int i = 0; i < ja.length(); i++) {
            try {
                // A failing element is printed and its slot left null; the remaining elements
                // still load.
                number[i] = ja.getString(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return this;
    }

    @Override
    public String toJson() {

        JSONObject json = new JSONObject();

        try {
            // Only non-null sections have toJson called and are handed to JsonUtils.putOpt.
            if (love != null) {
                JsonUtils.putOpt(json, "love", love.toJson());
            }
            if (work != null) {
                JsonUtils.putOpt(json, "work", work.toJson());
            }
            if (money != null) {
                JsonUtils.putOpt(json, "money", money.toJson());
            }
            if (body != null) {
                JsonUtils.putOpt(json, "body", body.toJson());
            }
            if (complex != null) {
                JsonUtils.putOpt(json, "complex", complex.toJson());
            }
            JsonUtils.putOpt(json, "analysis", analysis);
            JsonUtils.putOpt(json, "date", Long.valueOf(date));
            JSONArray ja = new JSONArray();

            // number must be set before toJson runs; toBean ensures this by assigning at least an
            // empty array.
            for (int i = 0; i < number.length; i++) {
                ja.put(number[i]);
            }
            json.putOpt("number", ja);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    @Override
    public String toString() {
        return "YunshiBean{" +
                "love=" + love +
                ", work=" + work +
                ", money=" + money +
                ", body=" + body +
                ", complex=" + complex +
                ", analysis='" + analysis + '\'' +
                ", number=" + Arrays.toString(number) +
                ", date=" + date +
                '}';
    }
}
