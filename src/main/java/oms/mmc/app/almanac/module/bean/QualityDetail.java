/*
 * Summary part of the air quality data (level, influence, suggestion, AQI), read from and written
 * to the same four keys. AirQuality reads it from its "mass" entry.
 */
package oms.mmc.app.almanac.module.bean;

import oms.mmc.app.almanac.util.JsonUtils;

import org.json.JSONObject;

public class QualityDetail extends AbsJsonable<QualityDetail> {
    public String level;
    public String influence;
    public String suggest;
    public String max;
    public String aqi;

    @Override
    public QualityDetail toBean(String jsonStr) {
        JSONObject json = str2Json(jsonStr);
        // Missing keys become "". max is neither read nor written here, so it holds only a value
        // set directly and otherwise shows as null in toString.
        level = json.optString("level", "");
        influence = json.optString("influence", "");
        suggest = json.optString("suggest", "");
        aqi = json.optString("aqi", "");
        return this;
    }

    @Override
    public String toJson() {
        String res = null;
        if (null != this) {
            JSONObject json = new JSONObject();
            JsonUtils.putOpt(json, "level", level);
            JsonUtils.putOpt(json, "influence", influence);
            JsonUtils.putOpt(json, "suggest", suggest);
            JsonUtils.putOpt(json, "aqi", aqi);
            res = json.toString();
        }
        return res;
    }

    @Override
    public String toString() {
        return "QualityDetail{" +
                "level='" + level +
                "', influence='" + influence +
                "', suggest='" + suggest +
                "', max='" + max +
                "', aqi='" + aqi +
                "'}";
    }
}
