/*
 * One pollutant reading inside AirQuality, holding current, min and max as strings. toBean and
 * toJson use the same three keys.
 */
package oms.mmc.app.almanac.module.bean;

import oms.mmc.app.almanac.util.JsonUtils;

import org.json.JSONObject;

public class QualityItem extends AbsJsonable<QualityItem> {
    public String current;
    public String min;
    public String max;

    @Override
    public QualityItem toBean(String jsonStr) {
        JSONObject json = str2Json(jsonStr);
        // Missing keys become "" rather than null, and an unparseable string leaves all three as
        // "".
        current = json.optString("current", "");
        min = json.optString("min", "");
        max = json.optString("max", "");
        return this;
    }

    @Override
    public String toJson() {
        String res = null;
        if (null != this) {
            JSONObject json = new JSONObject();
            JsonUtils.putOpt(json, "current", current);
            JsonUtils.putOpt(json, "min", min);
            JsonUtils.putOpt(json, "max", max);
            res = json.toString();
        }
        return res;
    }

    @Override
    public String toString() {
        return "QualityItem{" +
                "current='" + current +
                "', min='" + min +
                "', max='" + max +
                "'}";
    }
}
