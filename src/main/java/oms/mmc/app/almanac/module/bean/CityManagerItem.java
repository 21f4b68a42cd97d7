/*
 * Row for the city manager list: city name, min and max temperature, whether it is the located
 * city, and an id. It converts to and from JSON under "city_"-prefixed keys.
 */
package oms.mmc.app.almanac.module.bean;

import oms.mmc.app.almanac.util.JsonUtils;

import org.json.JSONObject;

public class CityManagerItem extends AbsJsonable<CityManagerItem> {
    public String city;
    public int temMin;
    public int temMax;
    public boolean isLocation;
    public int id;

    @Override
    public CityManagerItem toBean(String jsonStr) {
        // Missing keys fall back to 0 for the id and temperatures, "" for the name and false for
        // the location flag. A bad string therefore yields a zeroed item rather than an error.
        JSONObject json = str2Json(jsonStr);
        id = json.optInt("city_id");
        city = json.optString("city_name", "");
        temMin = json.optInt("city_tem_min");
        temMax = json.optInt("city_tem_max");
        isLocation = json.optBoolean("city_location", false);
        return this;
    }

    @Override
    public String toJson() {
        if (null == this) {
            return "";
        }
        JSONObject json = new JSONObject();
        JsonUtils.putOpt(json, "city_id", id);
        JsonUtils.putOpt(json, "city_name", city);
        JsonUtils.putOpt(json, "city_tem_min", temMin);
        JsonUtils.putOpt(json, "city_tem_max", temMax);
        JsonUtils.putOpt(json, "city_location", isLocation);
        return json.toString();
    }

    @Override
    public String toString() {
        return "CityManagerItem{" +
                "city='" + city +
                "', temMin=" + temMin +
                ", temMax=" + temMax +
                ", isLocation=" + isLocation +
                ", id=" + id +
                '}';
    }
}
