/*
 * Weather entry whose one set of fields serves both current conditions and five-day forecast
 * entries. Each subclass makes public only the getters it needs. toBean and toJson map the fields
 * to the same fourteen JSON keys, and toBean reads missing strings as "" and missing numbers as 0.
 */
package oms.mmc.app.almanac.module.bean;

import oms.mmc.app.almanac.util.JsonUtils;

import org.json.JSONObject;

public class WethInfo extends AbsJsonable<WethInfo> {
    public String id;
    public String name;
    public int tempCurrent;
    public int tempMax;
    public int tempMin;
    public String windSpeed;
    public String windDirec;
    public String humidity;
    public String hourOfDay;
    public String realFeel;
    public String day;
    /**
     * Seconds as read from "timestamp"; getTimestamp turns the value into milliseconds.
     */
    public int timestamp;
    public String comfort;
    public String dress;

    /**
     * Getters are protected so each subclass chooses which of them to make public.
     */
    protected String getId() {
        return id;
    }

    protected String getName() {
        return name;
    }

    protected int getTempCurrent() {
        return tempCurrent;
    }

    protected int getTempMax() {
        return tempMax;
    }

    protected int getTempMin() {
        return tempMin;
    }

    protected String getWindSpeed() {
        return windSpeed;
    }

    protected String getWindDirec() {
        return windDirec;
    }

    protected String getHumidity() {
        return humidity;
    }

    protected String getHourOfDay() {
        return hourOfDay;
    }

    protected String getRealFeel() {
        return realFeel;
    }

    protected String getDay() {
        return day;
    }

    protected long getTimestamp() {
        // Appending "000" to the decimal text multiplies by 1000 in long arithmetic. For example,
        // 1500000000 becomes 1500000000000, which would not fit in an int, and 0 becomes "0000",
        // which parses to 0.
        return Long.valueOf(String.valueOf(timestamp) + "000");
    }
    public String getComfort() {
        return comfort;
    }
    public String getDress() {
        return dress;
    }
    @Override
    public WethInfo toBean(String jsonStr) {
        JSONObject json = str2Json(jsonStr);
        id = json.optString("wth_id", "");
        name = json.optString("wth_name", "");
        // Temperatures use optInt, so a missing or non-numeric value becomes 0 and looks the same
        // as a real reading of 0.
        tempCurrent = json.optInt("temp");
        tempMin = json.optInt("temp_min");
        tempMax = json.optInt("temp_max");
        windSpeed = json.optString("wind_speed", "");
        windDirec = json.optString("wind_direct", "");
        humidity = json.optString("humidity", "");
        hourOfDay = json.optString("day_hour", "");
        realFeel = json.optString("realFeel", "");
        day = json.optString("day", "");
        timestamp = json.optInt("timestamp", 0);
        comfort = json.optString("comfort", "");
        dress = json.optString("dress", "");
        return this;
    }

    @Override
    public String toJson() {
        String res = null;
        if (null != this) {
            JSONObject json = new JSONObject();
            // Each key here matches the one toBean reads, so this output fills the same fields
            // when parsed again.
            JsonUtils.putOpt(json, "wth_id", id);
            JsonUtils.putOpt(json, "wth_name", name);
            JsonUtils.putOpt(json, "temp", tempCurrent);
            JsonUtils.putOpt(json, "temp_min", tempMin);
            JsonUtils.putOpt(json, "temp_max", tempMax);
            JsonUtils.putOpt(json, "wind_speed", windSpeed);
            JsonUtils.putOpt(json, "wind_direct", windDirec);
            JsonUtils.putOpt(json, "humidity", humidity);
            JsonUtils.putOpt(json, "day_hour", hourOfDay);
            JsonUtils.putOpt(json, "realFeel", realFeel);
            JsonUtils.putOpt(json, "day", day);
            JsonUtils.putOpt(json, "timestamp", timestamp);
            JsonUtils.putOpt(json, "comfort", comfort);
            JsonUtils.putOpt(json, "dress", dress);
            res = json.toString();
        }
        return res;
    }

    @Override
    public String toString() {
        return "WethInfo{" +
                "id='" + id +
                "', name='" + name +
                "', tempCurrent='" + tempCurrent +
                "', tempMax='" + tempMax +
                "', tempMin='" + tempMin +
                "', windSpeed='" + windSpeed +
                "', windDirec='" + windDirec +
                "', humidity='" + humidity +
                "', hourOfDay='" + hourOfDay +
                "', realFeel='" + realFeel +
                "', day='" + day +
                "', comfort='" + comfort +
                "', dress='" + dress +
                "'}";
    }

}
