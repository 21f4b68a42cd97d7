/*
 * Generic base for weather beans holding a city id, a city name and an update time. T is the
 * subclass type, so toBean returns the subclass without a cast at the call site; WethAll passes
 * itself as T.
 */
package oms.mmc.app.almanac.module.bean;

import oms.mmc.app.almanac.util.JsonUtils;

import org.json.JSONObject;

/**
 * 为基类封装方法
 *
 * @param <T> 需要传入一个泛型
 */
public class WethDetail<T> extends AbsJsonable<T> {
    public int cityId;
    public String city;
    public long update;

    public int getCityId() {
        return cityId;
    }

    public String getCity() {
        return city;
    }

    public long getUpdate() {
        return update;
    }

    @Override
    public T toBean(String jsonStr) {
        JSONObject json = str2Json(jsonStr);
        // Missing keys give 0 for city_id and update_at and "" for city.
        cityId = json.optInt("city_id");
        city = json.optString("city", "");
        update = json.optLong("update_at");
        // Unchecked cast that holds only when the subclass names itself as T.
        return (T) this;
    }

    @Override
    public String toJson() {
        String res = null;
        if (null != this) {
            JSONObject json = new JSONObject();
            JsonUtils.putOpt(json, "city_id", cityId);
            JsonUtils.putOpt(json, "city", city);
            JsonUtils.putOpt(json, "update_at", update);
            res = json.toString();
        }
        return res;
    }


    @Override
    public String toString() {
        return "WethDetail{" +
                "cityId=" + cityId +
                ", city='" + city + '\'' +
                ", update='" + update + '\'' +
                '}';
    }
}
