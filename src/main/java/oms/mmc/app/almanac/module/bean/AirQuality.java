/*
 * Holds air quality readings: six pollutant entries of current/min/max and one summary detail.
 * toBean reads each nested value as a string and hands it to the child bean's own toBean. toJson
 * writes each present child as its JSON string, which toBean reads back the same way. WethAll
 * keeps this bean under its "air_quality" entry.
 */
package oms.mmc.app.almanac.module.bean;

import android.text.TextUtils;

import oms.mmc.app.almanac.util.JsonUtils;

import org.json.JSONObject;

public class AirQuality extends AbsJsonable<AirQuality> {
    public QualityItem pm25;
    public QualityItem pm10;
    public QualityItem o3;
    public QualityItem no2;
    public QualityItem so2;
    public QualityItem co;
    public QualityDetail mass;

    @Override
    public AirQuality toBean(String jsonStr) {
        // Stays true only if none of the seven keys has a non-empty value. In that case toBean
        // returns null instead of this, so an empty or unparseable input gives the caller no
        // object.
        boolean isJsonNull = true;
        JSONObject json = str2Json(jsonStr);
        // optString returns a nested object's text whether the server sent an object or a string.
        // It returns "" when the key is missing, and the isEmpty check skips that.
        final String pm25Str = json.optString("pm2.5");
        if (!TextUtils.isEmpty(pm25Str)) {
            pm25 = new QualityItem();
            pm25.toBean(pm25Str);
            isJsonNull = false;
        }
        final String pm10Str = json.optString("pm10");
        if (!TextUtils.isEmpty(pm10Str)) {
            pm10 = new QualityItem();
            pm10.toBean(pm10Str);
            isJsonNull = false;
        }
        final String o3Str = json.optString("o3");
        if (!TextUtils.isEmpty(o3Str)) {
            o3 = new QualityItem();
            o3.toBean(o3Str);
            isJsonNull = false;
        }
        final String no2Str = json.optString("no2");
        if (!TextUtils.isEmpty(no2Str)) {
            no2 = new QualityItem();
            no2.toBean(no2Str);
            isJsonNull = false;
        }
        final String so2Str = json.optString("so2");
        if (!TextUtils.isEmpty(so2Str)) {
            so2 = new QualityItem();
            so2.toBean(so2Str);
            isJsonNull = false;
        }
        final String coStr = json.optString("co");
        if (!TextUtils.isEmpty(coStr)) {
            co = new QualityItem();
            co.toBean(coStr);
            isJsonNull = false;
        }
        final String massStr = json.optString("mass");
        if (!TextUtils.isEmpty(massStr)) {
            mass = new QualityDetail();
            mass.toBean(massStr);
            isJsonNull = false;
        }
        return isJsonNull ? null : this;
    }

    @Override
    public String toJson() {
        String res = null;
        if (null != this) {
            JSONObject json = new JSONObject();
            if (null != pm25) {
                // Children are stored as strings rather than nested objects, and toBean accepts
                // both forms. Children that are null are left out of the output.
                JsonUtils.putOpt(json, "pm2.5", pm25.toJson());
            }
            if (null != pm10) {
                JsonUtils.putOpt(json, "pm10", pm10.toJson());
            }
            if (null != o3) {
                JsonUtils.putOpt(json, "o3", o3.toJson());
            }
            if (null != no2) {
                JsonUtils.putOpt(json, "no2", no2.toJson());
            }
            if (null != so2) {
                JsonUtils.putOpt(json, "so2", so2.toJson());
            }
            if (null != co) {
                JsonUtils.putOpt(json, "co", co.toJson());
            }
            if (null != mass) {
                JsonUtils.putOpt(json, "mass", mass.toJson());
            }
            res = json.toString();
        }
        return res;
    }

    @Override
    public String toString() {
        return "AirQuality{" +
                "pm25=" + pm25 +
                ", pm10=" + pm10 +
                ", o3=" + o3 +
                ", no2=" + no2 +
                ", so2=" + so2 +
                ", co=" + co +
                ", mass=" + mass +
                '}';
    }
}
